/*
 * Declares the table that logs message deletions per user, keyed by message id with a text state,
 * and the calls to add an entry, list entries by state and test for a message id.
 */
package com.sybeto.rclib.db.table;

import com.sybeto.rclib.model.LDMsg;

import java.util.ArrayList;

public interface TableDelMsgLog {
    /**
     * States are stored as text in the state column, "0" for waiting and "1" for done.
     */
    String STATE_WAITING = "0";
    String STATE_DONE = "1";

    String TABLE_NAME = "log_del_msg";

    String COL_MSG_ID = "msgId";
    String COL_USER_ID = "userId";
    String COL_STATE = "state";

    /**
     * msgId is the primary key, so a message id occurs once in the table across all users.
     */
    String CREATE_SQL = String.format("CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s TEXT, %s TEXT)",
            TABLE_NAME, COL_MSG_ID, COL_USER_ID, COL_STATE);

    String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;


    LDMsg insertNewLog(String userId, String msgId, String state);

    ArrayList<LDMsg> queryLDMsg(String userId, String state);

    boolean hasMsgId(String userId,String msgId);
}
