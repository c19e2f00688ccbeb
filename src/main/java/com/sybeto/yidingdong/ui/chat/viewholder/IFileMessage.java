/*
 * Setters a holder implements to show a file's name, size and type icon.
 */
package com.sybeto.yidingdong.ui.chat.viewholder;

public interface IFileMessage {
    void setFileName(String string);
    void setFileSize(String string);
    void setFileImage(int image);
}
