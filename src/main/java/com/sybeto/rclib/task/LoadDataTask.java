/*
 * Fetches the current user's recalled message ids and group clean times from RCManager in the
 * background and stores them in LogDatabase, reporting start and end to an OnLoadDataCallback.
 * AsyncTask calls onPreExecute on the main thread, then doInBackground on a worker thread, then
 * onPostExecute with its result back on the main thread. So the callback's onLoadStart and
 * onLoadEnd run on the main thread around the background work.
 */
package com.sybeto.rclib.task;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.db.LogDatabase;
import com.sybeto.rclib.db.table.TableDelMsgLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 初始信息获取异步任务
 */
public class LoadDataTask extends AsyncTask<Void, Void, Boolean> {
    private final String TAG = "LoadDataTask";
    private final OnLoadDataCallback onLoadDataCallback;

    /**
     * A null callback is replaced by the no-op default, so later calls need no null checks.
     */
    public LoadDataTask(OnLoadDataCallback onLoadDataCallback) {
        if (onLoadDataCallback == null) {
            this.onLoadDataCallback = new DefaultOnLoadDataCallback();
        } else {
            this.onLoadDataCallback = onLoadDataCallback;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        onLoadDataCallback.onLoadStart();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // The group clean fetch runs only if the recall fetch succeeded, because &&
        // short-circuits. A failed first step skips the second and yields false.
        boolean isSuccess;

        // 撤回记录获取
        isSuccess = executeGetDeleteMsg(RCManager.getInstance().getUser().getUid());

        // 被清理的群记录获取
        isSuccess = isSuccess && executeGetGroupClean(RCManager.getInstance().getUser().getUid());
        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);
        onLoadDataCallback.onLoadEnd(isSuccess);
    }

    /**
     * 执行记录的获取
     *
     * @param uid 当前用户id
     * @return 是否成功
     */
    private boolean executeGetDeleteMsg(String uid) {
        int page = 0;
        int pageSize = 0;
        String response = RCManager.getInstance().getDeleteMsgLog(page, pageSize);
        Log.i(TAG, "executeGetDeleteMsg response ==> " + response);
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                int code = json.optInt("code");
                // Only code 100 counts as success. An empty response, another code or a parse
                // error returns false, while a missing or empty ids array still returns true.
                if (code == 100) {
                    JSONArray ids = json.optJSONArray("ids");
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        String id = ids.optString(i);
                        // Every returned id is stored for this uid with STATE_DONE.
                        LogDatabase.getMsgLogInstance().insertNewLog(uid, id, TableDelMsgLog.STATE_DONE);
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean executeGetGroupClean(String uid) {
        String response = RCManager.getInstance().getGroupClean();
        Log.i(TAG, "executeGetGroupClean response ==> " + response);
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                int code = json.optInt("code");
                // Same success rule as the recall fetch: only code 100 returns true.
                if (code == 100) {
                    JSONArray ids = json.optJSONArray("ids");
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        JSONObject info = ids.optJSONObject(i);
                        String gid = info.optString("groupId");
                        long time = info.optLong("cleanTime");
                        // Entries with a zero or missing cleanTime are skipped. Others are stored
                        // scaled by 1000, so a cleanTime of 5 is saved as 5000.
                        if (time != 0) {
                            LogDatabase.getCleanGroupInstance().insertCleanGroupLog(uid, gid, time * 1000);
                        }
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
