/*
 * Builds the JSON body that HttpUtils.uploadMedia posts, from a token and a ChatMessage. It copies
 * the message's group, content, content type, file size and file length.
 */
package com.sybeto.yidingdong.http.model;

import android.text.TextUtils;

import com.sybeto.common.base.BaseJson;
import com.sybeto.rclib.model.ChatMessage;

public class UploadInfo extends BaseJson {

    public UploadInfo(String token, ChatMessage chatMessage) {
        put("token", token);
        put("group_id", chatMessage.getGroupId());
        put("content", chatMessage.getContent());
        put("content_type", chatMessage.getContentType());
        // downurl and min_picurl are omitted when null or empty. Every other key is always
        // written.
        if (!TextUtils.isEmpty(chatMessage.getDownUrl())) {
            put("downurl", chatMessage.getDownUrl());
        }
        if (!TextUtils.isEmpty(chatMessage.getMinPicUrl())) {
            put("min_picurl", chatMessage.getMinPicUrl());
        }
        put("file_size", chatMessage.getFileSize());
        put("file_lenght", chatMessage.getFileLength());
    }

}
