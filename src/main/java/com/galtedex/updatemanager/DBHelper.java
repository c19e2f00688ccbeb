/*
 * Reads one app's update record by package name from an SQLite file at a given path into an
 * UpdateInfo. Each call opens the file read-write, runs a parameterized select on
 * Table_Customized_Content, copies the columns, and closes the cursor and the database in finally.
 * A static lock serializes these calls across all instances.
 */
package com.galtedex.updatemanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DBHelper {
    private String TAG = "fx_model";
    private Context context;
    private SQLiteDatabase db;
    private String dbfileSavepath;
    public final static int PAGE_SIZE = 8;
    /**
     * A static zero-length array used only as a monitor, so queries from different DBHelper
     * objects also exclude each other.
     */
    private final static byte writeLock[] = new byte[0]; // 线程锁（避免同时进行读/写操作）

    public DBHelper(String dbfileSavepath, Context context) {
        this.dbfileSavepath = dbfileSavepath;
        this.context = context;
    }

    /**
     * 以读写方式打开数据库文件
     */
    private SQLiteDatabase getWritableDatabase() {
        // Without a create flag, opening a file that does not exist throws, and
        // getRecommendAppInfo catches the exception.
        return SQLiteDatabase.openDatabase(dbfileSavepath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public UpdateInfo getRecommendAppInfo(String packName) {
        synchronized (writeLock) {
            // The method returns this object even when no row matches or the query fails, so
            // callers get an empty UpdateInfo rather than null.
            UpdateInfo updateInfo = new UpdateInfo();
            Cursor cur = null;
            try {
                db = getWritableDatabase();
                cur = db.rawQuery("select *  from Table_Customized_Content" + " where packName=?", new String[]{packName});
                // If several rows share the package name, each one overwrites the fields, so the
                // last row read wins.
                while (cur.moveToNext()) {
                    // getColumnIndex gives -1 for a missing column, and the getter then throws;
                    // the catch returns the fields filled up to that point.
                    updateInfo.setId(cur.getInt(cur.getColumnIndex("id")));
                    updateInfo.setAppDownLoadPath(cur.getString(cur.getColumnIndex("appDownLoadPath")));
                    updateInfo.setAppDownLoadUrl(cur.getString(cur.getColumnIndex("appDownLoadUrl")));
                    updateInfo.setAppName(cur.getString(cur.getColumnIndex("appName")));
                    updateInfo.setIconPath(cur.getString(cur.getColumnIndex("iconPath")));
                    updateInfo.setIconUrl(cur.getString(cur.getColumnIndex("iconUrl")));
                    updateInfo.setMemo(cur.getString(cur.getColumnIndex("memo")));
                    // The package name comes from the argument, not from a column.
                    updateInfo.setPackName(packName);
                    updateInfo.setVersion(cur.getString(cur.getColumnIndex("version")));
                    updateInfo.setControl_type(cur.getString(cur.getColumnIndex("control_type")));
                    updateInfo.setFileSize(cur.getString(cur.getColumnIndex("fileSize")));

                }
                Log.i(TAG, updateInfo.toString());
            } catch (Exception e) {
                Log.e(TAG, "getRecommendAppInfo failed for " + packName, e);
            } finally {
                if (cur != null) {
                    cur.close();
                }
                if (db != null) {
                    db.close();
                }
            }
            return updateInfo;
        }

    }
}
