/*
 * Same setters as IFileMessage, for rows that show a music file.
 */
package com.sybeto.yidingdong.ui.chat.viewholder;

public interface IMusicMessage {
    void setFileName(String string);
    void setFileSize(String string);
    void setFileImage(int image);
}
