/*
 * Records message-deletion and group-clear events in a local log database and reports them to the
 * server through RCManager on one background thread. insertNewLog and insertCleanGroupLog store a
 * record and may upload it at once, while uploadWaitLog re-sends a user's pending message and
 * group logs. Both submit overloads queue work on the one shared executor, so uploads run one at a
 * time in submission order.
 */
package com.sybeto.rclib.utils;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.db.LogDatabase;
import com.sybeto.rclib.db.table.TableDelMsgLog;
import com.sybeto.rclib.model.LCGroup;
import com.sybeto.rclib.model.LDMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日志管理
 *
 */

public class LogManager {

    private static final String TAG = "LogManager";

    /**
     * 上传之前没上传的日志
     * @param userId 当前用户id
     */
    public static void uploadWaitLog(String userId) {
        // 消息日志
        ArrayList<LDMsg> waitUploadMsgLog = LogDatabase.getMsgLogInstance().queryLDMsg(userId, TableDelMsgLog.STATE_WAITING);
        // submit returns at once for an empty list, so a user with no waiting message logs causes
        // no server call.
        submit(waitUploadMsgLog);

        // 清空群日志
        ArrayList<LCGroup> waitUploadGroups = LogDatabase.getCleanGroupInstance().queryWaitUploadGroupLog(userId);
        for (LCGroup group : waitUploadGroups) {
            submit(group);
        }
    }

    // ---------------------------消息日志---------------------------

    /**
     * 插入消息日志
     * @param userId 当前用户id
     * @param msgId 消息id
     */
    public static void insertNewLog(String userId, String msgId, String state, boolean upload) {
        LDMsg ldMsg = LogDatabase.getMsgLogInstance().insertNewLog(userId, msgId, state);
        if (upload && ldMsg != null) {
            ArrayList<LDMsg> newData = new ArrayList<>();
            newData.add(ldMsg);
            submit(newData);
        }
    }

    /**
     * One worker thread serves both submit overloads, so tasks never run concurrently and a
     * sleeping retry delays everything queued behind it.
     */
    private static ExecutorService logExecutor = Executors.newFixedThreadPool(1);

    private static void submit(final ArrayList<LDMsg> data) {
        if (data.size() == 0) {
            return;
        }

        logExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The map lets ids returned by the server be matched back to records; if two
                // entries share a msgId, the map keeps the later one while the array still sends
                // both.
                HashMap<String, LDMsg> ldMsgHashMap = new HashMap<>();
                String[] msgIds = new String[data.size()];
                int index = 0;
                for (LDMsg ldMsg : data) {
                    msgIds[index++] = ldMsg.msgId;
                    ldMsgHashMap.put(ldMsg.msgId, ldMsg);
                }

                String response = RCManager.getInstance().saveDeleteMsgLog(msgIds);
                Log.d(TAG, "response ==> " + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        int code = responseJson.optInt("code");
                        // Only code 100 is handled; any other code, or a parse failure caught
                        // below, ends the task without marking or requeuing anything.
                        if (code == 100) {
                            // 记录日志成功
                            JSONArray ids = responseJson.optJSONArray("ids");
                            for (int i = 0; ids != null && i < ids.length(); i++) {
                                String id = ids.optString(i); // 服务端保存成功的id
                                // Removing matched entries leaves exactly the unconfirmed records,
                                // which are then marked done by re-inserting with STATE_DONE; e.g.
                                // sending a, b, c and getting back [a, c] leaves b in the map. An
                                // id not in the map is ignored.
                                LDMsg savedMsg = ldMsgHashMap.remove(id);
                                if (savedMsg != null) {
                                    // 更新数据库的状态
                                    LogDatabase.getMsgLogInstance().insertNewLog(savedMsg.userId, savedMsg.msgId, TableDelMsgLog.STATE_DONE);
                                }
                            }

                            if (ldMsgHashMap.size() > 0) {
                                // 有未上传成功的
                                Log.d(TAG, "还有未保存成功：" + ldMsgHashMap);
                                // The leftover records are queued as a new task at the back of the
                                // queue, repeating until every id is confirmed or the server
                                // answers with another code.
                                submit(new ArrayList<>(ldMsgHashMap.values()));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // 网络失败，延长一段时间再重新调用
                    SystemClock.sleep(500);
                    submit(data);
                }
            }
        });
    }

    // ---------------------------清空群日志----------------------------

    /**
     * 插入清空群的日志
     * @param userId 当前用户id
     * @param groupId 群组id
     * @param time 时间戳
     */
    public static void insertCleanGroupLog(String userId, String groupId, long time, boolean upload) {
        LCGroup cleanGroupLog = LogDatabase.getCleanGroupInstance().insertCleanGroupLog(userId, groupId, time);
        Log.d(TAG, "插入数据库 " + cleanGroupLog);
        if (cleanGroupLog != null && upload) {
            submit(cleanGroupLog);
        }
    }

    private static void submit(final LCGroup group) {
        if (group == null) {
            return;
        }
        logExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Unlike the message path, an empty response here is dropped without any retry.
                String response = RCManager.getInstance().saveGroupClean(group.groupId);
                Log.d(TAG, "response ==> " + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        int code = responseJson.optInt("code");
                        if (code == 100) {
                            // 记录日志成功
                            long cleanTime = responseJson.optLong("cleanTime");
                            if (cleanTime > 0) {
                                Log.d(TAG, "更新数据库 " + cleanTime);
                                // 更新数据库
                                LogDatabase.getCleanGroupInstance().updateCleanGroupLog(group.userId, group.groupId, cleanTime * 1000);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
