/*
 * Declares the upload record table, whose columns match the fields of an upload info plus the
 * owning user, and the calls to look up, save, delete and prune records by owner.
 */
package com.sybeto.rclib.db.table;

import com.sybeto.rclib.model.YBUploadInfo;

import java.util.Locale;

public interface TableYBUploader {
    String TABLE_NAME = "table_YB_uploader";
    String ID = "rid";
    String BASE_UID = "baseUID";
    String FROM_USER_ID = "fromUserId";
    String CONVERSATION_TYPE = "conversationType";
    String TARGET_ID = "targetId";
    String MESSAGE_UID = "messageUID";
    String SEND_TIME = "sendTime";
    String OWNER = "owner";

    /**
     * rid is the INTEGER primary key, and conversationType and sendTime are INTEGER columns; the
     * format uses only %s, so the default locale changes no digits.
     */
    String CREATE_SQL = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s INTEGER, %s TEXT, %s TEXT, %s INTEGER, %s TEXT)",
            TABLE_NAME, ID, BASE_UID, FROM_USER_ID, CONVERSATION_TYPE, TARGET_ID, MESSAGE_UID, SEND_TIME,OWNER);

    YBUploadInfo queryYBUploadInfo(String userId, String baseUID);

    void insertUploadInfo(String userId, YBUploadInfo info);

    void deleteUploadInfo(int id);

    /**
     * Removes the user's records whose id is absent from newIds.
     */
    void clearNotExistUploadInfo(String userId, int[] newIds);
}
