/*
 * Keeps one SQLite helper for the file yl-rim.db. It stores groups and friends as JSON text per
 * owner and upload records as typed columns, and hands itself out through three table interfaces.
 * init must run once before any getter, because the getters return the shared instance, which
 * stays null until then. Each read or write takes the instance lock, opens the database, does its
 * work and closes the database before it releases the lock, so calls made through the getters run
 * one at a time.
 */
package com.sybeto.rclib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.sybeto.rclib.db.table.TableFriendHelper;
import com.sybeto.rclib.db.table.TableGroupHelper;
import com.sybeto.rclib.db.table.TableYBUploader;
import com.sybeto.rclib.model.Friend;
import com.sybeto.rclib.model.YBUploadInfo;
import com.sybeto.rclib.model.YLGroup;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * The three interfaces each declare TABLE_NAME, and two or more declare CONTENT or OWNER, so the
 * code names the interface with those constants to pick the right one; CREATE_SQL, ID and the
 * other upload column names come only from TableYBUploader.
 */
public class RIMDatabase
        extends SQLiteOpenHelper
        implements TableGroupHelper, TableFriendHelper, TableYBUploader {

    private static final String TAG = "RIMDatabase";

    private static final String DATABASE_NAME = "yl-rim.db";
    /**
     * Moving from 1 to 2 is what makes onUpgrade create the upload table on an existing database.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * A per-instance lock, but since only one instance is shared, it orders every database call
     * made through the getters.
     */
    private final Object LOCK_OBJECT = new Object();

    private static RIMDatabase rimDatabase;

    private RIMDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only the first call creates the instance; later calls keep it and ignore their context.
     */
    public static void init(Context context) {
        if (rimDatabase == null) {
            rimDatabase = new RIMDatabase(context);
        }
    }

    public static TableGroupHelper getGroupHelper() {
        return rimDatabase;
    }

    public static TableFriendHelper getFriendHelper() {
        return rimDatabase;
    }

    public static TableYBUploader getYBUploader() {
        return rimDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // gid is the primary key, so the table holds one row per group id whatever its owner.
        String groupCreateSql = String.format("CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s TEXT, %s TEXT)",
                TableGroupHelper.TABLE_NAME, GID, TableGroupHelper.CONTENT, TableGroupHelper.OWNER);
        db.execSQL(groupCreateSql);

        String friendCreateSql = String.format("CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s TEXT, %s TEXT)",
                TableFriendHelper.TABLE_NAME, FID, TableFriendHelper.CONTENT, TableFriendHelper.OWNER);
        db.execSQL(friendCreateSql);

        // CREATE_SQL here is the upload table schema from TableYBUploader.
        db.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version 1 database already has the group and friend tables, so only the upload table
        // is added; no other old version runs anything.
        if (oldVersion == 1) {
            db.execSQL(CREATE_SQL);
        }
    }

    @Override
    public void insertOrUpdateGroup(String ownerId, YLGroup group) {
        synchronized (LOCK_OBJECT) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(TableGroupHelper.OWNER, ownerId);
            values.put(GID, group.getGroupId());
            values.put(TableGroupHelper.CONTENT, group.toJson().toString());
            // replace removes any row with the same gid before inserting, so saving a group again
            // overwrites its content and owner instead of adding a second row.
            db.replace(TableGroupHelper.TABLE_NAME, null, values);
            db.close();
        }
    }

    @Override
    public ArrayList<YLGroup> queryGroups(String ownerId) {
        synchronized (LOCK_OBJECT) {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query(TableGroupHelper.TABLE_NAME, null, TableGroupHelper.OWNER + "=?", new String[]{ownerId}, null, null, null);
            ArrayList<YLGroup> groups = new ArrayList<>();
            // A row whose content is not valid JSON throws and ends the loop; groups parsed before
            // it are still returned.
            try {
                while (cursor.moveToNext()) {
                    String jsonStr = cursor.getString(cursor.getColumnIndex(TableGroupHelper.CONTENT));
                    JSONObject object = new JSONObject(jsonStr);
                    groups.add(new YLGroup(object));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
                db.close();
            }
            return groups;
        }
    }

    @Override
    public void insertOrUpdateFriend(String ownerId, Friend friend) {
        synchronized (LOCK_OBJECT) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(TableFriendHelper.OWNER, ownerId);
            values.put(TableFriendHelper.FID, friend.getUserId());
            values.put(TableFriendHelper.CONTENT, friend.toJson().toString());
            // fid is the primary key, so saving a friend with an existing user id replaces that
            // row, owner included.
            db.replace(TableFriendHelper.TABLE_NAME, null, values);
            db.close();
        }
    }

    @Override
    public ArrayList<Friend> queryFriends(String ownerId) {
        synchronized (LOCK_OBJECT) {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query(TableFriendHelper.TABLE_NAME, null, TableFriendHelper.OWNER + "=?", new String[]{ownerId}, null, null, null);
            ArrayList<Friend> friends = new ArrayList<>();
            try {
                // As with groups, a parse failure stops the loop and the friends read so far are
                // returned.
                while (cursor.moveToNext()) {
                    String jsonStr = cursor.getString(cursor.getColumnIndex(TableFriendHelper.CONTENT));
                    JSONObject object = new JSONObject(jsonStr);
                    friends.add(new Friend(object));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
                db.close();
            }
            return friends;
        }
    }

    @Override
    public YBUploadInfo queryYBUploadInfo(String userId, String baseUID) {
        // A null or empty id returns null without taking the lock or opening the database.
        if (TextUtils.isEmpty(baseUID) || TextUtils.isEmpty(userId)) {
            return null;
        }
        synchronized (LOCK_OBJECT) {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query(TableYBUploader.TABLE_NAME, null, TableYBUploader.OWNER + "=? AND " + BASE_UID + "=?", new String[]{userId, baseUID}, null, null, null);
            Log.d(TAG, "queryYBUploadInfo userId:" + userId + ", baseUID:" + baseUID + ", count:" + cursor.getCount());
            try {
                // Only the first matching row is read; the return inside try still runs finally,
                // so the cursor and database are closed before the object is handed back.
                if (cursor.moveToNext()) {
                    YBUploadInfo ybUploadInfo = new YBUploadInfo();
                    ybUploadInfo.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                    ybUploadInfo.setBaseUID(cursor.getString(cursor.getColumnIndex(BASE_UID)));
                    ybUploadInfo.setConversationType(cursor.getInt(cursor.getColumnIndex(CONVERSATION_TYPE)));
                    ybUploadInfo.setFromUserId(cursor.getString(cursor.getColumnIndex(FROM_USER_ID)));
                    ybUploadInfo.setMessageUID(cursor.getString(cursor.getColumnIndex(MESSAGE_UID)));
                    ybUploadInfo.setSendTime(cursor.getLong(cursor.getColumnIndex(SEND_TIME)));
                    ybUploadInfo.setTargetId(cursor.getString(cursor.getColumnIndex(TARGET_ID)));
                    return ybUploadInfo;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
                db.close();
            }
            // Reached when no row matches or a column read throws.
            return null;
        }
    }

    @Override
    public void insertUploadInfo(String userId, YBUploadInfo info) {
        synchronized (LOCK_OBJECT) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(TableYBUploader.OWNER, userId);
            values.put(ID, info.getId());
            values.put(BASE_UID, info.getBaseUID());
            values.put(FROM_USER_ID, info.getFromUserId());
            values.put(CONVERSATION_TYPE, info.getConversationType());
            values.put(TARGET_ID, info.getTargetId());
            values.put(MESSAGE_UID, info.getMessageUID());
            values.put(SEND_TIME, info.getSendTime());
            // rid is the integer primary key, so an info with an existing id replaces that row,
            // even one stored under another owner.
            db.replace(TableYBUploader.TABLE_NAME, null, values);
            db.close();
        }
    }

    @Override
    public void deleteUploadInfo(int id) {
        synchronized (LOCK_OBJECT) {
            SQLiteDatabase db = getWritableDatabase();
            // The id goes in as its decimal text, for example 7 becomes "7".
            db.delete(TableYBUploader.TABLE_NAME, ID + "=?", new String[]{"" + id});
            db.close();
        }
    }

    @Override
    public void clearNotExistUploadInfo(String userId, int[] newIds) {
        Log.d(TAG, "clearNotExistUploadInfo " + Arrays.toString(newIds));
        // An empty list returns early, so none of the owner's rows are deleted.
        if (newIds.length == 0) {
            return;
        }
        // builds "(id1,id2,...)" for the NOT IN clause
        StringBuilder builder = new StringBuilder("(");
        for (int i = 0; i < newIds.length; i++) {
            if (i != 0) {
                builder.append(",");
            }
            builder.append(newIds[i]);
        }
        builder.append(")");
        Log.d(TAG, "clearNotExistUploadInfo " + builder.toString());
        synchronized (LOCK_OBJECT) {
            SQLiteDatabase db = getWritableDatabase();
            // Deletes this owner's rows whose rid is not listed: with "(3,8)", rows 3 and 8 stay
            // and every other rid of that owner goes, while other owners' rows are untouched; the
            // ids are ints, so the pasted text holds only digits, minus signs and commas.
            db.delete(TableYBUploader.TABLE_NAME, TableYBUploader.OWNER + "=? AND " + ID + " NOT IN " + builder.toString(), new String[]{userId});
            db.close();
        }
    }
}
