/*
 * Lets a holder show a video's duration as text that is already formatted.
 */
package com.sybeto.yidingdong.ui.chat.viewholder;

public interface IVideoMessage {
    void setDuration(String string);
}
