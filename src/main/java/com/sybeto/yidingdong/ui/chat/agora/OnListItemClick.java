/*
 * Callback mapping a tapped member to the member its tile shows next.
 */
package com.sybeto.yidingdong.ui.chat.agora;

import com.galtedex.libs.agora.model.AgoraMemeber;

public interface OnListItemClick {
    AgoraMemeber onItemClick(AgoraMemeber agoraMemeber);
}
