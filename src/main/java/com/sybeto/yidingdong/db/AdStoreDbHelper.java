/*
 * Opens the local adstore.db SQLite database and, when the file is first created, builds four
 * tables: chat content, chat groups, 云邦 bindings and system messages. getInstance lazily creates
 * one shared helper. Each data method takes the static writeLock, opens a writable database into
 * the shared db field, does its work, and closes it in finally, so no connection is held between
 * calls. Most CREATE statements are assembled from the column constants in the Table_ classes, so
 * renaming a constant changes the schema. Deleting a group's chat also removes downloaded image
 * files named after the stored URLs.
 */
package com.sybeto.yidingdong.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class AdStoreDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "AdStoreDbHelper";
    private static final String DATABASE_NAME = "adstore.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Set on the first getInstance call, which keeps that call's context for every later caller.
     */
    private static AdStoreDbHelper mInstance;
    private Context mContext;
    /**
     * Shared by all data methods; each one assigns it only while holding writeLock and closes it
     * before releasing the lock.
     */
    private SQLiteDatabase db;
    /**
     * A zero-length array used only as a monitor; it is static, so every method on any instance
     * serialises on the same lock.
     */
    private static final byte[] writeLock = new byte[0];

    /**
     * CONTENT_TYPE, FILE_SIZE and FILE_LENGHT are INTEGER columns and the rest are TEXT. There is
     * no primary key, so duplicate rows for the same contentid can be stored.
     */
    private static final String CREATE_TABLE_CHATS = "CREATE TABLE T_chat_Content "
            + "("+Table_Chat_Content.GROUPID+" TEXT,"+Table_Chat_Content.CONTENTID+" TEXT, "+Table_Chat_Content.FROMID+" TEXT, "+Table_Chat_Content.FROMNAME+" TEXT, "+Table_Chat_Content.FROMAVATAR+" TEXT, "+Table_Chat_Content.CREATE_TIME+" TEXT, "+Table_Chat_Content.CONTENT+" TEXT, "+Table_Chat_Content.CONTENT_TYPE+" INTEGER, "+Table_Chat_Content.FILE_SIZE+" INTEGER, "+Table_Chat_Content.FILE_LENGHT+" INTEGER, "+ Table_Chat_Content.MIN_PICURL+" TEXT, "+Table_Chat_Content.DOWNURL+" TEXT);";

    private static final String CREATE_TABLE_CHATS_GROUP = "CREATE TABLE T_Chat_Group "
            + "("+ Table_Chat_Group.GROUPID+" TEXT,"+Table_Chat_Group.GROUP_NAME+" TEXT,"+Table_Chat_Group.USERID_CREATER+" TEXT,"+Table_Chat_Group.ACCOUNT_OWNER+" TEXT,"+Table_Chat_Group.USERID_BIND+" TEXT,"+Table_Chat_Group.USERNAME_CREATER+" TEXT,"+Table_Chat_Group.USERNAME_BIND+" TEXT,"+Table_Chat_Group.MEMBERCOUNT+" INTEGER, "+Table_Chat_Group.PIC+" TEXT);";

    private static final String CREATE_TABLE_CHATS_YB = "CREATE TABLE T_Chat_Yunbang "
            + "("+Table_Chat_YB.YBID+" TEXT,"+Table_Chat_YB.USERID_BIND+" TEXT,"+Table_Chat_YB.YB_NICKNAME+" TEXT);";

    /**
     * Unlike the other tables, sys_msg spells its column names literally, so they match
     * Table_System_Message only as long as both are edited together.
     */
    private static final String CREATE_TABLE_SYSTEM_MESSAGE = "create table sys_msg (msgid TEXT," + "userid_from TEXT,username_from TEXT," + "userid_to TEXT,username_to TEXT,pic_to TEXT,groupid TEXT,groupname TEXT,ybid TEXT," + "msg TEXT,msg_type INTEGER,createtime TEXT,statue INTEGER,owner TEXT);";


    /**
     * Not synchronized; the null check and assignment are not atomic across threads.
     */
    public static AdStoreDbHelper getInstance(Context context) {
        if (mInstance == null)
            mInstance = new AdStoreDbHelper(context);
        return mInstance;
    }

    private AdStoreDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    /**
     * DATABASE_VERSION is 1 and this body is empty, so raising the version would leave existing
     * tables and columns as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * SQLiteOpenHelper calls this once, on the first getReadable/getWritableDatabase call after
     * adstore.db is created. It is the only place sys_msg is created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_CHATS_GROUP);
        db.execSQL(CREATE_TABLE_CHATS);
        db.execSQL(CREATE_TABLE_CHATS_YB);
        db.execSQL(CREATE_TABLE_SYSTEM_MESSAGE);
    }



    /*是否存在表名为T_chat_Content的数据表*/
    public boolean chatAdExist(){
        // Scans the table names in sqlite_master and returns true at the first "T_chat_Content".
        // It returns false if there is no match or the query throws. The finally block still
        // closes the cursor and database when returning early.
        synchronized (writeLock) {
            Cursor cursor = null;
            try {
                // On a fresh file this call runs onCreate first, so the table already exists by
                // the time the scan runs.
                db = this.getWritableDatabase();
                cursor = db.rawQuery("select name from sqlite_master where type='table';", null);
                while(cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    if("T_chat_Content".equals(name)){
                        return true;
                    }
                }
            } catch (Exception ex) {
                // 查询失败视为表不存在
            } finally {
                if (cursor != null)
                    cursor.close();
                if (db != null)
                    db.close();
                db = null;
            }
            return false;
        }
    }

    /**
     * 更新云邦的绑定人id
     */
    public void updateYBForYBid(String ybid,String userid_bind){
        // Only updates existing rows. If no row has this ybid, nothing is written and no row is
        // inserted. Exceptions are printed and swallowed.
        synchronized (writeLock) {
            try {
                db = this.getWritableDatabase();
                db.execSQL("update T_Chat_Yunbang set "+ Table_Chat_YB.USERID_BIND+"=?  where " + Table_Chat_YB.YBID + "=?", new Object[]{userid_bind, ybid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null)
                    db.close();
                db = null;
            }
        }
    }


    //根据群的id删除群聊天的所有内容
    public void deleteChatForGroupid(String groupid,boolean deleteGruop) {
        // Reads every content row of the group and deletes the local thumbnail and full image
        // files before deleting any rows. It then removes the group row when deleteGruop is true,
        // and finally the content rows. Errors are printed, not thrown.
        synchronized (writeLock){
            Cursor cur = null;
            try {
                db = this.getWritableDatabase();
                cur = db.rawQuery("select * from T_chat_Content where " + Table_Chat_Content.GROUPID + "=?", new String[]{groupid});
                while (cur.moveToNext()) {//遍历查询到的多条记录，然后再得到其中某个字段中的图文信息
                    String minpic = cur.getString(cur.getColumnIndex(Table_Chat_Content.MIN_PICURL));
                    String oripic = cur.getString(cur.getColumnIndex(Table_Chat_Content.DOWNURL));
                    // Downloads are looked for beside the app's files directory: the files dir's
                    // parent plus "/download/".
                    String parentDir = mContext.getApplicationContext().getFilesDir().getParent()+"/download/";
                    // Empty values and the literal "anyType{}" are treated as "no image". Only the
                    // last path segment is used: "img/2/a.jpg" splits into [img, 2, a.jpg], giving
                    // parentDir + "a.jpg".
                    if (!TextUtils.isEmpty(minpic)&&!minpic.equals("anyType{}")) {
                        String[] split = minpic.split("\\/");
                        String jpg = parentDir + split[split.length - 1];
                        File file = new File(jpg);
                        if (file.exists()) {//删除已存在的小图
                            file.delete();
                        }
                    }
                    if (!TextUtils.isEmpty(oripic)&&!oripic.equals("anyType{}")) {
                        String[] split = oripic.split("\\/");
                        String jpgbig = parentDir + split[split.length - 1];
                        File filebig = new File(jpgbig);
                        if (filebig.exists()) {//删除已存在的大图
                            filebig.delete();
                        }
                    }
                }
                // When false, the T_Chat_Group row is kept and only its messages and image files
                // are removed.
                if(deleteGruop){
                    db.execSQL("delete from T_Chat_Group  where " + Table_Chat_Group.GROUPID + "=?", new Object[]{groupid});
                }
                db.execSQL("delete from T_chat_Content  where " + Table_Chat_Content.GROUPID + "=?", new Object[]{groupid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null)
                    db.close();
                if (cur != null)
                    cur.close();
                db = null;
            }
        }
    }

    /**
     * 创建表格数据
     */
    public void careteTable_ChatAd() {
        // Runs plain CREATE TABLE for content, group and 云邦 tables but not sys_msg. If the first
        // table already exists, execSQL throws, the remaining statements are skipped, and the
        // error is only printed.
        synchronized (writeLock) {
            try {
                db = this.getWritableDatabase();
                Log.e("------","建表语句sql："+CREATE_TABLE_CHATS);
                db.execSQL(CREATE_TABLE_CHATS);
                db.execSQL(CREATE_TABLE_CHATS_GROUP);
                db.execSQL(CREATE_TABLE_CHATS_YB);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(db!=null)
                    db.close();
            }
        }
    }
}
