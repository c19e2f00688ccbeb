package com.sybeto.rclib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.sybeto.common.aliyun.vod.AliyunVideoUploader;
import com.sybeto.common.http.YLCallbackHandler;
import com.sybeto.lib.media.processor.IMediaProcessorCallback;
import com.sybeto.rclib.db.LogDatabase;
import com.sybeto.rclib.db.RIMDatabase;
import com.sybeto.rclib.http.RCHttpUtils;
import com.sybeto.rclib.http.model.msgext.BaseMsgExt;
import com.sybeto.rclib.io.ChatUploadRecordSharePrefer;
import com.sybeto.rclib.io.UserInfoSharePrefer;
import com.sybeto.rclib.listener.OnLoginCallback;
import com.sybeto.rclib.listener.OnRimPhoneReceiveMessageListener;
import com.sybeto.rclib.listener.OnRimReceiveMessageListener;
import com.sybeto.rclib.listener.OnRimTVReceiveMessageListener;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.listener.RCMessageCallback;
import com.sybeto.rclib.model.AdminEventInfo;
import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.rclib.model.Friend;
import com.sybeto.rclib.model.GroupEvtInfo;
import com.sybeto.rclib.model.SingleCallInfo;
import com.sybeto.rclib.model.SystemExtraInfo;
import com.sybeto.rclib.model.User;
import com.sybeto.rclib.model.YLGroup;
import com.sybeto.rclib.model.YLUserInfo;
import com.sybeto.rclib.utils.ChatFactory;
import com.sybeto.rclib.voip.model.MeetingExtraInfo;
import com.sybeto.rclib.voip.model.MeetingLifeExtraInfo;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import org.json.JSONObject;

public class RCManager {

    private static final String APP_KEY = "YOUR_RONGCLOUD_APP_KEY";
    private static final String TAG = "RCManager";
    private static RCManager rcManager;

    private User mUser;
    private static Context mContext;
    private RCMessageCallback rcMessageCallback;
    private static UserInfoSharePrefer userInfoSharePrefer; // 用户个人信息保存
    private static ChatUploadRecordSharePrefer chatUploadRecordSharePrefer;
    private static IMediaProcessorCallback mediaProcessorCallback;
    /**
     * Keyed by userId. An entry's nickName holds the friend's remark, not the account nickname.
     */
    private final HashMap<String, YLUserInfo> FRIEND_BASE_INFO_MAP = new HashMap<>();
    /**
     * Keyed by getGroupKey(groupId, userId). An entry's nickName holds the group nickname.
     */
    private final HashMap<String, YLUserInfo> FRIEND_IN_GROUP_INFO_MAP = new HashMap<>();
    private final ArrayList<String> MSG_IDS = new ArrayList<>();
    private boolean isRimConnecting = false;
    private boolean isRimConnected = false;
    private HashMap<String, YLGroup> GROUP_HASH_MAP = new HashMap<>();
    private HashMap<String, Friend> FRIEND_HASH_MAP = new HashMap<>();

    /**
     * Reads userInfoSharePrefer, which only init() assigns, so the first getInstance() must come
     * after init(). Otherwise this throws a NullPointerException. A saved user restores the
     * logged-in state.
     */
    private RCManager() {
        // Loading data
        JSONObject userInfo = userInfoSharePrefer.getUserInfo();
        if (userInfo != null) {
            this.mUser = new User(userInfo);
        }
    }

    // SDK初始化
    public static void init(final Context context, final OnRimReceiveMessageListener receiveMsgListener) {

        // Only the application context is kept in the static field, so no Activity is held for the
        // life of the process.
        mContext = context.getApplicationContext();
        RongIMClient.init(context, APP_KEY, false);
        RIMDatabase.init(context);
        LogDatabase.init(context);
        AliyunVideoUploader.init(context);
        setupListener(receiveMsgListener);
        // 初始化本地缓存
        userInfoSharePrefer = new UserInfoSharePrefer(context);
        chatUploadRecordSharePrefer = new ChatUploadRecordSharePrefer(context);
        // This stays last in init() because the constructor reads the preference store assigned
        // just above.
        getInstance();
    }


    public static void setupListener(final OnRimReceiveMessageListener sReceiveMsgListener) {

        Objects.requireNonNull(sReceiveMsgListener, "必须在Application中调用init(final Context context, final OnRimReceiveMessageListener receiveMsgListener)");
        // One listener object may also act as the media processor callback. In that case it is
        // kept for that role as well.
        if (sReceiveMsgListener instanceof IMediaProcessorCallback) {
            mediaProcessorCallback = (IMediaProcessorCallback) sReceiveMsgListener;
        }
        // 设置链接状态监听
        RongIMClient.setConnectionStatusListener(sReceiveMsgListener);
        // 设置消息撤回监听
        RongIMClient.setOnRecallMessageListener(new RongIMClient.OnRecallMessageListener() {
            @Override
            public boolean onMessageRecalled(Message message, RecallNotificationMessage recallNotificationMessage) {
                // recallNotificationMessage is dereferenced here, so a null would throw before the
                // listener is reached.
                Log.d(TAG, "--> onMessageRecalled\n" + message + "\ngetOperatorId:" + recallNotificationMessage.getOperatorId());
                if (sReceiveMsgListener instanceof OnRimTVReceiveMessageListener) {
                    ((OnRimTVReceiveMessageListener) sReceiveMsgListener).onMessageRecalled(message);
                } else if (sReceiveMsgListener instanceof OnRimPhoneReceiveMessageListener) {
                    ((OnRimPhoneReceiveMessageListener) sReceiveMsgListener).onMessageRecalled(ChatFactory.rimMsg2chatMsg(message));
                }
                return true;
            }
        });
        // 设置消息接收监听
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageWrapperListener() {
            @Override
            public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
                Log.d(TAG, "---> onReceived left:" + left + " hasPackage:" + hasPackage + " offline:" + offline + "\n" + message);
                // TV listeners get every message raw, including SYSTEM ones. Phone listeners get
                // SYSTEM messages decoded through sendSystemMessage. Any other listener type
                // receives nothing here.
                if (sReceiveMsgListener instanceof OnRimTVReceiveMessageListener) {
                    sReceiveMsgListener.onReceived(message);
                } else if (sReceiveMsgListener instanceof OnRimPhoneReceiveMessageListener) {
                    if (message.getConversationType() == Conversation.ConversationType.SYSTEM) {
                        sendSystemMessage(message, ((OnRimPhoneReceiveMessageListener) sReceiveMsgListener));
                    } else {
                        sReceiveMsgListener.onReceived(message);
                    }
                }
                return false;
            }
        });

    }

    // 获取管理类对象，单例模式
    public static RCManager getInstance() {
        if (rcManager == null) {
            // Locks on the TAG constant. The second null check stops two threads that both saw
            // null from each building an instance.
            synchronized (TAG) {
                if (rcManager == null) {
                    rcManager = new RCManager();
                }
            }
        }
        return rcManager;
    }

    // ================ 处理系统消息 ===========================================================
    private static boolean sendSystemMessage(Message msg, final OnRimPhoneReceiveMessageListener receiveMsgListener) {
        try {
            TextMessage textMsg = (TextMessage) msg.getContent();
            //Base64 解码
            String decodedStr = new String(Base64.decode(textMsg.getContent(), Base64.DEFAULT));
            Log.d(TAG, "onReceived Base64解码后：" + decodedStr);
            JSONObject dataJo = new JSONObject(decodedStr);
            String groupid = dataJo.optString("groupid");
            String content = dataJo.optString("content");
            int contentType = dataJo.optInt("content_type");
            if (contentType == 1
                    || contentType == 2
                    || contentType == 0) { // 系统消息
                // The notice is stored locally as a sent group message with the server's sent
                // time, so it sorts with the chat. The listener hears of it only after the insert
                // succeeds. A failed insert is just logged.
                TextMessage textMessage = TextMessage.obtain(ChatFactory.createSystem(content).toString());
                RongIMClient.getInstance().insertOutgoingMessage(Conversation.ConversationType.GROUP, groupid, Message.SentStatus.SENT, textMessage, msg.getSentTime(), new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        Log.i(TAG, "onReceived 保存到本地后的情况:" + message);
                        receiveMsgListener.onReceived(message);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Log.w(TAG, "onReceived 保存数据失败：" + errorCode.getMessage());
                    }
                });
                // 使用群事件通知更新本地数据
                GroupEvtInfo evtInfo = new GroupEvtInfo(dataJo);
                receiveMsgListener.onHandleOtherSystemMsg(evtInfo);
            } else if (contentType == 3) { // 群昵称
                String userId = dataJo.optString("userid");
                // Only changes an entry already in the in-group cache. An unknown member is not
                // added.
                RCManager.getInstance().modifyUserInfoNameInGroup(groupid, userId, content);
            } else if (contentType == 4) {
                String userId = dataJo.optString("userid");
                SystemExtraInfo sysInfo = new SystemExtraInfo(contentType, content, userId);
                receiveMsgListener.onHandleOtherSystemMsg(sysInfo);
            } else if (contentType >= 5 && contentType <= 11) { // 会议事件
                // Age is local time minus server send time. For example, a message sent 130000 ms
                // ago exceeds 120000 and is dropped. A local clock behind the server gives a
                // negative age, which always passes.
                long speedTime = System.currentTimeMillis() - msg.getSentTime();
                if (speedTime > 120000L) { // 过时数据不处理，超过2分钟的会议事件
                    Log.w(TAG, "超过2分钟的会议事件，忽略。。。");
                    return true;
                }
                MeetingExtraInfo meetingExtraInfo = new MeetingExtraInfo(msg.getSentTime(), dataJo);
                receiveMsgListener.onHandleMeetingMessage(meetingExtraInfo);
            } else if (contentType >= 13 && contentType <= 16) { // 管理权申请/接收/拒绝/驳回事件
                long speedTime = System.currentTimeMillis() - msg.getSentTime();
                if (speedTime > 60000L) { // 过时数据不处理，超过1分钟的管理权申请/接收/拒绝/驳回事件
                    Log.w(TAG, "超过1分钟的管理权申请事件，忽略。。。");
                    return true;
                }
                AdminEventInfo adminEventInfo = new AdminEventInfo(dataJo);
                receiveMsgListener.onHandleAdminEvent(adminEventInfo);
            } else if (contentType == 17) { // 邀请入群通知
                // A missing "invitemsgid" becomes 0.
                int inviteMsgId = dataJo.optInt("invitemsgid");

                TextMessage textMessage = TextMessage.obtain(ChatFactory.createInviteInfo(content, inviteMsgId).toString());
                RongIMClient.getInstance().insertOutgoingMessage(Conversation.ConversationType.GROUP, groupid, Message.SentStatus.SENT, textMessage, msg.getSentTime(), new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        Log.i(TAG, "onReceived 保存到本地后的情况:" + message);
                        receiveMsgListener.onReceived(message);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Log.w(TAG, "onReceived 保存数据失败：" + errorCode.getMessage());
                    }
                });
            } else if (contentType == 20) { // 扩展消息
                // "extend" must be a JSON object. A string or a missing value only logs a warning.
                JSONObject extendObj = dataJo.optJSONObject("extend");
                if (extendObj != null) {
                    BaseMsgExt baseMsgExt = new BaseMsgExt(extendObj.toString());
                    receiveMsgListener.onHandleExtendMsg(baseMsgExt);
                } else {
                    Log.w(TAG, "onReceived-20 没有得到符合规则的数据");
                }
            } else if (contentType >= 22 && contentType <= 26) { // 视频对讲
                long speedTime = System.currentTimeMillis() - msg.getSentTime();
                if (speedTime > 60000L) { // 过时数据不处理，超过1分钟的会议事件
                    Log.w(TAG, "超过1分钟的会议事件，忽略。。。");
                    return true;
                }
                SingleCallInfo singleCallInfo = new SingleCallInfo(dataJo);
                receiveMsgListener.onHandleSingleCallMessage(singleCallInfo);
            } else if (contentType == 27 || contentType == 28) { // 会议生命周期开始/结束
                MeetingLifeExtraInfo meetingLifeExtraInfo = new MeetingLifeExtraInfo(dataJo);
                receiveMsgListener.onHandleMeetingLifeMessage(meetingLifeExtraInfo);
            } else {
                Log.w(TAG, "onReceived 忽略的系统消息类型：" + contentType);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean connectRIM() {
        // At most one connect runs at a time, and none starts without a saved user. A true result
        // only means an attempt began. The outcome arrives later through the callback flags.
        if (mUser != null && !isRimConnecting && !isRimConnected) {
            isRimConnecting = true;
            RongIMClient.connect(mUser.getRCToken(), new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String s) {
                    Log.i(TAG, "auto connect onSuccess userId:" + s);
                    isRimConnecting = false;
                    isRimConnected = true;
                }

                @Override
                public void onError(RongIMClient.ConnectionErrorCode connectionErrorCode) {
                    Log.w(TAG, "auto connect onError " + connectionErrorCode.name());
                    // Clearing the connecting flag lets a later connectRIM() retry.
                    isRimConnecting = false;
                }

                @Override
                public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {
                    Log.d(TAG, "auto connect onDatabaseOpened " + databaseOpenStatus.name());
                }
            });
            return true;
        }
        Log.i(TAG, "mUser NOT_NULL:" + (mUser != null) + "\tisRimConnecting:" + isRimConnecting + "\tisRimConnected: " + isRimConnected);
        return false;
    }

    public User getUser() {
        return mUser;
    }

    public void saveUserInfo() {
        // Requires a logged-in user, since mUser is dereferenced.
        userInfoSharePrefer.saveUserInfo(mUser.toJson());
    }

    // 清除本地的用户数据
    public void clearUserInfoCache() {
        userInfoSharePrefer.clearCache();
    }

    public boolean hasLogin() {
        return mUser != null;
    }

    // 登出
    public void logout(final OnSimpleCallback<Boolean> callback) {
        // Requires a logged-in user. Local IM, cache and map state is cleared only after the
        // server confirms the logout. On failure everything stays as it was.
        RCHttpUtils.logout(mUser.getToken(), new YLCallbackHandler() {
            @Override
            public void onFailure(int statusCode, int errCode, String reason) {
                if (callback != null) {
                    callback.onCallback(false, reason, false);
                }
            }

            @Override
            public void onSuccess(JSONObject jo) {
                RongIMClient.getInstance().logout();
                clearUserInfoCache();
                FRIEND_BASE_INFO_MAP.clear();
                FRIEND_IN_GROUP_INFO_MAP.clear();
                GROUP_HASH_MAP.clear();
                mUser = null;
                if (callback != null) {
                    callback.onCallback(true, null, true);
                }
            }
        });
    }

    /**
     * Same as logout(), except that the persisted user info is also cleared on server failure.
     * This happens only when a callback is passed.
     */
    public void logout4TV(final OnSimpleCallback<Boolean> callback) {
        RCHttpUtils.logout(mUser.getToken(), new YLCallbackHandler() {
            @Override
            public void onFailure(int statusCode, int errCode, String reason) {
                if (callback != null) {
                    clearUserInfoCache();
                    callback.onCallback(false, reason, false);
                }
            }

            @Override
            public void onSuccess(JSONObject jo) {
                RongIMClient.getInstance().logout();
                clearUserInfoCache();
                FRIEND_BASE_INFO_MAP.clear();
                FRIEND_IN_GROUP_INFO_MAP.clear();
                GROUP_HASH_MAP.clear();
                mUser = null;
                if (callback != null) {
                    callback.onCallback(true, null, true);
                }
            }
        });
    }

    // ============ 下面是本地缓存的数据 ===================

    public Friend getFriendFromLocalCache(String userId) {
        return FRIEND_HASH_MAP.get(userId);
    }

    public YLGroup getGroupFromLocalCache(String groupId) {
        return GROUP_HASH_MAP.get(groupId);
    }


    private void modifyUserInfoNameInGroup(String groupId, String userId, String groupNickName) {
        YLUserInfo userInfo = FRIEND_IN_GROUP_INFO_MAP.get(getGroupKey(groupId, userId));
        if (userInfo != null) {
            userInfo.nickName = groupNickName;
        }
    }


    /**
     * Existing entries are updated in place, so anyone holding the same YLUserInfo sees the
     * change. Note that the remark goes into nickName.
     */
    private void putUserInfo(Friend friend) {
        YLUserInfo userInfo = FRIEND_BASE_INFO_MAP.get(friend.getUserId());
        if (userInfo == null) {
            userInfo = new YLUserInfo(friend.getUserId(),
                    friend.getPic(),
                    friend.getNickName(),
                    friend.getRemark());
            FRIEND_BASE_INFO_MAP.put(friend.getUserId(), userInfo);
        } else {
            userInfo.nickName = friend.getRemark();
            userInfo.avatar = friend.getPic();
            userInfo.name = friend.getNickName();
        }
    }

    private void putUserInfo2GroupMap(String groupId, String userId, String avatar, String name, String groupNickName) {
        String key = getGroupKey(groupId, userId);
        YLUserInfo userInfo = FRIEND_IN_GROUP_INFO_MAP.get(key);
        if (userInfo == null) {
            userInfo = new YLUserInfo(userId, avatar, name, groupNickName);
            FRIEND_IN_GROUP_INFO_MAP.put(key, userInfo);
        } else {
            userInfo.nickName = groupNickName;
            userInfo.avatar = avatar;
            userInfo.name = name;
        }
    }

    private String getGroupKey(String groupId, String userId) {
        // For example, group "g1" and user "u2" give "g1-g-u2".
        return groupId + "-g-" + userId;
    }

    /**
     * 为修改指定消息的发送人头像与人名，二级缓存
     */
    public void updateUserInfo4ChatMessage(ChatMessage message) {
        YLUserInfo userInfo = FRIEND_BASE_INFO_MAP.get(message.getFromId());
        YLUserInfo userInGroup = FRIEND_IN_GROUP_INFO_MAP.get(getGroupKey(message.getGroupId(), message.getFromId()));
        if (userInfo == null) { // 没找到基础昵称
            if (userInGroup != null) {
                message.setFromAvatar(userInGroup.avatar);
                message.setFromName(TextUtils.isEmpty(userInGroup.nickName) ? userInGroup.name : userInGroup.nickName);
            }
        } else {
            String nickName = userInfo.nickName;
            // The group nickname is used only when no remark is set.
            if (userInGroup != null && TextUtils.isEmpty(nickName)) { // 先以备注名作为群内的名字
                nickName = userInGroup.nickName;
            }
            String userName = TextUtils.isEmpty(nickName) ? userInfo.name : nickName;
            message.setFromAvatar(userInfo.avatar);
            message.setFromName(userName);
        }

    }

    // 智能化获取用户的名字
    public String getRecentUserName(String userId, String groupId) {
        YLUserInfo userInfo = FRIEND_BASE_INFO_MAP.get(userId);
        YLUserInfo userInGroup = FRIEND_IN_GROUP_INFO_MAP.get(getGroupKey(groupId, userId));
        if (userInfo == null) { // 没找到基础昵称
            if (userInGroup == null) {
                //没找到基础数据
                return null;
            }
            return TextUtils.isEmpty(userInGroup.nickName) ? userInGroup.name : userInGroup.nickName;
        } else {
            String nickName = userInfo.nickName;
            if (userInGroup != null && TextUtils.isEmpty(nickName)) { // 先以备注名作为群内的名字
                nickName = userInGroup.nickName;
            }
            String userName = TextUtils.isEmpty(nickName) ? userInfo.name : nickName;
            return userName;
        }
    }

    //===================================== 登录 ==============================================

    public void loginByYunBang(String stuCode, OnLoginCallback loginCallback) {
        RCHttpUtils.loginByYunBang(stuCode, new LoginCallbackHandler(loginCallback));
    }

    public void loginByMobile(String mobile, String smsCode, OnLoginCallback loginCallback) {
        RCHttpUtils.loginByMobile(mobile, smsCode, new LoginCallbackHandler(loginCallback));
    }

    public void modifyPwd(String password, String oldPwd, final OnSimpleCallback<String> callback) {
        // Requires a logged-in user. On success the callback gets the fixed value "ok".
        RCHttpUtils.modifyPwd(mUser.getToken(), password, oldPwd, new YLCallbackHandler() {
            @Override
            public void onFailure(int statusCode, int errCode, String reason) {
                if (callback != null) {
                    callback.onCallback(false, reason, null);
                }
            }

            @Override
            public void onSuccess(JSONObject jo) {
                if (callback != null) {
                    callback.onCallback(true, null, "ok");
                }
            }
        });
    }


}
