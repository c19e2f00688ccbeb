package com.sybeto.rclib;
import android.util.Log;
import com.sybeto.common.http.YLCallbackHandler;
import com.sybeto.rclib.db.RIMDatabase;
import com.sybeto.rclib.http.RCHttpUtils;
import com.sybeto.rclib.http.model.msgext.BaseMsgExt;
import com.sybeto.rclib.listener.OnLoginCallback;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.CompanyInfo;
import com.sybeto.rclib.model.GMember;
import com.sybeto.rclib.model.MeetingBill;
import com.sybeto.rclib.model.MeetingBillInfo;
import com.sybeto.rclib.model.User;
import com.sybeto.rclib.model.YBUploadInfo;
import com.sybeto.rclib.model.YLGroupSets;
import com.sybeto.rclib.model.meeting.InviteResult2;
import com.sybeto.rclib.model.meeting.MeetingBalanceInfo;
import com.sybeto.rclib.model.meeting.OperateCallResult;
import com.sybeto.rclib.model.meeting.RoomState;
import com.sybeto.rclib.model.meeting.SingleCallResult;
import com.sybeto.rclib.utils.FixThreadPoolExecutors;
import io.rong.imlib.RongIMClient;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps RCHttpUtils so that every request sends the token of mUser. mUser must therefore be set by
 * a successful login before any of these methods is called. Results go to an optional callback: a
 * null callback is skipped, and a failure passes the server's error text with null data.
 */
public class RCManager {

    /**
     * Becomes true only after the RongIM connection succeeds in LoginCallbackHandler.
     */
    private boolean isRimConnected = false;
    /**
     * Replaced on every successful app server login, before the IM connection is attempted.
     */
    private User mUser;

    //加入的主题群组与邀请加入的组群
    public void getComposeGroups(final OnSimpleCallback<YLGroupSets> callback) {
        RCHttpUtils.getComposeGroups(mUser.getToken(), new YLCallbackHandler() {
            @Override
            public void onFailure(int mySelfCode, int serverErrorCode, String errorDesc) {
                if(callback != null) {
                    callback.onCallback(false,errorDesc,null);
                }
            }

            @Override
            public void onSuccess(JSONObject respDatas) {
                YLGroupSets ylGroupSets = new YLGroupSets();

                JSONArray groups1 = respDatas.optJSONArray("groups1");
                // groups1 fills baseGroup and groups2 fills smartGroup. changeJson2Group receives
                // each array as returned, which is null when the key is absent or not an array.
                changeJson2Group(groups1,ylGroupSets.baseGroup);

                JSONArray groups2 = respDatas.optJSONArray("groups2");
                changeJson2Group(groups2,ylGroupSets.smartGroup);

                if(callback != null) {
                    callback.onCallback(true,null,ylGroupSets);
                }
            }
        });
    }

    //获取管理组群的公司信息
    public void getManagerGroupsUserInfo( final OnSimpleCallback<CompanyInfo> callback) {
        RCHttpUtils.getManagerGroupsUserInfo(mUser.getToken(), new YLCallbackHandler() {
            @Override
            public void onFailure(int mySelfCode, int serverErrorCode, String errorDesc) {
                if(callback != null) {
                    callback.onCallback(false,errorDesc,null);
                }
            }

            @Override
            public void onSuccess(JSONObject respDatas) {
                if(callback != null) {
                    callback.onCallback(true,null,new CompanyInfo(respDatas.optJSONObject("groupData")));
                }
            }
        });
    }

    //同步云邦消息
    public void obtainYBMessageInfo(final OnSimpleCallback<Boolean> callback) {
        RCHttpUtils.obtainYBMessageInfo(mUser.getToken(), new YLCallbackHandler() {
            @Override
            public void onFailure(int mySelfCode, int serverErrorCode, String errorDesc) {
                if(callback != null) {
                    callback.onCallback(false,errorDesc,null);
                }
            }

            @Override
            public void onSuccess(JSONObject respDatas) {
                final JSONArray array = respDatas.optJSONArray("msgInfos");
                // The database work runs on the pool thread, so the callback below reports success
                // before these rows are written, and regardless of how that work ends.
                FixThreadPoolExecutors.execute(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<YBUploadInfo> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.optJSONObject(i);
                            YBUploadInfo ybUploadInfo = new YBUploadInfo(json);
                            // Each record is stored under the uid of mUser as read when the task
                            // runs, not when the response arrived.
                            RIMDatabase.getYBUploader().insertUploadInfo(mUser.getUid(), ybUploadInfo);
                            list.add(ybUploadInfo);
                        }

                        //清理不存在的
                        int[] ids = new int[list.size()];
                        // The ids keep the server's order. An empty msgInfos list gives an empty
                        // array, which is still passed to the cleanup call.
                        for (int i = 0;i<ids.length;i++) {
                            ids[i] = list.get(i).getId();
                        }
                        // This runs after every insert above, so all records in this response are
                        // stored before the cleanup receives their ids.
                        RIMDatabase.getYBUploader().clearNotExistUploadInfo(mUser.getUid(),ids);
                    }
                });

                // This fires right after the background task is queued, without waiting for it.
                if(callback != null) {
                    callback.onCallback(true,null,true);
                }
            }
        });
    }

    //获取组群内的所有云邦
    public void getGroupMembers4YB(String groupId, final OnSimpleCallback<ArrayList<GMember>> callback) {
        RCHttpUtils.getGroupMembers4YB(mUser.getToken(), groupId, new YLCallbackHandler() {
            @Override
            public void onFailure(int mySelfCode, int serverErrorCode, String errorDesc) {
                if(callback != null) {
                    callback.onCallback(false,errorDesc,null);
                }
            }

            @Override
            public void onSuccess(JSONObject respDatas) {
                ArrayList<GMember> result = new ArrayList<>();
                JSONArray yunbangs = respDatas.optJSONArray("yunbangs");
                // One GMember is built per array element, in server order.
                for (int i = 0; i < yunbangs.length(); i++) {
                    JSONObject object = yunbangs.optJSONObject(i);
                    result.add(new GMember(object));
                }

                if(callback != null) {
                    callback.onCallback(true,null,result);
                }
            }
        });
    }

    //设置或取消支付模式payMode
    public void setPayMode(String groupId, int payMode, double price, final OnSimpleCallback<Boolean> callback) {
        RCHttpUtils.setPayMode(mUser.getToken(), groupId, payMode, price, new YLCallbackHandler() {
            @Override
            public void onFailure(int mySelfCode, int serverErrorCode, String errorDesc) {
                if(callback != null) {
                    callback.onCallback(false,errorDesc,null);
                }
            }

            @Override
            public void onSuccess(JSONObject respDatas) {
                if(callback != null) {
                    callback.onCallback(true,null,true);
                }
            }
        });
    }

    //会议账户充值money
    public void recharge(int money, final OnSimpleCallback<Boolean> callback) {
        RCHttpUtils.recharge(mUser.getToken(), money, new YLCallbackHandler() {
            @Override
            public void onFailure(int mySelfCode, int serverErrorCode, String errorDesc) {
                if(callback != null) {
                    callback.onCallback(false,errorDesc,null);
                }
            }

            @Override
            public void onSuccess(JSONObject respDatas) {
                if(callback != null) {
                    callback.onCallback(true,null,true);
                }
            }
        });
    }

    //获取群会议信息
    public void getGroupMeetingInfo(String groupId, final OnSimpleCallback<RoomState> callback) {
        RCHttpUtils.getGroupMeetingInfo(mUser.getToken(), groupId, new YLCallbackHandler() {
            @Override
            public void onFailure(int mySelfCode, int serverErrorCode, String errorDesc) {
                if(callback != null) {
                    callback.onCallback(false,errorDesc,null);
                }
            }

            @Override
            public void onSuccess(JSONObject respDatas) {
                if(callback != null) {
                    callback.onCallback(true,null,new RoomState(respDatas));
                }
            }
        });
    }

    //创建或加入会议
    public void sendMeetingInvite(String groupId, String[] userIds,boolean isDP, final OnSimpleCallback<InviteResult2> callback) {
        RCHttpUtils.sendMeetingInvite(mUser.getToken(), groupId, userIds,isDP, new YLCallbackHandler() {
            @Override
            public void onFailure(int mySelfCode, int serverErrorCode, String errorDesc) {
                if(callback != null) {
                    callback.onCallback(false,errorDesc,null);
                }
            }

            @Override
            public void onSuccess(JSONObject respDatas) {
                if(callback != null) {
                    callback.onCallback(true,null,new InviteResult2(respDatas));
                }
            }
        });
    }

    //获取关联人员余额信息
    public void getMeetingInfoBalance(String groupId,String invitorId, final OnSimpleCallback<MeetingBalanceInfo> callback) {
        RCHttpUtils.getMeetingInfoBalance(mUser.getToken(), groupId,invitorId, new YLCallbackHandler() {
            @Override
            public void onFailure(int mySelfCode, int serverErrorCode, String errorDesc) {
                if(callback != null) {
                    callback.onCallback(false,errorDesc,null);
                }
            }

            @Override
            public void onSuccess(JSONObject respDatas) {
                if(callback != null) {
                    callback.onCallback(true,null,new MeetingBalanceInfo(respDatas));
                }
            }
        });
    }

    //外部指令POST请求
    public void extendCommand(BaseMsgExt json, final OnSimpleCallback<Boolean> callback) {
        RCHttpUtils.postExtendCommand(mUser.getToken(), json, new YLCallbackHandler() {
            @Override
            public void onFailure(int mySelfCode, int serverErrorCode, String errorDesc) {
                if(callback != null) {
                    callback.onCallback(false,errorDesc,null);
                }
            }

            @Override
            public void onSuccess(JSONObject respDatas) {
                if(callback != null) {
                    callback.onCallback(true,null,true);
                }
            }
        });
    }

    //会议结束顺延心跳更新
    public void sendMeetingHeartBeet(String meetingId,String groupId, final OnSimpleCallback<Void> callback) {
        RCHttpUtils.sendMeetingHeartBeet(mUser.getToken(), meetingId,groupId, new YLCallbackHandler() {
            @Override
            public void onFailure(int mySelfCode, int serverErrorCode, String errorDesc) {
                if(callback != null) {
                    callback.onCallback(false,errorDesc,null);
                }
            }

            @Override
            public void onSuccess(JSONObject respDatas) {
                if(callback != null) {
                    // Success carries no data, matching the Void callback type.
                    callback.onCallback(true,null,null);
                }
            }
        });
    }

    //单个IM请求语音、视音频会议资格获取
    public void sendSingleCall(String userId,int callType, final OnSimpleCallback<SingleCallResult> callback) {
        RCHttpUtils.sendSingleCall(mUser.getToken(), userId,callType, new YLCallbackHandler() {
            @Override
            public void onFailure(int mySelfCode, int serverErrorCode, String errorDesc) {
                if(callback != null) {
                    callback.onCallback(false,errorDesc,null);
                }
            }

            @Override
            public void onSuccess(JSONObject respDatas) {
                if(callback != null) {
                    callback.onCallback(true,null,new SingleCallResult(respDatas));
                }
            }
        });
    }

    //单个IM请求语音、视音频会议资格确认cancel/confirm
    public void operateCall(String chatId,int operationType, final OnSimpleCallback<OperateCallResult> callback) {
        RCHttpUtils.operateCall(mUser.getToken(), chatId,operationType, new YLCallbackHandler() {
            @Override
            public void onFailure(int mySelfCode, int serverErrorCode, String errorDesc) {
                if(callback != null) {
                    callback.onCallback(false,errorDesc,null);
                }
            }

            @Override
            public void onSuccess(JSONObject respDatas) {
                if(callback != null) {
                    callback.onCallback(true,null,new OperateCallResult(respDatas));
                }
            }
        });
    }

    //获取余额
    public void obtainBalance(final OnSimpleCallback<Double> callback) {
        RCHttpUtils.obtainBalance(mUser.getToken(),  new YLCallbackHandler() {
            @Override
            public void onFailure(int mySelfCode, int serverErrorCode, String errorDesc) {
                if(callback != null) {
                    callback.onCallback(false,errorDesc,null);
                }
            }

            @Override
            public void onSuccess(JSONObject respDatas) {
                if(callback != null) {
                    // optDouble gives NaN when "balance" is absent or not numeric, so callers get
                    // a success carrying NaN rather than a failure.
                    callback.onCallback(true,null,respDatas.optDouble("balance"));
                }
            }
        });
    }

    //获取通讯费用
    public void obtainCommunicationPrice(final OnSimpleCallback<Double> callback) {
        RCHttpUtils.obtainCommunicationPrice(mUser.getToken(),  new YLCallbackHandler() {
            @Override
            public void onFailure(int mySelfCode, int serverErrorCode, String errorDesc) {
                if(callback != null) {
                    callback.onCallback(false,errorDesc,null);
                }
            }

            @Override
            public void onSuccess(JSONObject respDatas) {
                if(callback != null) {
                    // As with the balance, a missing or non-numeric "price" arrives as a success
                    // with NaN.
                    callback.onCallback(true,null,respDatas.optDouble("price"));
                }
            }
        });
    }

    //创建者账单的列表
    public void obtainFinanceDetail4create(final OnSimpleCallback<ArrayList<MeetingBill>> callback) {
        RCHttpUtils.obtainFinanceDetail4create(mUser.getToken(),  new YLCallbackHandler() {
            @Override
            public void onFailure(int mySelfCode, int serverErrorCode, String errorDesc) {
                if(callback != null) {
                    callback.onCallback(false,errorDesc,null);
                }
            }

            @Override
            public void onSuccess(JSONObject respDatas) {
                JSONArray data = respDatas.optJSONArray("data");
                ArrayList<MeetingBill> list = new ArrayList<>();
                // A missing or non-array "data" field yields an empty list rather than null.
                int length = data != null ? data.length() : 0;
                for (int i = 0;i<length;i++) {
                    list.add(new MeetingBill(data.optJSONObject(i)));
                }
                if(callback != null) {
                    callback.onCallback(true,null,list);
                }
            }
        });
    }

    //参与者账单的列表
    public void obtainFinanceDetail4join(final OnSimpleCallback<ArrayList<MeetingBill>> callback) {
        RCHttpUtils.obtainFinanceDetail4join(mUser.getToken(),  new YLCallbackHandler() {
            @Override
            public void onFailure(int mySelfCode, int serverErrorCode, String errorDesc) {
                if(callback != null) {
                    callback.onCallback(false,errorDesc,null);
                }
            }

            @Override
            public void onSuccess(JSONObject respDatas) {
                JSONArray data = respDatas.optJSONArray("data");
                ArrayList<MeetingBill> list = new ArrayList<>();
                // Same rule as the creator list: no "data" array means an empty list.
                int length = data != null ? data.length() : 0;
                for (int i = 0;i<length;i++) {
                    list.add(new MeetingBill(data.optJSONObject(i)));
                }
                if(callback != null) {
                    callback.onCallback(true,null,list);
                }
            }
        });
    }

    //创建人获取会议账单明细列表
    public void getOwnerFinanceDetail(final OnSimpleCallback<ArrayList<MeetingBill>> callback) {
        RCHttpUtils.getOwnerFinanceDetail(mUser.getToken(),  new YLCallbackHandler() {
            @Override
            public void onFailure(int mySelfCode, int serverErrorCode, String errorDesc) {
                if(callback != null) {
                    callback.onCallback(false,errorDesc,null);
                }
            }

            @Override
            public void onSuccess(JSONObject respDatas) {
                JSONArray data = respDatas.optJSONArray("data");
                ArrayList<MeetingBill> list = new ArrayList<>();
                // No "data" array gives an empty list, not null.
                int length = data != null ? data.length() : 0;
                for (int i = 0;i<length;i++) {
                    list.add(new MeetingBill(data.optJSONObject(i)));
                }
                if(callback != null) {
                    callback.onCallback(true,null,list);
                }
            }
        });
    }

    //创建人获取会议参会方账单明细列表
    public void getOwnerFinanceDetailInfo(String meetingId, final OnSimpleCallback<MeetingBillInfo> callback) {
        RCHttpUtils.getOwnerFinanceDetailInfo(mUser.getToken(),  meetingId, new YLCallbackHandler() {
            @Override
            public void onFailure(int mySelfCode, int serverErrorCode, String errorDesc) {
                if(callback != null) {
                    callback.onCallback(false,errorDesc,null);
                }
            }

            @Override
            public void onSuccess(JSONObject respDatas) {
                // optJSONObject gives null when "data" is absent, and that null is handed to
                // MeetingBillInfo as is.
                JSONObject data = respDatas.optJSONObject("data");
                MeetingBillInfo meetingBillInfo = new MeetingBillInfo(data);

                if(callback != null) {
                    callback.onCallback(true,null,meetingBillInfo);
                }
            }
        });
    }

    //参与者获取会议账单列表
    public void getJoinFinanceDetail(final OnSimpleCallback<ArrayList<MeetingBill>> callback) {
        RCHttpUtils.getJoinFinanceDetail(mUser.getToken(),  new YLCallbackHandler() {
            @Override
            public void onFailure(int mySelfCode, int serverErrorCode, String errorDesc) {
                if(callback != null) {
                    callback.onCallback(false,errorDesc,null);
                }
            }

            @Override
            public void onSuccess(JSONObject respDatas) {
                JSONArray data = respDatas.optJSONArray("data");
                ArrayList<MeetingBill> list = new ArrayList<>();
                // No "data" array gives an empty list, not null.
                int length = data != null ? data.length() : 0;
                for (int i = 0;i<length;i++) {
                    list.add(new MeetingBill(data.optJSONObject(i)));
                }
                if(callback != null) {
                    callback.onCallback(true,null,list);
                }
            }
        });
    }

    //参与者获取会议账单明细
    public void getJoinFinanceDetailInfo(String meetingId, final OnSimpleCallback<MeetingBillInfo> callback) {
        RCHttpUtils.getJoinFinanceDetailInfo(mUser.getToken(),  meetingId, new YLCallbackHandler() {
            @Override
            public void onFailure(int mySelfCode, int serverErrorCode, String errorDesc) {
                if(callback != null) {
                    callback.onCallback(false,errorDesc,null);
                }
            }

            @Override
            public void onSuccess(JSONObject respDatas) {
                // A missing "data" object reaches MeetingBillInfo as null.
                JSONObject data = respDatas.optJSONObject("data");
                MeetingBillInfo meetingBillInfo = new MeetingBillInfo(data);

                if(callback != null) {
                    callback.onCallback(true,null,meetingBillInfo);
                }
            }
        });
    }

    /**
     * Turns the app server login response into a local user, then opens the RongIM connection.
     * loginCallback hears success only after both steps succeed.
     */
    private class LoginCallbackHandler extends YLCallbackHandler {

        private OnLoginCallback loginCallback;

        public LoginCallbackHandler(OnLoginCallback callback) {
            this.loginCallback = callback;
        }

        @Override
        public void onFailure(int mySelfCode, int serverErrorCode, String errorDesc) {
            if(loginCallback != null) {
                loginCallback.onFailure(mySelfCode,serverErrorCode,errorDesc);
            }
        }

        @Override
        public void onSuccess(JSONObject respDatas) {
            Log.i("RCManager","app server - onSuccess");
            // The user is built from "datas" and saved before the IM connection starts, so the new
            // user stays in place even if the connection fails.
            JSONObject datas = respDatas.optJSONObject("datas");
            mUser = new User(datas);
            saveUserInfo();

            // Ends any earlier IM session before connecting with the new user's IM token.
            RongIMClient.getInstance().logout();
            RongIMClient.connect(mUser.getRCToken(), 10, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String s) {
                    Log.i("RCManager","onSuccess userId:"+s);
                    isRimConnected = true;

                    if(loginCallback != null) {
                        loginCallback.onSuccess();
                    }
                }

                @Override
                public void onError(RongIMClient.ConnectionErrorCode connectionErrorCode) {
                    Log.w("RCManager","onError "+connectionErrorCode.name());
                    if(loginCallback != null) {
                        // Connection errors are reported with 200 as the local code, the RongIM
                        // error value as the server code and the error name as the description.
                        loginCallback.onFailure(200,connectionErrorCode.getValue(),connectionErrorCode.name());
                    }
                }

                @Override
                public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {
                    Log.d("RCManager","onDatabaseOpened "+databaseOpenStatus.name());

                    // Only DATABASE_OPEN_ERROR reaches the caller, as a failure with server code
                    // -1. Other statuses are only logged.
                    if(databaseOpenStatus == RongIMClient.DatabaseOpenStatus.DATABASE_OPEN_ERROR) {
                        if(loginCallback != null) {
                            loginCallback.onFailure(200,-1,"数据库打开失败");
                        }
                    }
                }
            });
        }
    }

}
