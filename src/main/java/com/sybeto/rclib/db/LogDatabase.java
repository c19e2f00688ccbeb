/*
 * Keeps two local SQLite logs per user in one database file. One holds deleted message ids with a
 * state; the other holds per-group clean times keyed by a userId-groupId string. init creates a
 * single static instance, and both table interfaces return it, so init must run first or the
 * getters return null. Each read and write holds LOCK_OBJECT and closes the database before
 * returning, so calls from different threads run one at a time. A version change drops and
 * recreates both tables, which discards every stored log.
 */
package com.sybeto.rclib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.sybeto.rclib.db.table.TableCleanGroupLog;
import com.sybeto.rclib.db.table.TableDelMsgLog;
import com.sybeto.rclib.model.LCGroup;
import com.sybeto.rclib.model.LDMsg;

import java.util.ArrayList;

public class LogDatabase extends SQLiteOpenHelper implements TableDelMsgLog, TableCleanGroupLog {
    private static final String TAG = LogDatabase.class.getSimpleName();

    private static final String DATABASE_NAME = "yl-log.db";
    /**
     * Changing this runs onUpgrade, which wipes both tables instead of migrating their rows.
     */
    private static final int DATABASE_VERSION = 4;

    private static LogDatabase logDatabase;

    /**
     * Only the first call creates the helper; later calls, even with another Context, are ignored.
     */
    public static void init(Context context) {
        if (logDatabase == null)
            logDatabase = new LogDatabase(context);
    }

    public static TableDelMsgLog getMsgLogInstance() {
        return logDatabase;
    }

    public static TableCleanGroupLog getCleanGroupInstance() {
        return logDatabase;
    }

    /**
     * Serializes access because each method closes the SQLiteDatabase it opened; without the lock,
     * one thread could close it while another is still using it.
     */
    private final Object LOCK_OBJECT = new Object();

    private LogDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建表结构
        db.execSQL(TableDelMsgLog.CREATE_SQL);
        db.execSQL(TableCleanGroupLog.CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 删除旧的表结构
        db.execSQL(TableDelMsgLog.DROP_SQL);
        db.execSQL(TableCleanGroupLog.DROP_SQL);
        // 创建新的表结构
        onCreate(db);
    }

    @Override
    public LDMsg insertNewLog(String userId, String msgId, String state) {
        synchronized (LOCK_OBJECT) {
            try (SQLiteDatabase db = getWritableDatabase()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("userId", userId);
                contentValues.put("msgId", msgId);
                contentValues.put("state", state);
                // replace removes any row that conflicts with a uniqueness constraint of the table
                // before inserting, so logging the same entry again overwrites it instead of
                // failing.
                db.replace("log_del_msg", null, contentValues);
            }
            // The returned object carries only the two ids, not the state.
            return new LDMsg(userId, msgId);
        }
    }

    @Override
    public boolean hasMsgId(String userId, String msgId) {
        synchronized (LOCK_OBJECT) {
            SQLiteDatabase db = getReadableDatabase();
            String selection = "msgId=?" + " AND " + "userId=?";
            String[] selectionArg = {msgId, userId};
            Cursor cursor = db.query("log_del_msg", null, selection, selectionArg, null, null, null);
            try {
                // True when one or more rows match, whatever their state.
                return cursor.getCount() != 0;
            } finally {
                cursor.close();
                db.close();
            }
        }
    }

    @Override
    public ArrayList<LDMsg> queryLDMsg(String userId, String state) {
        String selection;
        String[] selectionArg;
        // A null or empty state drops the state filter and returns every logged message for the
        // user; any other state matches only rows with exactly that state.
        if(TextUtils.isEmpty(state)){
            selection = "userId=?";
            selectionArg = new String[]{userId};
        }else {
            selection = "userId=?" + " AND " + "state=?";
            selectionArg = new String[]{userId, state};
        }
        synchronized (LOCK_OBJECT) {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query("log_del_msg", null, selection, selectionArg, null, null, null);
            ArrayList<LDMsg> ldMsgs = new ArrayList<>();
            try {
                while (cursor.moveToNext()) {
                    String msgId = cursor.getString(cursor.getColumnIndex("msgId"));
                    ldMsgs.add(new LDMsg(userId, msgId));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
                db.close();
            }
            return ldMsgs;
        }
    }

    @Override
    public LCGroup insertCleanGroupLog(String userId, String groupId, long cleanTime) {
        synchronized (LOCK_OBJECT) {
            try (SQLiteDatabase db = getWritableDatabase()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("userId", userId);
                contentValues.put("groupId", groupId);
                contentValues.put("cleanTime", cleanTime);
                // guid joins the two ids with a hyphen; for example, user u1 and group g9 give
                // u1-g9. Update and query find the row by this value.
                contentValues.put("guid", userId + "-" + groupId);
                db.replace("log_clean_group", null, contentValues);
            }
            return new LCGroup(userId, groupId, cleanTime);
        }
    }

    //把清空群的记录做一个更新
    @Override
    public void updateCleanGroupLog(String userId, String groupId, long cleanTime) {
        synchronized (LOCK_OBJECT) {
            try (SQLiteDatabase db = getWritableDatabase()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("cleanTime", cleanTime);
                // Only cleanTime changes, and a guid with no row writes nothing, so the row must
                // first come from insertCleanGroupLog.
                db.update("log_clean_group", contentValues, "guid" + "=?", new String[]{userId + "-" + groupId});
            }
        }
    }

    //查询某个群的清空记录
    @Override
    public LCGroup queryCleanGroupLog(String userId, String groupId) {
        synchronized (LOCK_OBJECT) {
            SQLiteDatabase db = getReadableDatabase();
            String selection;
            String[] selectionArg;
            selection = "guid" + "=?";
            selectionArg = new String[]{userId + "-" + groupId};

            Cursor cursor = db.query("log_clean_group", null, selection, selectionArg, null, null, null);
            try {
                // Returns on the first row, so at most one match is used; the finally block still
                // closes the cursor and the database.
                while (cursor.moveToNext()) {
                    long cleanTime = cursor.getLong(cursor.getColumnIndex("cleanTime"));
                    return new LCGroup(userId, groupId, cleanTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
                db.close();
            }
            // null means there is no clean record for this user and group, or reading it failed.
            return null;
        }
    }

    @Override
    public ArrayList<LCGroup> queryWaitUploadGroupLog(String userId) {
        synchronized (LOCK_OBJECT) {
            SQLiteDatabase db = getReadableDatabase();
            String selection;
            String[] selectionArg;
            //当清空时间为0时说明还没有上线
            selection = "userId=? AND cleanTime=0";
            selectionArg = new String[]{userId};

            Cursor cursor = db.query("log_clean_group", null, selection, selectionArg, null, null, null);
            ArrayList<LCGroup> lcGroups = new ArrayList<>();
            try {
                while (cursor.moveToNext()) {
                    String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
                    long cleanTime = cursor.getLong(cursor.getColumnIndex("cleanTime"));
                    lcGroups.add(new LCGroup(userId, groupId, cleanTime));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
                db.close();
            }
            return lcGroups;
        }
    }
}
