/*
 * Lets a holder show text for a voice message.
 */
package com.sybeto.yidingdong.ui.chat.viewholder;

public interface IVoiceMessage {
    void setText(String text);
}
