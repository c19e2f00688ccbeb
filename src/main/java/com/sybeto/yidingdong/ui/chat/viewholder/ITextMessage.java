/*
 * Lets a holder display plain message text.
 */
package com.sybeto.yidingdong.ui.chat.viewholder;

public interface ITextMessage {
    void setText(String text);
}
