/*
 * Lets a holder show a call record from its media type, end reason and duration.
 */
package com.sybeto.yidingdong.ui.chat.viewholder;

import com.sybeto.yidingdong.rongyun.CallDisconnectedReason;
import com.sybeto.yidingdong.rongyun.CallMediaType;

public interface IVOIPMessage {
    void setContent(CallMediaType mediaType, CallDisconnectedReason reason, long duration);
}
