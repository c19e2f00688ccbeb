/*
 * Declares the schema and operations for a log of group cleanups, with one row per guid that
 * records a group id, a user id and an integer clean time, plus drop text and calls to insert,
 * look up, update and list entries waiting for upload.
 */
package com.sybeto.rclib.db.table;

import com.sybeto.rclib.model.LCGroup;

import java.util.ArrayList;

public interface TableCleanGroupLog {

    String STATE_WAITING = "0";
    String STATE_DONE = "1";

    String TABLE_NAME = "log_clean_group";

    String COL_GUID = "guid";
    String COL_GROUP_ID = "groupId";
    String COL_USER_ID = "userId";
    String COL_CLEAN_TIME = "cleanTime";

    /**
     * guid is the text primary key, and cleanTime is stored as an INTEGER column.
     */
    String CREATE_SQL = String.format("CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s TEXT, %s TEXT, %s INTEGER)",
            TABLE_NAME, COL_GUID, COL_GROUP_ID, COL_USER_ID, COL_CLEAN_TIME);

    String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    LCGroup insertCleanGroupLog(String userId, String groupId, long cleanTime);

    LCGroup queryCleanGroupLog(String userId, String groupId);

    void updateCleanGroupLog(String userId, String groupId, long cleanTime);

    ArrayList<LCGroup> queryWaitUploadGroupLog(String userId);
}
