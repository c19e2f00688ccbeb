/*
 * Keeps one process-wide manager between the app, the RongCloud IM client, the backend reached
 * through RCHttpUtils, and local databases and preferences. init must run before getInstance,
 * since the private constructor restores the saved user from the preference store that init
 * creates; a login through LoginCallbackHandler then replaces mUser and connects the IM client.
 * Most public methods send mUser's token in one request and turn the JSON reply into models for an
 * OnSimpleCallback. Friend and group fetches fill in-memory maps that are read when choosing
 * display names. Media messages go from sendMediaMessage through the worker-thread uploads in
 * uploadMediaMessage to pullMessageToQueue, which sends them.
 */
package com.sybeto.rclib;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.sybeto.common.aliyun.vod.AliyunVideoUploader;
import com.sybeto.common.aliyun.vod.UploadResponse;
import com.sybeto.common.aliyun.vod.VodRequestListener;
import com.sybeto.common.aliyun.vod.VodResponse;
import com.sybeto.common.http.YLCallbackHandler;
import com.sybeto.common.utils.FileUtil;
import com.sybeto.common.utils.OssUtils;
import com.sybeto.common.utils.encrypt.MD5Util;
import com.sybeto.lib.media.processor.AbsMediaProcessorCallback;
import com.sybeto.lib.media.processor.IMediaProcessorCallback;
import com.sybeto.lib.media.processor.ImageProcessorCallback;
import com.sybeto.lib.media.processor.VideoProcessorCallback;
import com.sybeto.rclib.db.LogDatabase;
import com.sybeto.rclib.db.RIMDatabase;
import com.sybeto.rclib.http.RCHttpUtils;
import com.sybeto.rclib.http.model.ReqParamFriend;
import com.sybeto.rclib.http.model.ReqParamUser;
import com.sybeto.rclib.http.model.msgext.BaseMsgExt;
import com.sybeto.rclib.io.ChatUploadRecordSharePrefer;
import com.sybeto.rclib.io.UserInfoSharePrefer;
import com.sybeto.rclib.listener.HistoryMsgLocalRemoteCallbackInMobile;
import com.sybeto.rclib.listener.OnLoginCallback;
import com.sybeto.rclib.listener.OnRefreshUserInfo4LoginRIMCallback;
import com.sybeto.rclib.listener.OnRimPhoneReceiveMessageListener;
import com.sybeto.rclib.listener.OnRimReceiveMessageListener;
import com.sybeto.rclib.listener.OnRimTVReceiveMessageListener;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.listener.OnSimpleCallback2;
import com.sybeto.rclib.listener.RCMessageCallback;
import com.sybeto.rclib.listener.RIMCallback;
import com.sybeto.rclib.listener.RIMConversationCallback;
import com.sybeto.rclib.listener.RIMConversationCallback2;
import com.sybeto.rclib.listener.RIMPublicConversationCallback;
import com.sybeto.rclib.listener.RIMSendMsgCallback;
import com.sybeto.rclib.listener.RemoteCallback;
import com.sybeto.rclib.model.AdminEventInfo;
import com.sybeto.rclib.model.Category;
import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.rclib.model.CompanyInfo;
import com.sybeto.rclib.model.Friend;
import com.sybeto.rclib.model.GMember;
import com.sybeto.rclib.model.GMemberResult;
import com.sybeto.rclib.model.GroupEvtInfo;
import com.sybeto.rclib.model.IUploadInfo;
import com.sybeto.rclib.model.InviteInfo;
import com.sybeto.rclib.model.InviteMsgInfo;
import com.sybeto.rclib.model.LinkInfo;
import com.sybeto.rclib.model.MediaPlayInfo;
import com.sybeto.rclib.model.MeetingBill;
import com.sybeto.rclib.model.MeetingBillInfo;
import com.sybeto.rclib.model.MsgExtra;
import com.sybeto.rclib.model.Recharges;
import com.sybeto.rclib.model.SingleCallInfo;
import com.sybeto.rclib.model.StateMsg;
import com.sybeto.rclib.model.Statistics;
import com.sybeto.rclib.model.Stranger;
import com.sybeto.rclib.model.SystemExtraInfo;
import com.sybeto.rclib.model.UploadProgressInfoImpl;
import com.sybeto.rclib.model.UploadStatus;
import com.sybeto.rclib.model.User;
import com.sybeto.rclib.model.VendorInfo;
import com.sybeto.rclib.model.YBCompany;
import com.sybeto.rclib.model.YBUploadInfo;
import com.sybeto.rclib.model.YLConversation;
import com.sybeto.rclib.model.YLGroup;
import com.sybeto.rclib.model.YLGroupSets;
import com.sybeto.rclib.model.YLMember;
import com.sybeto.rclib.model.YLUserInfo;
import com.sybeto.rclib.model.Yunbang;
import com.sybeto.rclib.model.meeting.InviteResult2;
import com.sybeto.rclib.model.meeting.JoinResult;
import com.sybeto.rclib.model.meeting.MeetingBalanceInfo;
import com.sybeto.rclib.model.meeting.MeetingState;
import com.sybeto.rclib.model.meeting.OperateCallResult;
import com.sybeto.rclib.model.meeting.RoomState;
import com.sybeto.rclib.model.meeting.SingleCallResult;
import com.sybeto.rclib.utils.ChatFactory;
import com.sybeto.rclib.utils.FileCopyTools;
import com.sybeto.rclib.utils.FixThreadPoolExecutors;
import com.sybeto.rclib.voip.model.MeetingExtraInfo;
import com.sybeto.rclib.voip.model.MeetingLifeExtraInfo;
import com.sybeto.rclib.voip.model.MeetingMember;
import io.rong.imlib.RongCommonDefine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.RemoteHistoryMsgOption;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 融云管理器
 * Wraps the RongIMClient calls and the backend HTTP calls behind OnSimpleCallback-style results.
 * Almost every method reads mUser for its token or uid, so mUser must be set before they are used.
 * The callback may be null in most methods; obtainHistoryMessages, the latest-message methods and
 * obtainConversations2 dereference theirs.
 * Wraps the IM client and the HTTP calls. Most methods send the current user's token and report
 * through OnSimpleCallback, with success, a reason on failure, and the data.
 * Wraps the RCHttpUtils calls and keeps the logged-in user together with the friend, group-member
 * and group caches. Every call that reads mUser.getToken() needs mUser to be set first.
 * Each public method wraps one RCHttpUtils request, turns the JSON reply into model objects and
 * reports through the callback. A null callback is accepted everywhere, and the request is still
 * sent.
 * Wraps RCHttpUtils so that every request sends the token of mUser. mUser must therefore be set by
 * a successful login before any of these methods is called. Results go to an optional callback: a
 * null callback is skipped, and a failure passes the server's error text with null data.
 */
public class RCManager {

    /**
     * Passed as the app key to RongIMClient.init inside init.
     */
    private static final String APP_KEY = "YOUR_RONGCLOUD_APP_KEY";
    /**
     * Log tag, and also the object getInstance locks on while it creates the instance.
     */
    private static final String TAG = "RCManager";
    /**
     * Created lazily by getInstance; null until init or getInstance first runs.
     */
    private static RCManager rcManager;

    /**
     * Public methods read this user's id, name, avatar or token, so it must be set before they are
     * called.
	 * Replaced on each successful user refresh and set to null by login4Default. Between that
	 * reset and the end of the fallback login, token-based calls here would dereference null.
     * Every request except the login, check-login and getYunBangs calls reads the token from this
     * field synchronously. It must be set before those methods are called.
     * Replaced on every successful app server login, before the IM connection is attempted.
     */
    private User mUser; //当前登陆用户
    /**
     * Set in init to the application context rather than the context the caller passed in.
     */
    private static Context mContext;
    /**
     * Set by setRcMessageCallback. It receives upload progress from uploadMediaMessage and the
     * final success or failure from pullMessageToQueue and executeMessageCallbackFailure; while it
     * is null those events are dropped.
     */
    private RCMessageCallback rcMessageCallback; //消息上传进度及失败的回调
    /**
     * Created in init and read by the constructor, so getInstance must not run before init has
     * assigned this field.
     */
    private static UserInfoSharePrefer userInfoSharePrefer; // 用户个人信息保存
    //文件上传记录
    private static ChatUploadRecordSharePrefer chatUploadRecordSharePrefer;
    /**
     * Set only when the listener given to setupListener also implements IMediaProcessorCallback.
     * Otherwise it stays as it was and is handed, possibly null, to the video and image processor
     * callbacks in uploadMediaMessage.
     */
    private static IMediaProcessorCallback mediaProcessorCallback; //文件加工回调
	/**
	 * 用于存储基本信息的Friend列表
     * Keyed by userId. An entry's nickName holds the friend's remark, not the account nickname.
     */
    private final HashMap<String, YLUserInfo> FRIEND_BASE_INFO_MAP = new HashMap<>();
	/**
	 * 用于存储在群中的成员信息
     * Keyed by getGroupKey(groupId, userId). An entry's nickName holds the group nickname.
     */
    private final HashMap<String, YLUserInfo> FRIEND_IN_GROUP_INFO_MAP = new HashMap<>();
    /**
     * Holds message ids as strings; a failed send removes its id.
     * Holds the ids of messages whose files are being uploaded, so the same message is not
     * uploaded twice at once.
     */
    private final ArrayList<String> MSG_IDS = new ArrayList<>(); //正在上传文件的消息
    /**
     * True from the start of a connectRIM attempt until its success or error callback runs, which
     * stops a second attempt from starting in between.
     */
    private boolean isRimConnecting = false;
	/**
	 * 记录是否已经连接RIM
     * Becomes true only after the RongIM connection succeeds in LoginCallbackHandler.
     */
    private boolean isRimConnected = false;
    /**
     * Keyed by group id; a later put with the same id replaces the earlier group.
	 * 群组缓存
	 * key：GROUP ID
	 * value: Group
     * In-memory cache of groups by group id, filled from both server responses and the database
     * fallback.
     */
    private HashMap<String, YLGroup> GROUP_HASH_MAP = new HashMap<>();
    /**
     * Friend objects keyed by userId, filled by obtainFriends from the server reply or, when the
     * request fails, from the database; read by getFriendFromLocalCache.
     */
    private HashMap<String, Friend> FRIEND_HASH_MAP = new HashMap<>();

    /**
     * Restores the last saved user so that hasLogin and token-based calls work after a restart
     * without a new login; if nothing was saved, mUser stays null.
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

        // Only the context is narrowed to the application context; the SDK and database init calls
        // below still receive the caller's context.
        mContext = context.getApplicationContext();
        RongIMClient.init(context, APP_KEY, false);
        RIMDatabase.init(context);
        LogDatabase.init(context);
        AliyunVideoUploader.init(context);
        // setupListener throws on a null listener, so a null listener stops init here, before the
        // preference stores and the instance exist.
        setupListener(receiveMsgListener);
        // 初始化本地缓存
        userInfoSharePrefer = new UserInfoSharePrefer(context);
        chatUploadRecordSharePrefer = new ChatUploadRecordSharePrefer(context);
        // Creates the singleton now so the saved user is loaded at startup rather than on first
        // use.
        getInstance();
    }


    /**
     * Registers the connection, recall and receive listeners on RongIMClient, all routed to the
     * one given listener. Recalls and incoming messages are dispatched by the listener's subtype:
     * the TV listener gets raw IM messages, while the phone listener gets converted chat messages
     * for recalls and has SYSTEM messages parsed by sendSystemMessage. A listener of neither
     * subtype gets the connection listener only. Calling it again swaps every listener.
     */
    public static void setupListener(final OnRimReceiveMessageListener sReceiveMsgListener) {

        // Fails at once with a NullPointerException carrying this message, instead of failing
        // later inside an SDK callback.
        Objects.requireNonNull(sReceiveMsgListener, "必须在Application中调用init(final Context context, final OnRimReceiveMessageListener receiveMsgListener)");
        // The listener doubles as the media processor when it implements that interface; a later
        // listener that does not implement it leaves the previous processor in place.
        if (sReceiveMsgListener instanceof IMediaProcessorCallback) {
            mediaProcessorCallback = (IMediaProcessorCallback) sReceiveMsgListener;
        }
        // 设置链接状态监听
        RongIMClient.setConnectionStatusListener(sReceiveMsgListener);
        // 设置消息撤回监听
        RongIMClient.setOnRecallMessageListener(new RongIMClient.OnRecallMessageListener() {
            @Override
            public boolean onMessageRecalled(Message message, RecallNotificationMessage recallNotificationMessage) {
                Log.d(TAG, "--> onMessageRecalled\n" + message + "\ngetOperatorId:" + recallNotificationMessage.getOperatorId());
                if (sReceiveMsgListener instanceof OnRimTVReceiveMessageListener) {
                    ((OnRimTVReceiveMessageListener) sReceiveMsgListener).onMessageRecalled(message);
                } else if (sReceiveMsgListener instanceof OnRimPhoneReceiveMessageListener) {
                    ((OnRimPhoneReceiveMessageListener) sReceiveMsgListener).onMessageRecalled(ChatFactory.rimMsg2chatMsg(message));
                }
                // Returns true whether or not a listener subtype matched.
                return true;
            }
        });
        // 设置消息接收监听
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageWrapperListener() {
            @Override
            public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
                Log.d(TAG, "---> onReceived left:" + left + " hasPackage:" + hasPackage + " offline:" + offline + "\n" + message);
                if (sReceiveMsgListener instanceof OnRimTVReceiveMessageListener) {
                    sReceiveMsgListener.onReceived(message);
                } else if (sReceiveMsgListener instanceof OnRimPhoneReceiveMessageListener) {
                    // SYSTEM conversation messages carry a Base64-encoded JSON payload, so they
                    // are decoded by sendSystemMessage instead of being passed on raw; its boolean
                    // result is ignored here.
                    if (message.getConversationType() == Conversation.ConversationType.SYSTEM) {
                        sendSystemMessage(message, ((OnRimPhoneReceiveMessageListener) sReceiveMsgListener));
                    } else {
                        sReceiveMsgListener.onReceived(message);
                    }
                }
                // Returns false for every message, whichever branch ran.
                return false;
            }
        });

    }

    // 获取管理类对象，单例模式
    public static RCManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both passed the outer check from each creating an instance.
        if (rcManager == null) {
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
            // Throws ClassCastException when the content is not a TextMessage; the catch below
            // turns that into false.
            TextMessage textMsg = (TextMessage) msg.getContent();
            //Base64 解码
            String decodedStr = new String(Base64.decode(textMsg.getContent(), Base64.DEFAULT));
            Log.d(TAG, "onReceived Base64解码后：" + decodedStr);
            JSONObject dataJo = new JSONObject(decodedStr);
            // optString and optInt give an empty string or 0 for absent keys, so a payload without
            // content_type takes the system-message branch below.
            String groupid = dataJo.optString("groupid");
            String content = dataJo.optString("content");
            int contentType = dataJo.optInt("content_type");
            // Types 0, 1 and 2 become a system chat item, stored in the group as an outgoing
            // message already marked sent, with the server's sent time rather than the local
            // clock. The listener sees it only after the insert succeeds.
            if (contentType == 1
                    || contentType == 2
                    || contentType == 0) { // 系统消息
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
                RCManager.getInstance().modifyUserInfoNameInGroup(groupid, userId, content);
            } else if (contentType == 4) {
                String userId = dataJo.optString("userid");
                SystemExtraInfo sysInfo = new SystemExtraInfo(contentType, content, userId);
                receiveMsgListener.onHandleOtherSystemMsg(sysInfo);
            } else if (contentType >= MeetingExtraInfo.TYPE_MEETING_CALLING && contentType <= MeetingExtraInfo.TYPE_MEETING_FORCE_CLOSE) { // 会议事件
                // Age is measured against the local clock, so a device clock that is off moves the
                // cutoff by the same amount.
                long speedTime = System.currentTimeMillis() - msg.getSentTime();
                if (speedTime > 120000L) { // 过时数据不处理，超过2分钟的会议事件
                    Log.w(TAG, "超过2分钟的会议事件，忽略。。。");
                    return true;
                }
                MeetingExtraInfo meetingExtraInfo = new MeetingExtraInfo(msg.getSentTime(), dataJo);
                receiveMsgListener.onHandleMeetingMessage(meetingExtraInfo);
            } else if (contentType >= AdminEventInfo.TYPE_APPLY && contentType <= AdminEventInfo.TYPE_APPLY_SUCCESS) { // 管理权申请/接收/拒绝/驳回事件
                long speedTime = System.currentTimeMillis() - msg.getSentTime();
                if (speedTime > 60000L) { // 过时数据不处理，超过1分钟的管理权申请/接收/拒绝/驳回事件
                    Log.w(TAG, "超过1分钟的管理权申请事件，忽略。。。");
                    return true;
                }
                AdminEventInfo adminEventInfo = new AdminEventInfo(dataJo);
                receiveMsgListener.onHandleAdminEvent(adminEventInfo);
            } else if (contentType == 17) { // 邀请入群通知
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
                JSONObject extendObj = dataJo.optJSONObject("extend");
                if (extendObj != null) {
                    BaseMsgExt baseMsgExt = new BaseMsgExt(extendObj.toString());
                    receiveMsgListener.onHandleExtendMsg(baseMsgExt);
                } else {
                    Log.w(TAG, "onReceived-20 没有得到符合规则的数据");
                }
            } else if (contentType >= SingleCallInfo.TYPE_CALLING && contentType <= SingleCallInfo.TYPE_EXIT_SINGLE_CALL) { // 视频对讲
                long speedTime = System.currentTimeMillis() - msg.getSentTime();
                if (speedTime > 60000L) { // 过时数据不处理，超过1分钟的会议事件
                    Log.w(TAG, "超过1分钟的会议事件，忽略。。。");
                    return true;
                }
                SingleCallInfo singleCallInfo = new SingleCallInfo(dataJo);
                receiveMsgListener.onHandleSingleCallMessage(singleCallInfo);
            } else if (contentType == MeetingLifeExtraInfo.TYPE_MEETING_RUNNING || contentType == MeetingLifeExtraInfo.TYPE_MEETING_DESTROY) { // 会议生命周期开始/结束
                MeetingLifeExtraInfo meetingLifeExtraInfo = new MeetingLifeExtraInfo(dataJo);
                receiveMsgListener.onHandleMeetingLifeMessage(meetingLifeExtraInfo);
            } else {
                // Unknown types are logged and still count as handled, so the method returns true.
                Log.w(TAG, "onReceived 忽略的系统消息类型：" + contentType);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Starts an IM connection with the loaded user's IM token and returns true only when an
     * attempt was started. It returns false and does nothing when no user is loaded, an attempt is
     * running, or a connection has already succeeded. isRimConnected is never set back to false in
     * this class, so after one success every later call returns false.
     */
    public boolean connectRIM() {
        if (mUser != null && !isRimConnecting && !isRimConnected) {
            isRimConnecting = true;
            RongIMClient.connect(mUser.getRCToken(), new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String s) {
                    Log.i(TAG, "auto connect onSuccess userId:" + s);
                    // Both callbacks clear the in-progress flag, so after an error a later call
                    // can try again.
                    isRimConnecting = false;
                    isRimConnected = true;
                }

                @Override
                public void onError(RongIMClient.ConnectionErrorCode connectionErrorCode) {
                    Log.w(TAG, "auto connect onError " + connectionErrorCode.name());
                    isRimConnecting = false;
                }

                @Override
                public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {
                    Log.d(TAG, "auto connect onDatabaseOpened " + databaseOpenStatus.name());
                }
            });
            // Returns before the connection finishes; the outcome shows only in the two flags.
            return true;
        }
        Log.i(TAG, "mUser NOT_NULL:" + (mUser != null) + "\tisRimConnecting:" + isRimConnecting + "\tisRimConnected: " + isRimConnected);
        return false;
    }

    public User getUser() {
        return mUser;
    }

    /**
     * Persists mUser as JSON so the constructor can restore it on the next start; mUser must not
     * be null here.
     */
    public void saveUserInfo() {
        userInfoSharePrefer.saveUserInfo(mUser.toJson());
    }

    // 清除本地的用户数据
    public void clearUserInfoCache() {
        // Clears only the stored copy; mUser and the in-memory maps are left as they are.
        userInfoSharePrefer.clearCache();
    }

    public boolean hasLogin() {
        // Checks only that a user object is held, whether restored or from a login; it does not
        // ask the server.
        return mUser != null;
    }

    // 登出
    public void logout(final OnSimpleCallback<Boolean> callback) {
        // Asks the backend to end the session first. Only on success does it log out of the IM
        // client, clear the stored user, the friend-info, group-member and group maps, and null
        // mUser. On failure nothing local changes and the callback gets false with the reason.
        RCHttpUtils.logout(mUser.getToken(), new YLCallbackHandler() {
            @Override
            public void onFailure(int statusCode, int errCode, String reason) {
                if (callback != null) {
                    callback.onCallback(false, reason, false);
                }
            }

            @Override
            public void onSuccess(JSONObject jo) {
                // The IM logout runs only after the backend confirms, so a failed request leaves
                // the IM session as it was.
                RongIMClient.getInstance().logout();
                clearUserInfoCache();
                FRIEND_BASE_INFO_MAP.clear();
                FRIEND_IN_GROUP_INFO_MAP.clear();
                GROUP_HASH_MAP.clear();
                // Cleared last, after the steps above that no longer need it; later token-based
                // calls need a new login.
                mUser = null;
                if (callback != null) {
                    callback.onCallback(true, null, true);
                }
            }
        });
    }

    public void logout4TV(final OnSimpleCallback<Boolean> callback) {
        // The success path matches logout. On failure, when a callback is given, the stored user
        // is also cleared, while mUser and the in-memory maps are kept.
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
        // Returns null until obtainFriends has stored this user id.
        return FRIEND_HASH_MAP.get(userId);
    }

    public YLGroup getGroupFromLocalCache(String groupId) {
        // Filled by the group fetches, getCategories and the database fallbacks; returns null for
        // ids none of them has seen.
        return GROUP_HASH_MAP.get(groupId);
    }


    private void modifyUserInfoNameInGroup(String groupId, String userId, String groupNickName) {
        // Updates the nickname in place on a member who is already cached; an uncached member is
        // skipped, and the next member fetch brings the name instead.
        YLUserInfo userInfo = FRIEND_IN_GROUP_INFO_MAP.get(getGroupKey(groupId, userId));
        if (userInfo != null) {
            userInfo.nickName = groupNickName;
        }
    }


    /**
     * Keeps the friend's avatar, account nickname in name and remark in nickName. It creates the
     * entry or updates the existing object in place, so any holder of that object sees the change.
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
        // Same create-or-update as putUserInfo, but per group and member, with the group nickname
        // stored in nickName.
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
        // Example: group 12 and user u7 give the key 12-g-u7, which keeps one member's entries in
        // different groups apart.
        return groupId + "-g-" + userId;
    }

    /**
     * 为修改指定消息的发送人头像与人名，二级缓存
     */
    public void updateUserInfo4ChatMessage(ChatMessage message) {
        // Sets the sender's avatar and name on a chat message from the two caches. With a friend
        // entry, the name is the remark, else the group nickname, else the account name, and the
        // avatar comes from the friend entry. Without one, the group entry gives the avatar and
        // its nickname or else its name. Example: a friend with an empty remark and name Ann,
        // nicknamed Annie in this group, shows as Annie. With neither entry, the message is left
        // unchanged.
        YLUserInfo userInfo = FRIEND_BASE_INFO_MAP.get(message.getFromId());
        YLUserInfo userInGroup = FRIEND_IN_GROUP_INFO_MAP.get(getGroupKey(message.getGroupId(), message.getFromId()));
        if (userInfo == null) { // 没找到基础昵称
            if (userInGroup != null) {
                message.setFromAvatar(userInGroup.avatar);
                message.setFromName(TextUtils.isEmpty(userInGroup.nickName) ? userInGroup.name : userInGroup.nickName);
            }
        } else {
            String nickName = userInfo.nickName;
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
        // Uses the same name order as updateUserInfo4ChatMessage but returns the name, and returns
        // null when neither cache knows the user; makeRecallMessage relies on that null to fall
        // back to a generic word.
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
            return TextUtils.isEmpty(nickName) ? userInfo.name : nickName;
        }
    }

    //===================================== 登录 ==============================================

    public void loginByYunBang(String stuCode, OnLoginCallback loginCallback) {
        // Every login route shares LoginCallbackHandler, which replaces and saves mUser and then
        // connects the IM client; the OnLoginCallback fires only after the IM result, not after
        // the HTTP reply.
        RCHttpUtils.loginByYunBang(stuCode, new LoginCallbackHandler(loginCallback));
    }

    /**
     * Same flow as loginByYunBang, identified by phone number and SMS code.
     */
    public void loginByMobile(String mobile, String smsCode, OnLoginCallback loginCallback) {
        RCHttpUtils.loginByMobile(mobile, smsCode, new LoginCallbackHandler(loginCallback));
    }

    public void modifyPwd(String password, String oldPwd, final OnSimpleCallback<String> callback) {
        // Success carries the fixed string ok; mUser and the stored user are not touched, so the
        // session token stays the same.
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

    /**
     * Copies an existing chat message into the group as a directional message to the given users,
     * tagged with the group creator id. It then deletes that copy from the server history and
     * records the link between the original and the copy through uploadYBMessageInfo. The callback
     * gets the resulting YBUploadInfo or the IM error text.
     */
    public void upload2Yunbang(final String originConversationId, String groupCreatorUserId, final ChatMessage chatMessage, String[] users, final OnSimpleCallback<YBUploadInfo> callback) {
        final Conversation.ConversationType type = Conversation.ConversationType.GROUP;
        TextMessage textMessage = TextMessage.obtain(ChatFactory.create(chatMessage).putGroupCreatorUserId(groupCreatorUserId).toString());
        textMessage.setUserInfo(new UserInfo(mUser.getUid(), mUser.getName(), Uri.parse(mUser.getImagePath())));
        RongIMClient.getInstance().sendDirectionalMessage(type, originConversationId, textMessage, users, null, null, new RIMSendMsgCallback() {
            @Override
            public void onCallback(boolean success, Message rimMsg, RongIMClient.ErrorCode errorCode) {
                if (success) {
                    //立即删除远端消息
                    RongIMClient.getInstance().deleteRemoteMessages(type, originConversationId, new Message[]{rimMsg}, null);
                    // The original is identified by its own UID and the copy by the UID and sent
                    // time from the send result; the conversation type goes as its enum ordinal,
                    // as in recallMessageFromSystem.
                    uploadYBMessageInfo(chatMessage.getRimMessage().getUId(), mUser.getUid(), type.ordinal(), originConversationId, rimMsg.getUId(), rimMsg.getSentTime(),callback);
                } else if (callback != null) {
                    // errorCode is read only on this failure path.
                    callback.onCallback(false, errorCode.getMessage(), null);
                }
            }
        });
    }

    /**
     * Two-step recall: the backend first recalls the IM message the record describes, and only if
     * that succeeds does the private overload delete the record on the server and then locally. A
     * failure at either step stops there with the server's reason.
     */
    public void recallYBMessageInfo(final YBUploadInfo ybui, final OnSimpleCallback<Boolean> callback) {
        RCHttpUtils.recallMessage(mUser.getToken(), ybui.getFromUserId(), ybui.getConversationType(), ybui.getTargetId(), ybui.getMessageUID(), ybui.getSendTime(),
                new YLCallbackHandler() {
                    @Override
                    public void onFailure(int responseStatus, int code, String msg) {
                        if (callback != null) {
                            callback.onCallback(false, msg, null);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        recallYBMessageInfo(ybui.getId(), callback);
                    }
                });
    }

    /**
     * Deletes the backend record by id; the local row goes only after the server confirms, so a
     * failed call leaves both copies in place.
     */
    private void recallYBMessageInfo(final int id, final OnSimpleCallback<Boolean> callback) {
        RCHttpUtils.recallYBMessageInfo(mUser.getToken(), id, new YLCallbackHandler() {
            @Override
            public void onFailure(int responseStatus, int code, String msg) {
                if (callback != null) {
                    callback.onCallback(false, msg, null);
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                RIMDatabase.getYBUploader().deleteUploadInfo(id);
                if (callback != null) {
                    callback.onCallback(true, null, true);
                }
            }
        });
    }

    /**
     * Registers the copy with the backend and stores it locally under the current user once the
     * server returns an id.
     */
    private void uploadYBMessageInfo(String baseMessageUID, String fromUserId, int conversationType, String targetId, String messageUID, long sentTime, final OnSimpleCallback<YBUploadInfo> callback) {
        final YBUploadInfo info = new YBUploadInfo(baseMessageUID, fromUserId, conversationType, targetId, messageUID, sentTime);
        RCHttpUtils.uploadYBMessageInfo(mUser.getToken(), baseMessageUID, fromUserId, conversationType, targetId, messageUID, sentTime, new YLCallbackHandler() {
            @Override
            public void onFailure(int responseStatus, int code, String msg) {
                if (callback != null) {
                    callback.onCallback(false, msg, null);
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A reply without id leaves -1: nothing is stored, yet the callback still reports
                // success with this info object.
                info.setId(jsonObject.optInt("id", -1));
                if(info.getId() != -1){
                    RIMDatabase.getYBUploader().insertUploadInfo(mUser.getUid(), info);
                }
                if (callback != null) {
                    callback.onCallback(true, "ok", info);
                }
            }
        });
    }

    /**
     * 转发消息
     *
     * @param isGroup   是否是群聊
     * @param targetId  目标会话ID
     * @param chatMsg   消息实体
     * @param msgExtra  转发信息
     * @param callback  回调
     */
    public void forwardMessage(boolean isGroup, String targetId, ChatMessage chatMsg
            , final MsgExtra msgExtra, OnSimpleCallback<ChatMessage> callback) {
        // Reuses the media send path: the original is rebuilt as a new chat item, inserted,
        // uploaded if needed and sent as if it were new. Files already on http URLs or holding a
        // VOD id go straight to sending.
        sendMediaMessage(isGroup, targetId, ChatFactory.create(chatMsg), msgExtra, callback);
    }

    /**
     * 插入VoIP聊天消息到本地
     *
     * @param isGroup   是否是群聊
     * @param targetId  目标会话ID
     * @param chatMsg   消息实体
     * @param userId    发送人Id
     * @param userName  发送人昵称
     * @param portrait  发送人头像
     * @param callback  回调
     */
    public void insertVoipMessage(boolean isGroup, String targetId, ChatFactory.ChatItem chatMsg
            , final String userId, String userName, String portrait, final OnSimpleCallback<ChatMessage> callback) {
        // Writes a call record into local history without sending anything over the network. When
        // userId is the current user it is inserted as an outgoing, already-sent message,
        // otherwise as an incoming one from userId. The callback is skipped entirely when the
        // stored message cannot be converted to a ChatMessage.
        TextMessage contentMessage = TextMessage.obtain(chatMsg.toString());
        // Uri.parse throws on a null string, so portrait must not be null.
        contentMessage.setUserInfo(new UserInfo(userId, userName, Uri.parse(portrait)));
        Conversation.ConversationType conversationType = isGroup ? Conversation.ConversationType.GROUP : Conversation.ConversationType.PRIVATE;
        RongIMClient.ResultCallback<Message> resultCallback = new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                Log.d("RCManager", "insertVoipMessage 插入融云本地数据库 onSuccess\n" + message);
                ChatMessage chatMessage = ChatFactory.rimMsg2chatMsg(message);
                if (chatMessage == null) {
                    Log.w("RCManager", "insertVoipMessage chatMessage is NULL");
                    return;
                }
                if (callback != null) {
                    callback.onCallback(true, null, chatMessage);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.d("RCManager", "insertVoipMessaage 插入融云本地数据库 onError " + errorCode);
                if (callback != null) {
                    callback.onCallback(false, errorCode.toString(), null);
                }
            }
        };
        if (TextUtils.equals(userId, mUser.getUid())) {
            RongIMClient.getInstance().insertOutgoingMessage(conversationType, targetId, Message.SentStatus.SENT, contentMessage, resultCallback);
        } else {
            RongIMClient.getInstance().insertIncomingMessage(conversationType, targetId, userId, new Message.ReceivedStatus(1), contentMessage, resultCallback);
        }
    }

    /**
     * 上传图片视频文件的聊天消息
     *
     * @param isGroup   是否是群聊
     * @param targetId  消息目标
     * @param chatMsg   消息实体
     * @param msgExtra  附加信息
     * @param callback  回调
     */
    public void sendMediaMessage(boolean isGroup, String targetId, ChatFactory.ChatItem chatMsg
            , final MsgExtra msgExtra, final OnSimpleCallback<ChatMessage> callback) {
        // Inserts the message locally with status SENDING so it shows at once, hands the converted
        // ChatMessage to the caller, and then starts uploadMediaMessage; the real IM send happens
        // later in pullMessageToQueue. If the conversion gives null, neither the callback nor the
        // upload runs.
        TextMessage contentMessage = TextMessage.obtain(chatMsg.toString());
        // msgExtra goes into the TextMessage extra, inside the content, not into the Message extra
        // that sendCommonMessage uses.
        if (msgExtra != null) {
            contentMessage.setExtra(msgExtra.toString());
        }
        contentMessage.setUserInfo(new UserInfo(mUser.getUid(), mUser.getName(), Uri.parse(mUser.getImagePath())));
        Conversation.ConversationType conversationType = isGroup ? Conversation.ConversationType.GROUP : Conversation.ConversationType.PRIVATE;
        RongIMClient.getInstance().insertOutgoingMessage(conversationType, targetId, Message.SentStatus.SENDING
                , contentMessage, new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        Log.d("RCManager", "sendMediaMessage 插入融云本地数据库 onSuccess\n" + message);
                        ChatMessage chatMessage = ChatFactory.rimMsg2chatMsg(message);
                        if (chatMessage == null) {
                            Log.w("RCManager", "sendMediaMessage chatMessage is NULL");
                            return;
                        }
                        if (callback != null) {
                            callback.onCallback(true, null, chatMessage);
                        }
                        // Runs after the caller is told, and on the same ChatMessage object, so
                        // later progress and results refer to the message the caller already
                        // holds.
                        uploadMediaMessage(chatMessage);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Log.d("RCManager", "sendMediaMessage 插入融云本地数据库 onError " + errorCode);
                        if (callback != null) {
                            callback.onCallback(false, errorCode.toString(), null);
                        }
                    }
                });
    }

    /**
     * Replaces the single upload listener; only the latest one is called.
     */
    public void setRcMessageCallback(RCMessageCallback rcMessageCallback) {
        this.rcMessageCallback = rcMessageCallback;
    }

    /**
     * 通过融云去发送
     */
    private void pullMessageToQueue(final ChatMessage chatMessage, final ArrayList<String> fileIndexes) {
        // Sends a message whose files are all uploaded, on the chat-send pool. Messages with
        // target user ids go out as directional group messages and one local copy is deleted; the
        // others reuse the Message that sendMediaMessage inserted, with its content rebuilt. On
        // success the upload records in fileIndexes are cleared; on failure the message id leaves
        // MSG_IDS so the upload can be tried again.
        Log.d("RCManager", "sendMediaMessage pullMessageToQueue 通过融云发送");
        final RIMSendMsgCallback callback = new RIMSendMsgCallback() {
            @Override
            public void onCallback(boolean success, final Message rimMsg, RongIMClient.ErrorCode errorCode) {
                if (!success) {
                    Log.w("RCManager", "sendMediaMessage pullMessageToQueue success:false\t" + errorCode.getMessage());
                    synchronized (MSG_IDS) { MSG_IDS.remove(String.valueOf(chatMessage.getMsgId())); }
                } else {
                    Log.i("RCManager", "sendMediaMessage pullMessageToQueue success:true\n" + rimMsg);
                    if (fileIndexes != null && fileIndexes.size() != 0) {
                        chatUploadRecordSharePrefer.clearUrl(fileIndexes);
                    }
                }
                //完整的拿到返回消息后设置chatMessage
                chatMessage.setContentId(rimMsg.getUId());
                chatMessage.setRimMessage(rimMsg);
                if (rcMessageCallback == null) return;
                if (success) {
                    rcMessageCallback.callbackSuccess(chatMessage);
                } else {
                    rcMessageCallback.callbackFailure(chatMessage);
                }
            }
        };
        FixThreadPoolExecutors.execute4SendChatMsg((new Runnable() {
            @Override
            public void run() {
                // Content is rebuilt here, after the uploads replaced local paths with URLs and
                // VOD ids, so receivers get the remote locations.
                TextMessage contentMessage = TextMessage.obtain(ChatFactory.create(chatMessage).toString());
                contentMessage.setUserInfo(new UserInfo(mUser.getUid(), mUser.getName(), Uri.parse(mUser.getImagePath())));
                // getUserIds is read directly, so ordinary messages need an empty array, not null.
                if (chatMessage.getUserIds().length != 0) {
                    Log.i("RCManager", "sendMediaMessage pullMessageToQueue 发送给指定的人：" + Arrays.toString(chatMessage.getUserIds()));
                    RongIMClient.getInstance().sendDirectionalMessage(Conversation.ConversationType.GROUP,
                            chatMessage.getGroupId(), contentMessage, chatMessage.getUserIds(), null, null, new RIMSendMsgCallback() {
                                @Override
                                public void onCallback(boolean success, Message rimMsg, RongIMClient.ErrorCode errorCode) {
                                    if (success) {
                                        // On success the SENDING row inserted by sendMediaMessage
                                        // is deleted, leaving only the directional copy; on
                                        // failure the failed copy is deleted instead.
                                        RongIMClient.getInstance().deleteMessages(new int[]{chatMessage.getRimMessage().getMessageId()}, null);
                                    } else {
                                        RongIMClient.getInstance().deleteMessages(new int[]{rimMsg.getMessageId()}, null);
                                    }
                                    callback.onCallback(success, rimMsg, errorCode);
                                }
                            });

                } else {
                    // Reuses the Message inserted by sendMediaMessage, with the new content,
                    // instead of building a new one.
                    Message rimMsg = chatMessage.getRimMessage();
                    rimMsg.setContent(contentMessage);
                    RongIMClient.getInstance().sendMessage(rimMsg, null, null, callback);
                }
            }
        }));
    }

    /**
     * 获取上传视频需要的上传凭证
     */
    private VodResponse obtainUploadVideoCertificate(String videoTitle, String imageTitle) {
        // Gets the reply string straight back, so it blocks the calling thread. Returns a
        // VodResponse only for code 100 with a result object that has VideoId; an empty reply,
        // another code or bad JSON gives null.
        String jsonStr = RCHttpUtils.obtainUploadVideoCertificate(videoTitle, imageTitle);
        Log.d("RCManager", "sendMediaMessage obtainUploadVideoCertificate " + jsonStr);
        if (TextUtils.isEmpty(jsonStr)) return null;
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.optInt("code") == 100) {
                JSONObject resultObj = jsonObj.optJSONObject("result");
                if (resultObj != null && resultObj.has("VideoId")) {
                    return new VodResponse(resultObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 上传视频文件
     *
     * @param filePath           视频文件的路径
     * @param sessionId          与路径一起生成上传记录索引的前缀
     * @param callback           辅助接口，可进行转码
     * @param vodRequestListener VOD回调信息
     * @return 上传状态
     */
    private UploadStatus uploadFile2AliyunVod(String filePath, String sessionId, AbsMediaProcessorCallback callback, VodRequestListener vodRequestListener) {
        // Uploads one local media file to the video service and returns the video id in
        // UploadStatus.url. The record key is the MD5 of sessionId plus path; when a record
        // already exists for it, the stored id comes back with no upload. Otherwise it gets
        // credentials, lets the processor transcode, uploads synchronously and saves the id.
        // Absent or empty files fail with no key; a credential or upload failure fails with the
        // key set.
        File file = new File(filePath);
        if (!file.exists() || !file.isFile() || file.length() == 0) {
            Log.w("RCManager", "sendMediaMessage uploadFile2AliyunVod 上传文件失败, 文件存在:" + file.exists() + ", 是文件：" + file.isFile() + ", 文件大小：" + file.length() + " 路径:" + file);
            return new UploadStatus(false, filePath, null, null, "文件IO ERROR");
        }
        // Example: prefix 5-42-file-media-2- and path /a/v.mp4 hash to one key, so a resend of
        // message 42 reuses its upload while another message with the same file uploads again.
        String fileMD5Idx = MD5Util.md5(sessionId + filePath);
        //检查文件是否上传过
        String url = chatUploadRecordSharePrefer.getUrl(fileMD5Idx);
        if (TextUtils.isEmpty(url)) {
            // Credentials are requested before transcoding, so a failed request skips the
            // transcode entirely.
            VodResponse vodResponse = obtainUploadVideoCertificate(file.getName(), file.getName());
            if (vodResponse != null) {
                //视频转码
                if (callback != null) {
                    Log.d("RCManager", "sendMediaMessage uploadFile2AliyunVod 转码文件前的路径：" + filePath);
                    String newFilePath = callback.handleData(filePath);
                    Log.i("RCManager", "sendMediaMessage uploadFile2AliyunVod 转码文件后的路径：" + newFilePath);
                    // When the processor returns another path, that file is uploaded instead and
                    // the listener is tagged with the original path.
                    if (!TextUtils.equals(newFilePath, filePath)) {
                        file = new File(newFilePath);
                        vodRequestListener.setTag(filePath);
                    }
                }
                //上传文件到阿里云VOD
                UploadResponse uploadResponse = AliyunVideoUploader.getInstance().uploadVideoFileSync(file, file.getName(), vodResponse, vodRequestListener);
                // The processor's transfer file is deleted whether or not the upload succeeded.
                if (callback != null) {
                    callback.deleteTransferFile();
                }
                if (uploadResponse.isSuccess) {
                    // The record stays keyed by the original path, so a later resend finds it even
                    // though a transcoded copy was uploaded.
                    chatUploadRecordSharePrefer.saveUrl(fileMD5Idx, uploadResponse.videoId);
                    return new UploadStatus(true, filePath, fileMD5Idx, uploadResponse.videoId, "ok");
                }
            }
            return new UploadStatus(false, filePath, fileMD5Idx, null, "网络原因");
        } else {
            // A stored id comes back without any progress report, unlike uploadFile2OSS.
            return new UploadStatus(true, filePath, fileMD5Idx, url, "ok");
        }
    }

    /**
     * 上传文件到OSS
     *
     * @param filePath   文件的路径
     * @param sessionId  与路径一起生成上传记录索引的前缀
     * @param canNoFile  文件路径为空或文件不存在时也视为成功
     * @param callback   辅助接口，可进行压缩等处理
     * @param ossResumer OSS上传进度回调
     * @return 上传状态
     */
    private UploadStatus uploadFile2OSS(final String filePath, String sessionId, boolean canNoFile
            , AbsMediaProcessorCallback callback, OssUtils.OnOssProgressCallback ossResumer) {
        // Same record-first logic as uploadFile2AliyunVod, but for OSS, with the file URL as the
        // result. With canNoFile true, an empty path or a file that does not exist counts as
        // success with an empty url, which lets thumbnails be optional. A file that exists but is
        // empty or not a regular file still fails.
        File file = new File(filePath);
        if (!file.exists() || !file.isFile() || file.length() == 0) {
            if (canNoFile && (TextUtils.isEmpty(filePath) || !file.exists())) {
                return new UploadStatus(true, filePath, MD5Util.md5(sessionId + filePath), "", "文件不存在");
            }
            Log.w("RCManager", "sendMediaMessage uploadFile2OSS 上传文件失败, 文件存在:" + file.exists() + ", 是文件：" + file.isFile() + ", 文件大小：" + file.length() + " 路径:" + file);
            return new UploadStatus(false, filePath, null, null, "文件IO ERROR");
        }
        String fileMD5Idx = MD5Util.md5(sessionId + filePath);
        //检查文件是否上传过
        String url = chatUploadRecordSharePrefer.getUrl(fileMD5Idx);
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                Log.d("RCManager", "sendMediaMessage uploadFile2OSS 转码文件前的路径：" + filePath);
                String newFilePath = callback.handleData(filePath);
                Log.i("RCManager", "sendMediaMessage uploadFile2OSS 转码文件后的路径：" + newFilePath);
                if (!TextUtils.equals(newFilePath, filePath)) {
                    file = new File(newFilePath);
                }
            }
            // Synchronous upload of the processed file; an empty result counts as failure and no
            // record is saved.
            url = OssUtils.uploadFileSync(file, ossResumer);
            if (callback != null) {
                callback.deleteTransferFile();
            }
            if (!TextUtils.isEmpty(url)) {
                chatUploadRecordSharePrefer.saveUrl(fileMD5Idx, url);
            } else {
                return new UploadStatus(false, filePath, fileMD5Idx, null, "上传失败");
            }
        } else {
            // For a file uploaded earlier, the listener gets the full size at once, so overall
            // progress still reaches its total.
            ossResumer.onProgress(filePath, file.length(), file.length());
        }
        return new UploadStatus(true, filePath, fileMD5Idx, url, "OK");
    }

    /**
     * 将消息的文件逐个上传
     *
     * @param chatMessage 需要处理的消息
     */
    public void uploadMediaMessage(final ChatMessage chatMessage) {
        // Uploads every local file a message refers to, then hands the message to
        // pullMessageToQueue; messages not marked as uploading are ignored. Order: video
        // thumbnail, the main file (video service for video and music, OSS otherwise), then each
        // link's thumbnail and file. Any failure stops the run and reports it, while uploads
        // already recorded stay recorded so a retry skips them.
        if (!chatMessage.isUploading()) return;
        // The check and the add happen under one lock, so two calls for the same message id start
        // only one upload; the failure paths remove the id again.
        synchronized (MSG_IDS) {
            if (MSG_IDS.contains(String.valueOf(chatMessage.getMsgId()))) {
                //正在上传中
                Log.i("RCManager", "sendMediaMessage 正在上传 " + chatMessage.getMsgId());
                return;  //正在上传
            }
            MSG_IDS.add(String.valueOf(chatMessage.getMsgId()));  //添加到正在上传的消息列表
        }

        // Decides whether anything is left to upload. A text message checks only its first link:
        // no links, or a first link with an http URL or a VOD id, sends at once. Other types check
        // the main file the same way. Example: an image whose downUrl already starts with http is
        // sent directly.
        if (chatMessage.getContentType() == ChatMessage.TYPE_TEXT
                ? (chatMessage.getLinkInfoArray().size() == 0         //没有附件
                || chatMessage.getLinkInfoArray().get(0).getDownUrl().startsWith("http")   //已经上传好了
                || !TextUtils.isEmpty(chatMessage.getLinkInfoArray().get(0).getVodId()))
                : (chatMessage.getDownUrl().startsWith("http")       //已经上传好了
                || !TextUtils.isEmpty(chatMessage.getVodId()))) {

            pullMessageToQueue(chatMessage, null);
            return;
        }

        FixThreadPoolExecutors.execute4ChatUpload(new Runnable() {
            // Example: user id 5, message 42 and tag thumbnail give 5-42-thumbnail-; the message
            // id keeps the records of different messages apart.
            private String genPrefix(String tag) {
                return mUser.getId() + "-" + chatMessage.getMsgId() + "-" + tag + "-";
            }

            // Copies the local source into FileCopyTools.downloadPath under the name taken from
            // the upload result; a failed copy is only logged and does not stop the upload.
            private void copyFile(String tag, String fromFilePath, String newFileName) {
                File toPath = new File(FileCopyTools.downloadPath);
                if (!toPath.exists()) toPath.mkdirs();
                File toFile = new File(toPath, newFileName);
                Log.d("RCManager", "[" + tag + "]\tsendMediaMessage copyFile" +
                        "\nfromFilePath:" + fromFilePath + "\nto:" + toFile);
                boolean copyFile = FileUtil.copyFile(new File(fromFilePath), toFile, null);
                if (!copyFile) Log.w("RCManager", "[" + tag + "]\tsendMediaMessage copyFile 失败");
            }

            // Registers the files in the same order the run uploads them, so its callback can
            // report per-file and overall progress. Text messages add no main file, and link
            // videos add their thumbnail before the file.
            private IUploadInfo parseUploadInfo(ChatMessage msg, UploadProgressInfoImpl.OnCallback onCallback) {
                IUploadInfo uploadProgressInfo = UploadProgressInfoImpl.create(onCallback);

                if (msg.getContentType() == ChatMessage.TYPE_VIDEO) {
                    //视频的缩略图
                    uploadProgressInfo.addFileInfo(new File(msg.getMinPicUrl()));
                }

                if (msg.getContentType() != ChatMessage.TYPE_TEXT && !TextUtils.isEmpty(msg.getDownUrl())) {
                    uploadProgressInfo.addFileInfo(new File(msg.getDownUrl()));
                }

                for (LinkInfo linkInfo : msg.getLinkInfoArray()) {
                    if (linkInfo.getContentType() == LinkInfo.TYPE_VIDEO) {
                        uploadProgressInfo.addFileInfo(new File(linkInfo.getThumbnail()));
                    }
                    uploadProgressInfo.addFileInfo(new File(linkInfo.getDownUrl()));
                }

                return uploadProgressInfo;
            }

            @Override
            public void run() {
                final IUploadInfo uploadProgressInfo = parseUploadInfo(chatMessage, new UploadProgressInfoImpl.OnCallback() {
                    @Override
                    public void callback(String filePath, long currentSize, long fileSize, long totalSize, long totalSizeMax) {
                        if (rcMessageCallback != null) {
                            rcMessageCallback.callbackProgress(chatMessage, filePath, currentSize, fileSize, totalSize, totalSizeMax);
                        }
                    }
                });

                UploadStatus uploadStatus;
                ArrayList urlIndexes = new ArrayList<>();

                if (chatMessage.getContentType() == ChatMessage.TYPE_VIDEO) {
                    //视频消息的缩略图
                    uploadStatus = uploadFile2OSS(chatMessage.getMinPicUrl(), genPrefix("thumbnail"), true, null, uploadProgressInfo);
                    Log.i("RCManager", "sendMediaMessage 上传视频缩略图：" + uploadStatus + "\n上传进度 " + uploadProgressInfo);
                    if (!uploadStatus.isSuccess) {
                        //停止上传
                        executeMessageCallbackFailure(chatMessage);
                        return;
                    }
                    // The copy reads the old local path, so it must run before setMinPicUrl
                    // replaces that path.
                    copyFile("视频缩略图", chatMessage.getMinPicUrl(), uploadStatus.getUrlName());

                    chatMessage.setMinPicUrl(uploadStatus.url);
                    urlIndexes.add(uploadStatus.indexes);
                }

                // Video and music go to the video service; the processor's boolean says whether
                // the file is a video.
                if (chatMessage.getContentType() == ChatMessage.TYPE_VIDEO || chatMessage.getContentType() == ChatMessage.TYPE_MUSIC) {
                    //点播视频
                    uploadStatus = uploadFile2AliyunVod(chatMessage.getDownUrl(),
                            genPrefix("file-media-" + chatMessage.getContentType()),
                            new VideoProcessorCallback(chatMessage.getContentType() == ChatMessage.TYPE_VIDEO,
                                    mediaProcessorCallback), new VodRequestListener(Thread.currentThread()) {
                        @Override
                        public void onUploadProgress(String filePath, long currentProgress, long totalProgress) {
                            uploadProgressInfo.updateFileProgress(filePath, currentProgress, totalProgress);
                        }
                    });
                    Log.i("RCManager", "sendMediaMessage 上传文件：" + uploadStatus + "\n上传进度 " + uploadProgressInfo);
                    if (!uploadStatus.isSuccess) {
                        //停止上传
                        executeMessageCallbackFailure(chatMessage);
                        return;
                    }
                    copyFile("主题文件", chatMessage.getDownUrl(), uploadStatus.getUrlName());

                    // The local path is dropped and the VOD id stored, which the check at the
                    // start of uploadMediaMessage treats as already uploaded on a retry.
                    chatMessage.setDownUrl(null);
                    chatMessage.setVodId(uploadStatus.url);
                    urlIndexes.add(uploadStatus.indexes);

                    if (chatMessage.getContentType() == ChatMessage.TYPE_IMAGE) {
                        String suffix = uploadStatus.getUrlName().toLowerCase().endsWith(".gif") ? "" : "?x-oss-process=image/resize,m_lfit,h_200,w_200/format,png";
                        chatMessage.setMinPicUrl(uploadStatus.url + suffix);
                    }

                } else if (chatMessage.getContentType() != ChatMessage.TYPE_TEXT) {
                    //常规文件
                    uploadStatus = uploadFile2OSS(chatMessage.getDownUrl(),
                            genPrefix("file-" + chatMessage.getContentType()), //图片使用的是"file-" + chatMessage.getContentType()
                            false,
                            new ImageProcessorCallback(chatMessage.getContentType() == ChatMessage.TYPE_IMAGE,
                                    mediaProcessorCallback) {
                                @Override
                                protected void onFileSizeChangedAfterTransfer(long lastFileSize) {
                                    chatMessage.setFileSize((int) lastFileSize);
                                }
                            },
                            uploadProgressInfo);
                    Log.i("RCManager", "sendMediaMessage 上传文件：" + uploadStatus + "\n上传进度 " + uploadProgressInfo);
                    if (!uploadStatus.isSuccess) {
                        //停止上传
                        executeMessageCallbackFailure(chatMessage);
                        return;
                    }
                    copyFile("主题文件", chatMessage.getDownUrl(), uploadStatus.getUrlName());

                    // The URL replaces the local path, so a retry of this message sees an http URL
                    // and skips the upload.
                    chatMessage.setDownUrl(uploadStatus.url);
                    urlIndexes.add(uploadStatus.indexes);

                    // A .gif name keeps the plain URL; any other image gets an OSS processing
                    // suffix asking for a version resized within 200 by 200 as PNG, used as the
                    // thumbnail. Example: a.JPG is lowercased to a.jpg and gets the suffix.
                    if (chatMessage.getContentType() == ChatMessage.TYPE_IMAGE) {
                        //只有图片需要压缩缩略图
                        String suffix = uploadStatus.getUrlName().toLowerCase().endsWith(".gif") ? "" : "?x-oss-process=image/resize,m_lfit,h_200,w_200/format,png";
                        chatMessage.setMinPicUrl(uploadStatus.url + suffix);
                    }
                }

                //*******************上传LinkInfo文件*******************
                int i = 0;
                // The 1-based position i goes into each record prefix, so two links with the same
                // path get separate upload records.
                for (final LinkInfo linkInfo : chatMessage.getLinkInfoArray()) {
                    ++i;
                    // Link video and music take the video-service path; only link videos upload a
                    // thumbnail first.
                    if (linkInfo.getContentType() == LinkInfo.TYPE_VIDEO || linkInfo.getContentType() == LinkInfo.TYPE_MUSIC) {
                        if (linkInfo.getContentType() == LinkInfo.TYPE_VIDEO) {
                            //视频消息的缩略图
                            uploadStatus = uploadFile2OSS(linkInfo.getThumbnail(),
                                    genPrefix(i + "-linkInfo-v-thumbnail-" + linkInfo.getContentType()),
                                    true, null, uploadProgressInfo);
                            Log.i("RCManager", "sendMediaMessage 上传LinkInfo文件 视频缩略图：" + uploadStatus + "\n上传进度 " + uploadProgressInfo);
                            if (!uploadStatus.isSuccess) {
                                //停止上传
                                executeMessageCallbackFailure(chatMessage);
                                return;
                            }
                            copyFile("附件视频缩略图", linkInfo.getThumbnail(), uploadStatus.getUrlName());

                            linkInfo.setThumbnail(uploadStatus.url);
                            urlIndexes.add(uploadStatus.indexes);
                        }

                        //点播视频
                        uploadStatus = uploadFile2AliyunVod(linkInfo.getDownUrl(),
                                genPrefix(i + "-linkInfo-media-" + linkInfo.getContentType()),
                                new VideoProcessorCallback(linkInfo.getContentType() == LinkInfo.TYPE_VIDEO,
                                        mediaProcessorCallback), new VodRequestListener(Thread.currentThread()) {
                                    @Override
                                    public void onUploadProgress(String filePath, long currentProgress, long totalProgress) {
                                        uploadProgressInfo.updateFileProgress(filePath, currentProgress, totalProgress);
                                    }
                                });
                        Log.i("RCManager", "sendMediaMessage 上传LinkInfo文件 点播视频：" + uploadStatus + "\n上传进度 " + uploadProgressInfo);
                        if (!uploadStatus.isSuccess) {
                            //停止上传
                            executeMessageCallbackFailure(chatMessage);
                            return;
                        }
                        copyFile("附件视频", linkInfo.getDownUrl(), uploadStatus.getUrlName());

                        // As with the main file, the link keeps the VOD id and drops its local
                        // path.
                        linkInfo.setDownUrl(null);
                        linkInfo.setVodId(uploadStatus.url);
                        urlIndexes.add(uploadStatus.indexes);
                    } else {
                        //常规文件
                        uploadStatus = uploadFile2OSS(linkInfo.getDownUrl(),
                                genPrefix(i + "-linkInfo-file-" + linkInfo.getContentType()),
                                false,
                                new ImageProcessorCallback(linkInfo.getContentType() == LinkInfo.TYPE_IMAGE,
                                        mediaProcessorCallback) {
                                    @Override
                                    protected void onFileSizeChangedAfterTransfer(long lastFileSize) {
                                        linkInfo.setFileSize(lastFileSize);
                                    }
                                },
                                uploadProgressInfo);
                        Log.i("RCManager", "sendMediaMessage 上传LinkInfo文件：" + uploadStatus + "\n上传进度 " + uploadProgressInfo);
                        if (!uploadStatus.isSuccess) {
                            //停止上传
                            executeMessageCallbackFailure(chatMessage);
                            return;
                        }
                        copyFile("附件文件", linkInfo.getDownUrl(), uploadStatus.getUrlName());

                        linkInfo.setDownUrl(uploadStatus.url);
                        // Each record key is collected so that pullMessageToQueue can clear them
                        // all after a successful send.
                        urlIndexes.add(uploadStatus.indexes);

                        // Link images follow the same thumbnail suffix rule as the main image.
                        if (linkInfo.getContentType() == LinkInfo.TYPE_IMAGE) {
                            //只有图片需要压缩缩略图
                            String suffix = uploadStatus.getUrlName().toLowerCase().endsWith(".gif") ? "" : "?x-oss-process=image/resize,m_lfit,h_200,w_200/format,png";
                            linkInfo.setThumbnail(uploadStatus.url + suffix);
                        }
                    }
                }
                //*******************上传LinkInfo文件完毕*******************

                //放入队列
                pullMessageToQueue(chatMessage, urlIndexes);
            }
        });
    }

    /**
     * Removes the message id so a later uploadMediaMessage call can start again, then tells the
     * listener. Upload records already saved stay, so that retry skips those files.
     */
    private void executeMessageCallbackFailure(ChatMessage chatMessage) {
        synchronized (MSG_IDS) { MSG_IDS.remove(String.valueOf(chatMessage.getMsgId())); }  //从正在上传中的列表删除消息
        if (rcMessageCallback != null) {
            rcMessageCallback.callbackFailure(chatMessage);
        }
        Log.w("RCManager", "sendMediaMessage 聊天文件上传失败\n" + chatMessage);
    }

    /**
     * Builds and sends a new message directly, with no local SENDING insert and no upload;
     * msgExtra goes on the Message rather than the content.
     */
    @Deprecated
    private void sendCommonMessage(String targetId, ChatFactory.ChatItem chatItem, MsgExtra msgExtra, Conversation.ConversationType conversationType, RIMSendMsgCallback sendMsgCallback) {
        TextMessage textMessage = TextMessage.obtain(chatItem.toString());
        textMessage.setUserInfo(new UserInfo(mUser.getUid(), mUser.getName(), Uri.parse(mUser.getImagePath())));

        Message message = Message.obtain(targetId, conversationType, textMessage);

        if (msgExtra != null) {
            message.setExtra(msgExtra.toString());
        }

        RongIMClient.getInstance().sendMessage(message, null, null, sendMsgCallback);
    }

    //*************************************************************************************************
    //****************************************融云消息处理*********************************************
    //*************************************************************************************************

    public void deleteGroupMessages(String groupId, final OnSimpleCallback<Boolean> callback) {
        deleteMessages(Conversation.ConversationType.GROUP, groupId, callback);
    }

    /**
     * Deletes all messages of the conversation through the SDK; the callback gets true, or false
     * with the SDK error text.
     */
    private void deleteMessages(Conversation.ConversationType conversationType, String targetId, final OnSimpleCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(conversationType, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (callback != null) callback.onCallback(true, null, true);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (callback != null) callback.onCallback(false, e.getMessage(), false);
            }
        });
    }

    /**
     * 删除远端消息
     *
     * @param targetId 如果是群聊，传入 groupId，如果是私聊，传入 targetId
     * @param msg      需要删除的消息实体
     */
    public void deleteMessage(boolean group, String targetId, Message msg, final OnSimpleCallback<Boolean> callback) {
        // Removes one message from the server-side history; group selects GROUP, otherwise
        // PRIVATE.
        RongIMClient.getInstance().deleteRemoteMessages(
                group ? Conversation.ConversationType.GROUP : Conversation.ConversationType.PRIVATE,
                targetId, new Message[]{msg}, new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        if (callback != null) callback.onCallback(true, null, true);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        if (callback != null) callback.onCallback(false, e.getMessage(), false);
                    }
                });
    }

    /**
     * 从融云SDK 中删除一组消息。
     *
     * @param messageIds 需要删除的消息 ID 数组。
     * @param callback   删除消息的回调。
     */
    public void deleteMessages(int[] messageIds, final OnSimpleCallback<Boolean> callback) {
        // Takes local int message ids, not the UID strings that the remote calls use.
        RongIMClient.getInstance().deleteMessages(messageIds, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (callback != null) callback.onCallback(true, null, true);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (callback != null) callback.onCallback(false, e.getMessage(), false);
            }
        });
    }

    /**
     * 通过服务器接口撤回消息。
     *
     * @param message  消息实体
     * @param callback 撤回消息的回调
     */
    public void recallMessageFromSystem(final io.rong.imlib.model.Message message, final OnSimpleCallback<ChatMessage> callback) {
        // Recalls through the backend instead of the IM client, sending the sender, the
        // conversation type as its enum ordinal, the target, the UID and the sent time. Success
        // carries no ChatMessage, and the local copy is not changed here.
        RCHttpUtils.recallMessage(mUser.getToken(), message.getSenderUserId(),
                message.getConversationType().ordinal(), message.getTargetId(), message.getUId(), message.getSentTime(),
                new YLCallbackHandler() {
                    @Override
                    public void onFailure(int statusCode, int rspCode, String response) {
                        if (callback != null) {
                            callback.onCallback(false, response, null);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        if (callback != null) callback.onCallback(true, null, null);
                    }
                });
    }

    /**
     * 撤回消息
     *
     * @param message  需要撤回的消息实体
     * @param callback 撤回消息的回调
     */
    public void recallMessage(final io.rong.imlib.model.Message message, final OnSimpleCallback<ChatMessage> callback) {
        // Recalls through the IM client. On success the local Message's content is swapped for the
        // recall notice and converted, so the caller can redraw the message in place. A message
        // that converts to null gets no callback at all, even on success.
        RongIMClient.getInstance().recallMessage(message, null, new RongIMClient.ResultCallback<RecallNotificationMessage>() {
            @Override
            public void onSuccess(RecallNotificationMessage recallNotificationMessage) {
                message.setContent(recallNotificationMessage);
                ChatMessage chatMessage = ChatFactory.rimMsg2chatMsg(message);
                if (callback != null && chatMessage != null)
                    callback.onCallback(true, null, chatMessage);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) callback.onCallback(false, errorCode.getMessage(), null);
            }
        });
    }

    public TextMessage makeRecallMessage(String messageSenderId, String groupId) {
        // Example: sender u7 cached as Ann in group g1 gives Ann plus the recall text. The current
        // user gets the word for you, and a sender no cache knows gets the word for the other
        // party.
        String userName = TextUtils.equals(messageSenderId, mUser.getUid()) ? "你" : getRecentUserName(messageSenderId, groupId);
        if (userName == null) userName = "对方";
        return TextMessage.obtain(ChatFactory.createSystem(userName + "撤回了一条消息").toString());
    }

    /**
     * 在服务器中清空会话所有消息，包括本地消息记录。
     *
     * @param groupId  群聊会话 id
     * @param callback 清空消息的回调
     */
    public void clearRemoteGroupMessages(String groupId, OnSimpleCallback<Boolean> callback) {
        clearRemoteMessages(Conversation.ConversationType.GROUP, groupId, callback);
    }

    /**
     * 在服务器中清空会话所有消息，包括本地消息记录。
     *
     * @param targetId 会话 id
     * @param callback 清空消息的回调
     */
    public void clearRemotePrivateMessages(String targetId, OnSimpleCallback<Boolean> callback) {
        clearRemoteMessages(Conversation.ConversationType.PRIVATE, targetId, callback);
    }

    /**
     * 清空该会话所有消息，包括本地消息记录。
     *
     * @param targetId 会话 id
     * @param callback 清空消息的回调
     */
    private void clearRemoteMessages(final Conversation.ConversationType conversationType, final String targetId, final OnSimpleCallback<Boolean> callback) {
        // Once the history is cleared, the unread state is also reset without waiting for that
        // result, and the callback then reports success.
        RongIMClient.getInstance().cleanHistoryMessages(conversationType, targetId, 0, true, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
                if (callback != null) callback.onCallback(true, null, true);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (callback != null) callback.onCallback(false, e.getMessage(), false);
            }
        });
    }

    /**
     * 清空群聊会话本地消息。
     *
     * @param groupId  群聊会话 id
     * @param callback 清空消息的回调
     */
    public void clearGroupMessages(String groupId, final OnSimpleCallback<Boolean> callback) {
        clearLocalMessages(Conversation.ConversationType.GROUP, groupId, callback);
    }

    /**
     * 清空单聊会话本地消息。
     *
     * @param targetId 会话 id
     * @param callback 清空消息的回调
     */
    public void clearPrivateMessages(String targetId, final OnSimpleCallback<Boolean> callback) {
        clearLocalMessages(Conversation.ConversationType.PRIVATE, targetId, callback);
    }

    ///////////////////////////
    ////// 清空本地回话和消息（含会话列表展示项）////////

    private void clearLocalMessages(Conversation.ConversationType conversationType, String targetId, final OnSimpleCallback<Boolean> callback) {
        // On success the SDK's own Boolean is passed through; on error the result is false with
        // the SDK message.
        RongIMClient.getInstance().clearMessages(conversationType, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (callback != null) {
                    callback.onCallback(true, null, aBoolean);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onCallback(false, errorCode.getMessage(), false);
                }
            }
        });
    }

    public void clearPrivateConversation(String targetId, OnSimpleCallback<Boolean> callback) {
        clearConversation(Conversation.ConversationType.PRIVATE, targetId, callback);
    }

    private void clearConversation(Conversation.ConversationType conversationType, String targetId, final OnSimpleCallback<Boolean> callback) {
        // Removes the conversation entry through the SDK and passes its Boolean through, like
        // clearLocalMessages.
        RongIMClient.getInstance().removeConversation(conversationType, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (callback != null) {
                    callback.onCallback(true, null, aBoolean);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onCallback(false, errorCode.getMessage(), false);
                }
            }
        });
    }

    /////////////////////////
    /////// 信息管理相关 /////////
    // 只调用后台接口修改信息
    public void modifyUserInfo4TV(final ReqParamUser paramUser, final OnSimpleCallback<String> callback) {

        // Sends paramUser as given, without taking the token from mUser, so the caller must fill
        // it in; mUser and the stored user are not updated.
        RCHttpUtils.modifyUserInfo(paramUser, new YLCallbackHandler() {
            @Override
            public void onFailure(int statusCode, int errorCode, String msg) {
                if (callback != null) {
                    callback.onCallback(false, msg, null);
                }
            }

            @Override
            public void onSuccess(JSONObject body) {
                if (callback != null) {
                    callback.onCallback(true, null, "ok");
                }
            }
        });
    }

    public void modifyUserInfo(final ReqParamUser paramUser, final OnSimpleCallback<String> callback) {
        // Sets the current token on the request. After the server accepts it, only the fields the
        // request held are copied into mUser and saved, so absent fields keep their old values.
        paramUser.setToken(mUser.getToken());
        RCHttpUtils.modifyUserInfo(paramUser, new YLCallbackHandler() {
            @Override
            public void onFailure(int statusCode, int errorCode, String msg) {
                if (callback != null) {
                    callback.onCallback(false, msg, null);
                }
            }

            @Override
            public void onSuccess(JSONObject body) {
                // 保存
                if (paramUser.hasNickNameKey()) {
                    mUser.setNickName(paramUser.getNickName());
                }
                if (paramUser.hasHomeAddressKey()) {
                    mUser.setHomeAddress(paramUser.getHomeAddress());
                }
                if (paramUser.hasUserSexKey()) {
                    mUser.setUserSex(paramUser.getUserSex());
                }
                if (paramUser.hasPicKey()) {
                    mUser.setPic(paramUser.getPic());
                }

                if (paramUser.hasYddNumberKey()) {
                    mUser.setYddNumber(paramUser.getYddNumber());
                }

                saveUserInfo();
                if (callback != null) {
                    callback.onCallback(true, null, "ok");
                }
            }
        });
    }

    /**
     * Loads up to 20 local text messages from sendTime in the FRONT direction into
     * messageCallback. First it gives that callback a hook to fetch the same page from the server,
     * and a lookup of stored upload records for the current user. Only RC:TxtMsg is requested
     * because every chat item here travels as a TextMessage.
     */
    public void obtainHistoryMessages(final boolean isGroup, final String targetId, final long sendTime, final HistoryMsgLocalRemoteCallbackInMobile messageCallback) {
        //设置
        messageCallback.setInvokeRemoteHistoryMessages(new HistoryMsgLocalRemoteCallbackInMobile.InvokeRemoteHistoryMessages() {
            @Override
            public boolean invokeRemoteMsg() {
                Conversation.ConversationType conversationType = isGroup ? Conversation.ConversationType.GROUP
                        : Conversation.ConversationType.PRIVATE;
                // The remote fetch uses the same time and count of 20; its last flag is false here
                // but true in the other remote history methods.
                RemoteHistoryMsgOption remoteHistoryMsgOption = new RemoteHistoryMsgOption(sendTime, 20, 0, false);
                RongIMClient.getInstance().getRemoteHistoryMessages(conversationType, targetId, remoteHistoryMsgOption, messageCallback);
                return true;
            }

            @Override
            public YBUploadInfo queryYBUploadInfo(String key) {
                return RIMDatabase.getYBUploader().queryYBUploadInfo(mUser.getUid(), key);
            }
        });

        ArrayList<String> types = new ArrayList<>();
        types.add("RC:TxtMsg");

        Conversation.ConversationType conversationType = isGroup ? Conversation.ConversationType.GROUP
                : Conversation.ConversationType.PRIVATE;

        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, types, sendTime, 20, RongCommonDefine.GetMessageDirection.FRONT, messageCallback);

    }

    public void obtainRemoteHistoryMessages(boolean isGroup, String targetId, long sendTime, RemoteCallback remoteCallback) {
        if (isGroup) {
            obtainGroupRemoteHistoryMessages(targetId, sendTime, remoteCallback);
        } else {
            obtainPrivateRemoteHistoryMessages(targetId, sendTime, remoteCallback);
        }

    }

    public void obtainGroupRemoteHistoryMessages(String groupId, long sendTime, RemoteCallback remoteCallback) {
        // Unlike obtainHistoryMessages, the callback goes straight to the SDK with no extra hooks.
        RemoteHistoryMsgOption remoteHistoryMsgOption = new RemoteHistoryMsgOption(sendTime, 20, 0, true);
        RongIMClient.getInstance().getRemoteHistoryMessages(Conversation.ConversationType.GROUP, groupId, remoteHistoryMsgOption, remoteCallback);
    }

    public void obtainPrivateRemoteHistoryMessages(String targetId, long sendTime, RemoteCallback remoteCallback) {
        RemoteHistoryMsgOption remoteHistoryMsgOption = new RemoteHistoryMsgOption(sendTime, 20, 0, true);
        RongIMClient.getInstance().getRemoteHistoryMessages(Conversation.ConversationType.PRIVATE, targetId, remoteHistoryMsgOption, remoteCallback);
    }

    /**
     * Takes the 20 newest private messages; the hook lets the callback look up stored upload
     * records by key for the current user.
     */
    public void getSingleLatestMessages(String targetId, RIMCallback messageCallback) {
        Log.d("RCManager", "getSingleLatestMessages targetId:" + targetId);
        messageCallback.setOnExtraQueryListener(new RIMCallback.OnExtraQueryListener() {
            @Override
            public YBUploadInfo queryYBUploadInfo(String key) {
                return RIMDatabase.getYBUploader().queryYBUploadInfo(mUser.getUid(), key);
            }
        });
        RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, targetId, 20, messageCallback);
    }

    ///////////////////////////
    ///////// 好友相关 ////////

    public void deleteFriend(String delUserAccount, final OnSimpleCallback<Boolean> callback) {

        // Removes only the server-side relation; FRIEND_HASH_MAP, the name cache and the database
        // are not touched here.
        RCHttpUtils.deleteFriend(mUser.getToken(), delUserAccount, new YLCallbackHandler() {
            @Override
            public void onFailure(int statusCode, int errorCode, String msg) {
                if (callback != null) {
                    callback.onCallback(false, msg, false);
                }
            }

            @Override
            public void onSuccess(JSONObject body) {
                if (callback != null) {
                    callback.onCallback(true, null, true);
                }
            }
        });

    }


    public void getGroupLatestMessages(String targetId, RIMCallback messageCallback) {
        // Group version of getSingleLatestMessages, with the same count of 20.
        Log.d("RCManager", "getGroupLatestMessages targetId:" + targetId);
        messageCallback.setOnExtraQueryListener(new RIMCallback.OnExtraQueryListener() {
            @Override
            public YBUploadInfo queryYBUploadInfo(String key) {
                return RIMDatabase.getYBUploader().queryYBUploadInfo(mUser.getUid(), key);
            }
        });
        RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.GROUP, targetId, 20, messageCallback);

    }


    ///////////////////////////
    //////// 群组相关接口 ////////

    public void createGroup(String groupName, final String[] userAccounts, String pic, final OnSimpleCallback<String> callback) {
        // Success carries the fixed string success; the new group reaches GROUP_HASH_MAP only
        // through a later group fetch.
        RCHttpUtils.createGroup(mUser.getToken(), groupName, userAccounts, pic, new YLCallbackHandler() {
            @Override
            public void onFailure(int statusCode, int errorCode, String msg) {
                if (callback != null) {
                    callback.onCallback(false, msg, null);
                }
            }

            @Override
            public void onSuccess(JSONObject body) {
                if (callback != null) {
                    callback.onCallback(true, null, "success");
                }
            }
        });

    }

    public void obtainGroupsByMobile(final OnSimpleCallback<ArrayList<YLGroup>> callback) {
        // The account type string, 0 here and 1 in obtainGroupsByYunBang, is the only difference
        // and is passed to the backend as is.
        obtainGroups(mUser.getToken(), "0", callback);
    }

    public void obtainGroupsByYunBang(final OnSimpleCallback<ArrayList<YLGroup>> callback) {
        obtainGroups(mUser.getToken(), "1", callback);
    }

    /**
     * Reads only the database and fills neither the group cache nor the member cache.
     */
    public ArrayList<YLGroup> queryGroupsFromLocalDB() {
        return RIMDatabase.getGroupHelper().queryGroups(mUser.getUid());
    }

    /**
     * On success changeJson2Group fills the caches and writes each group to the database in the
     * background. On failure the stored groups are loaded and cached instead, and the callback
     * gets false with the reason but still receives that list, so callers can show the stored
     * data.
     */
    private void obtainGroups(String token, String accountType, final OnSimpleCallback<ArrayList<YLGroup>> callback) {
        RCHttpUtils.obtainGroups(token, accountType, new YLCallbackHandler() {
            @Override
            public void onFailure(int statusCode, int errorCode, String msg) {
                // 接口失败时回退到本地数据库
                ArrayList<YLGroup> ylGroups = RIMDatabase.getGroupHelper().queryGroups(mUser.getUid());
                Log.d("RCManager", "从本地数据库获取groups size:" + ylGroups.size());
                for (YLGroup ylGroup : ylGroups) {
                    GROUP_HASH_MAP.put(ylGroup.getGroupId(), ylGroup);
                    for (YLMember member : ylGroup.getYLMembers()) {
                        putUserInfo2GroupMap(ylGroup.getGroupId()
                                , member.getUserId(), member.getMemberPic()
                                , member.getName(), member.getGroupNickName());

                    }
                }
                if (callback != null) {
                    callback.onCallback(false, msg, ylGroups);
                }
            }

            @Override
            public void onSuccess(JSONObject body) {
                // An absent groups array yields an empty success list, since changeJson2Group adds
                // nothing for null.
                JSONArray array = body.optJSONArray("groups");
                ArrayList<YLGroup> ylGroups = new ArrayList<>();
                changeJson2Group(array, ylGroups);
                if (callback != null) {
                    callback.onCallback(true, null, ylGroups);
                }
            }

        });
    }

    /**
     * Same success handling and database fallback as obtainGroups, through a different backend
     * request.
     */
    public void obtainGroupsExceptSmartScreen(final OnSimpleCallback<ArrayList<YLGroup>> callback) {
        RCHttpUtils.obtainGroupsExceptSmartScreen(mUser.getToken(), new YLCallbackHandler() {
            @Override
            public void onFailure(int statusCode, int errorCode, String msg) {
                ArrayList<YLGroup> ylGroups = RIMDatabase.getGroupHelper().queryGroups(mUser.getUid());
                Log.d("RCManager", "从本地数据库获取groups size:" + ylGroups.size());
                for (YLGroup ylGroup : ylGroups) {
                    GROUP_HASH_MAP.put(ylGroup.getGroupId(), ylGroup);
                    for (YLMember member : ylGroup.getYLMembers()) {
                        putUserInfo2GroupMap(ylGroup.getGroupId()
                                , member.getUserId(), member.getMemberPic()
                                , member.getName(), member.getGroupNickName());

                    }
                }
                if (callback != null) {
                    callback.onCallback(false, msg, ylGroups);
                }
            }

            @Override
            public void onSuccess(JSONObject body) {
                JSONArray array = body.optJSONArray("groups");
                ArrayList<YLGroup> ylGroups = new ArrayList<>();
                changeJson2Group(array, ylGroups);
                if (callback != null) {
                    callback.onCallback(true, null, ylGroups);
                }

            }

        });
    }

    /**
     * Builds the group from groupinfo without caching it; a reply lacking that object reports
     * false with a null reason and null data.
     */
    public void obtainGroupInfo(String groupId, final OnSimpleCallback<YLGroup> callback) {
        RCHttpUtils.obtainGroupInfo(mUser.getToken(), groupId, new YLCallbackHandler() {
            @Override
            public void onFailure(int statusCode, int errorCode, String msg) {

                if (callback != null) {
                    callback.onCallback(false, msg, null);
                }
            }

            @Override
            public void onSuccess(JSONObject body) {
                JSONObject groupInfo = body.optJSONObject("groupinfo");
                if (callback != null) {
                    if (groupInfo != null) {
                        callback.onCallback(true, null, new YLGroup(groupInfo));
                    } else {
                        callback.onCallback(false, null, null);
                    }
                }
            }
        });
    }

    public void queryMemberWhetherInGroup(String groupId, final OnSimpleCallback<Boolean> callback) {

        RCHttpUtils.queryMemberWhetherInGroup(mUser.getToken(), groupId, new YLCallbackHandler() {
            @Override
            public void onFailure(int statusCode, int errorCode, String msg) {
                if (callback != null) {
                    callback.onCallback(false, msg, null);
                }
            }

            @Override
            public void onSuccess(JSONObject body) {
                // Only a result of 1 gives true; any other value, including an absent key read as
                // 0, gives false.
                boolean result = body.optInt("result") == 1;

                if (callback != null) {
                    callback.onCallback(true, null, result);
                }
            }
        });
    }

    public void updateGroupInfo(String groupId, String name, String pic, final OnSimpleCallback<String> callback) {
        // Success carries success; GROUP_HASH_MAP keeps the old name and picture until the next
        // group fetch.
        RCHttpUtils.updateGroupInfo(mUser.getToken(), groupId, name, pic, new YLCallbackHandler() {

            @Override
            public void onFailure(int statusCode, int errorCode, String msg) {
                if (callback != null) {
                    callback.onCallback(false, msg, null);
                }
            }

            @Override
            public void onSuccess(JSONObject body) {
                if (callback != null) {
                    callback.onCallback(true, null, "success");
                }
            }
        });

    }
    
    public void modifyMemberNickNameInGroup(String groupId,String gNickName,final OnSimpleCallback<String> callback) {
        // Sends only the group id and nickname with the token; FRIEND_IN_GROUP_INFO_MAP is not
        // updated here.
        RCHttpUtils.modifyMemberNickNameInGroup(mUser.getToken(), groupId, gNickName, new YLCallbackHandler() {

            @Override
            public void onFailure(int statusCode, int errorCode, String msg) {
                if (callback != null) {
                    callback.onCallback(false, msg, null);
                }
            }

            @Override
            public void onSuccess(JSONObject body) {
                if (callback != null) {
                    callback.onCallback(true, null, "success");
                }
            }
        });

    }


    ///////////////////////////
    //////// 会话相关接口 ////////

    public void clearUnreadStatus(YLConversation ylConversation, final OnSimpleCallback<Boolean> callback) {
        // Friend conversations clear PRIVATE unread state, all others GROUP.
        if (ylConversation.isFriend()) {
            clearUnreadStatus4Single(ylConversation.getTargetId(), callback);
        } else {
            clearUnreadStatus4Group(ylConversation.getTargetId(), callback);
        }

    }

    public void clearUnreadStatus4Group(String groupId, final OnSimpleCallback<Boolean> callback) {
        clearUnreadStatus(Conversation.ConversationType.GROUP, groupId, callback);
    }

    public void clearUnreadStatus4Single(String targetId, final OnSimpleCallback<Boolean> callback) {
        clearUnreadStatus(Conversation.ConversationType.PRIVATE, targetId, callback);
    }

    private void clearUnreadStatus(Conversation.ConversationType type, String targetId, final OnSimpleCallback<Boolean> callback) {

        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (callback != null) {
                    callback.onCallback(true, null, aBoolean);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onCallback(false, errorCode.getMessage(), false);
                }
            }
        });
    }


    /**
     * Starts three independent requests and passes each result to callback.handleData with the
     * other two arguments null: the conversation list, the groups from obtainGroupsByMobile and
     * the friends from obtainFriends. Results arrive in any order, and group and friend failures
     * still pass their database lists, so the receiver must merge the partial calls.
     */
    public void obtainConversations(final RIMConversationCallback callback) {

        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                TestLog.printConversations(conversations);
                if (callback != null) {
                    callback.handleData(conversations == null ? new ArrayList<Conversation>() : conversations, null, null);
                }

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.w("RCManager", "onError " + errorCode);
                if (callback != null) {
                    callback.onCallback(false, errorCode.getMessage(), null);
                }
            }
        }, Conversation.ConversationType.GROUP, Conversation.ConversationType.PRIVATE);

        obtainGroupsByMobile(new OnSimpleCallback<ArrayList<YLGroup>>() {
            @Override
            public void onCallback(boolean isSuccess, String error, ArrayList<YLGroup> data) {
                if (callback != null) {
                    callback.handleData(null, data, null);
                }
            }
        });

        obtainFriends(FriendType.NONE, new OnSimpleCallback<ArrayList<Friend>>() {
            @Override
            public void onCallback(boolean isSuccess, String error, ArrayList<Friend> data) {
                if (callback != null) {
                    callback.handleData(null, null, data);
                }
            }
        });

    }

    /**
     * Same three-way pattern, with getComposeGroups for the groups. That call has no database
     * fallback, so on failure handleData receives null groups.
     */
    public void obtainConversations2(final RIMConversationCallback2 callback) {

        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                TestLog.printConversations(conversations);
                callback.handleData(conversations == null ? new ArrayList<Conversation>() : conversations, null, null);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.w("RCManager", "onError " + errorCode);
                callback.onCallback(false, errorCode.getMessage(), null);
            }
        }, Conversation.ConversationType.GROUP, Conversation.ConversationType.PRIVATE);

        getComposeGroups(new OnSimpleCallback<YLGroupSets>() {
            @Override
            public void onCallback(boolean isSuccess, String error, YLGroupSets data) {
                callback.handleData(null, data, null);
            }
        });

        obtainFriends(FriendType.NONE, new OnSimpleCallback<ArrayList<Friend>>() {
            @Override
            public void onCallback(boolean isSuccess, String error, ArrayList<Friend> data) {
                callback.handleData(null, null, data);
            }
        });

    }

	// 获取会话
	public void obtainConversations4FollowPublic(final RIMConversationCallback callback) {
		// An empty friend list is delivered first and synchronously, then group conversations and
		// followed public groups as each request ends; a public-group failure passes null groups.
		if (null != callback) callback.handleData(null, null, new ArrayList<>());

		RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
			@Override
			public void onSuccess(List<Conversation> conversations) {
				TestLog.printConversations(conversations);
				if (null != callback)
					callback.handleData(null == conversations ? new ArrayList<Conversation>() : conversations, null, null);
			}
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				Log.w("RCManager", "onError " + errorCode);
				if (null != callback) callback.onCallback(false, errorCode.getMessage(), null);
			}
		}, Conversation.ConversationType.GROUP);

		obtainPublicGroups4Follow(new OnSimpleCallback<ArrayList<YLGroup>>() {
			@Override
			public void onCallback(boolean success, String reason, ArrayList<YLGroup> data) {
				if (null != callback) callback.handleData(null, data, null);
			}
		});
	}

	// 获取网络公共会话和本地会话
	public void obtainPublicGroupConversations(final RIMPublicConversationCallback callback){
		// Conversations and categories arrive in separate calls; a category failure goes to
		// onCallback, unlike the group fetches in the conversation methods above.
		RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
			@Override
			public void onSuccess(List<Conversation> conversations) {
				if (null != callback) {
					callback.handleData(null == conversations ? new ArrayList<Conversation>() : conversations, null);
				}
			}
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				if (null != callback) {
					callback.onCallback(false, errorCode.getMessage(), null);
				}
			}
		}, Conversation.ConversationType.GROUP);

		//获取 公共会话列表
		getCategories(new OnSimpleCallback<ArrayList<Category>>() {
			@Override
			public void onCallback(boolean success, String reason, ArrayList<Category> data) {
				if (null == callback) return;
				if (success){
					callback.handleData(null, data);
				}else {
					callback.onCallback(false, reason, null);
				}
			}
		});
	}

    // 获取私聊和群聊的未读数
    public void getUnreadCount(final OnSimpleCallback<Integer> callback) {
        // Counts unread messages across private and group conversations together; on error the
        // data is 0 rather than null.
        RongIMClient.getInstance().getUnreadCount(new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP},
                new RongIMClient.ResultCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer integer) {
                        if (null != callback) callback.onCallback(true, null, integer);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if (null != callback) callback.onCallback(false, errorCode.getMessage(), 0);
                    }
                });
    }

	public void addFriend(String friendNum, int friendType, final OnSimpleCallback<Friend> callback) {
        // Builds the Friend from friendinfo but adds it to neither FRIEND_HASH_MAP nor the name
        // cache.
        RCHttpUtils.addFriend(mUser.getToken(), friendNum, friendType, new YLCallbackHandler() {
			@Override
			public void onFailure(int statusCode, int errorCode, String reason) {
                if (null != callback) callback.onCallback(false, reason, null);
			}

			@Override
			public void onSuccess(JSONObject response) {
                if (null != callback) {
                    JSONObject object = response.optJSONObject("friendinfo");
                    Friend friend = new Friend(object);
                    callback.onCallback(true, null, friend);
                }
			}
		});
	}

	// 获取最新好友列表
	public void obtainFriends(String token, int friendType, final OnSimpleCallback<ArrayList<Friend>> callback) {
		// An empty token falls back to the current user's token. On success each friend is put in
		// both maps and saved to the database by its own pool task. On failure the stored friends
		// are cached the same way and handed over with false and the reason.
		RCHttpUtils.obtainFriends(TextUtils.isEmpty(token) ? mUser.getToken() : token, friendType, new YLCallbackHandler() {
			@Override
			public void onFailure(int statusCode, int errorCode, String reason) {
				// 从本地 db 初始化 friend 表
				ArrayList<Friend> friends = RIMDatabase.getFriendHelper().queryFriends(mUser.getUid());
				Log.d("RCManager", "从本地数据库获取friends size:" + friends.size());
				for (Friend friend : friends) {
					putUserInfo(friend);
					FRIEND_HASH_MAP.put(friend.getUserId(), friend);
				}

                if (null != callback) callback.onCallback(false, reason, friends);
			}

			@Override
			public void onSuccess(JSONObject response) {
				JSONArray array = response.optJSONArray("friends");
				ArrayList<Friend> friends = new ArrayList<>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					final Friend friend = new Friend(obj);
					FRIEND_HASH_MAP.put(friend.getUserId(), friend);
					friends.add(friend);
					putUserInfo(friend);
					FixThreadPoolExecutors.execute(new Runnable() {
						@Override
						public void run() {
							RIMDatabase.getFriendHelper().insertOrUpdateFriend(mUser.getUid(), friend);
						}
					});
				}

                if (null != callback) callback.onCallback(true, null, friends);
			}
		});
	}

	public void obtainFriends(int friendType, final OnSimpleCallback<ArrayList<Friend>> callback) {
		obtainFriends(mUser.getToken(), friendType, callback);
	}

    /**
     * The relationship number travels as the callback's reason string, not its data: relationship
     * 2 arrives as the string 2 with success true.
     */
    public void getFriendInfo(String userId, final OnSimpleCallback<Friend> callback) {
        RCHttpUtils.getFriendInfo(mUser.getToken(), userId, new YLCallbackHandler() {
            @Override
            public void onFailure(int statusCode, int errorCode, String reason) {
                if (null != callback) callback.onCallback(false, reason, null);
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (null != callback) {
                    int relationship = response.optInt("relationship");
                    JSONObject object = response.optJSONObject("friends");
                    callback.onCallback(true, ""+relationship, new Friend(object));
                }
            }
        });
    }

    public void modifyFriendInfo(ReqParamFriend friend, final OnSimpleCallback<String> callback) {
        // The friend caches keep the old remark until obtainFriends runs again.
        friend.setToken(mUser.getToken());
		RCHttpUtils.modifyFriendInfo(friend, new YLCallbackHandler() {
			@Override
			public void onFailure(int statusCode, int errorCode, String reason) {
				if (null != callback) callback.onCallback(false, reason, null);
			}

			@Override
			public void onSuccess(JSONObject response) {
				if (null != callback) callback.onCallback(true, null, null);
			}
		});
	}

	/**
	 * Takes an explicit token, so it works before mUser exists.
	 */
	public void getUserInfo4TV(String token, String userNum, int friendType, final OnSimpleCallback<Friend> callback) {
		RCHttpUtils.getUserInfo(token, userNum, friendType, new YLCallbackHandler() {
			@Override
			public void onFailure(int statusCode, int errorCode, String reason) {
				if (null != callback) callback.onCallback(false, reason, null);
			}

			@Override
			public void onSuccess(JSONObject response) {
				if (null != callback) {
					JSONObject object = response.optJSONObject("friends");
					callback.onCallback(true, null, new Friend(object));
				}
			}
		});
	}

	public void getUserInfo(String userNum, int friendType, final OnSimpleCallback<Friend> callback) {
		RCHttpUtils.getUserInfo(mUser.getToken(), userNum, friendType, new YLCallbackHandler() {
			@Override
			public void onFailure(int statusCode, int errorCode, String reason) {
				if (null != callback) callback.onCallback(false, reason, null);
			}

			@Override
			public void onSuccess(JSONObject response) {
				if (null != callback) {
					JSONObject object = response.optJSONObject("friends");
					callback.onCallback(true, null, new Friend(object));
				}
			}
		});
	}

	/**
	 * Fills the GMemberResult from the reply, adds each member from groups and refreshes that
	 * member's group-cache entry, keyed by the groupId the caller passed rather than anything in
	 * the reply.
	 */
	public void getGroupMembers(final String groupId, final OnSimpleCallback<GMemberResult> callback) {
		RCHttpUtils.getGroupMembers(mUser.getToken(), groupId, new YLCallbackHandler() {
			@Override
			public void onFailure(int statusCode, int errorCode, String reason) {
				if (null != callback) callback.onCallback(false, reason, null);
			}

			@Override
			public void onSuccess(JSONObject response) {
				GMemberResult result = new GMemberResult(response);
				JSONArray array = response.optJSONArray("groups");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					final GMember member = new GMember(obj);
					result.data.add(member);
					putUserInfo2GroupMap(groupId, member.getUserId(), member.getPic(), member.getNickName(), member.getGroupNickName());
				}
				if (null != callback) callback.onCallback(true, null, result);
			}
		});
	}

	public void addMember2Group(String groupNum, String[] memberAccounts, int addType, final OnSimpleCallback<String> callback) {
		RCHttpUtils.addMember2Group(mUser.getToken(), groupNum, memberAccounts, addType, new YLCallbackHandler() {
			@Override
			public void onFailure(int statusCode, int errorCode, String reason) {
				if (null != callback) callback.onCallback(false, reason, null);
			}

			@Override
			public void onSuccess(JSONObject response) {
				if (null != callback) callback.onCallback(true, null, "ok");
			}
		});
	}

	public void deleteMemberFromGroup(String groupNum, String[] memberAccounts, boolean isTV, final OnSimpleCallback<Boolean> callback) {
		RCHttpUtils.deleteMemberFromGroup(mUser.getToken(), groupNum, memberAccounts, isTV, new YLCallbackHandler() {
			@Override
			public void onFailure(int statusCode, int errorCode, String reason) {
				if (null != callback) callback.onCallback(false, reason, null);
			}

			@Override
			public void onSuccess(JSONObject response) {
				if (null != callback) callback.onCallback(true, null, true);
			}
		});
	}

	public void deleteGroup(String groupId, boolean isTV, final OnSimpleCallback<String> callback) {
		// GROUP_HASH_MAP and the database keep the group after a successful delete.
		RCHttpUtils.deleteGroup(mUser.getToken(), groupId, isTV, new YLCallbackHandler() {
			@Override
			public void onFailure(int statusCode, int errorCode, String reason) {
				if (null != callback) callback.onCallback(false, reason, null);
			}

			@Override
			public void onSuccess(JSONObject response) {
				if (null != callback) callback.onCallback(true, null, "ok");
			}
		});
	}

	// 添加一个好友邀请,
	public void addInvite(String inviteId, String invitMsg, final OnSimpleCallback<String> callback) {
		RCHttpUtils.addInvite(mUser.getToken(), inviteId, invitMsg, new YLCallbackHandler() {
			@Override
			public void onFailure(int statusCode, int errorCode, String reason) {
				if (null != callback) callback.onCallback(false, reason, null);
			}

			@Override
			public void onSuccess(JSONObject response) {
				if (null != callback) callback.onCallback(true, null, "ok");
			}
		});
	}

	/**
	 * Uses the token argument instead of mUser, so it can be called without a loaded user.
	 */
	public void dpAddInvitePhone(String token, String dpArchives, String inviteMsg, final OnSimpleCallback<String> callback) {
		RCHttpUtils.dpAddInvitePhone(token, dpArchives, inviteMsg, new YLCallbackHandler() {
			@Override
			public void onFailure(int statusCode, int errorCode, String reason) {
				if (null != callback) callback.onCallback(false, reason, null);
			}

			@Override
			public void onSuccess(JSONObject response) {
				if (null != callback) callback.onCallback(true, null, "ok");
			}
		});
	}

	// 手机号添加好友接口
	public void addInvitePhone(String inviteAccount, String invitMsg, String phoneName, final OnSimpleCallback<String> callback) {
		RCHttpUtils.addInvitePhone(mUser.getToken(), inviteAccount, invitMsg, phoneName, new YLCallbackHandler() {
			@Override
			public void onFailure(int statusCode, int errorCode, String reason) {
				if (null != callback) callback.onCallback(false, reason, null);
			}

			@Override
			public void onSuccess(JSONObject response) {
				if (null != callback) callback.onCallback(true, null, "ok");
			}
		});
	}

	// 获取我的邀请列表:
	public void getInvites(int inviteType, final OnSimpleCallback<ArrayList<InviteInfo>> callback) {
		// A reply without invites counts as failure with a fixed no-data reason rather than an
		// empty success list.
		RCHttpUtils.getInvites(mUser.getToken(), inviteType, new YLCallbackHandler() {
			@Override
			public void onFailure(int statusCode, int errorCode, String reason) {
				if (null != callback) callback.onCallback(false, reason, null);
			}

			@Override
			public void onSuccess(JSONObject response) {
				ArrayList<InviteInfo> inviteInfos = new ArrayList<>();
				JSONArray array = response.optJSONArray("invites");
				if (null == array) {
					if (null != callback) callback.onCallback(false, "无数据", null);
					return;
				}
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					InviteInfo inviteInfo = new InviteInfo(obj);
					inviteInfos.add(inviteInfo);
				}
				if (null != callback) callback.onCallback(true, null, inviteInfos);
			}
		});
	}

	public void dealInvite(int id, int statue, final OnSimpleCallback<String> callback) {
		RCHttpUtils.dealInvite(mUser.getToken(), id, statue, new YLCallbackHandler() {
			@Override
			public void onFailure(int statusCode, int errorCode, String reason) {
				if (null != callback) callback.onCallback(false, reason, null);
			}

			@Override
			public void onSuccess(JSONObject response) {
				if (null != callback) callback.onCallback(true, null, "ok");
			}
		});
	}

	public void obtainIsFriend(String userId, final OnSimpleCallback<Boolean> callback) {
		RCHttpUtils.obtainIsFriend(mUser.getToken(), userId, new YLCallbackHandler() {
			@Override
			public void onFailure(int statusCode, int errorCode, String reason) {
				if (null != callback) callback.onCallback(false, reason, false);
			}

			@Override
			public void onSuccess(JSONObject response) {
				if (null != callback) callback.onCallback(true, null, response.optInt("result") == 1);
			}
		});
	}

	// 验证动态码:
	public void checkCode(String account, int method, String code, final OnSimpleCallback<Boolean> callback) {
		// Needs no token, so it works before login.
		RCHttpUtils.checkCode(account, method, code, new YLCallbackHandler() {
			@Override
			public void onFailure(int statusCode, int errorCode, String reason) {
				if (null != callback) callback.onCallback(false, reason, false);
			}

			@Override
			public void onSuccess(JSONObject response) {
				if (null != callback) callback.onCallback(true, null, true);
			}
		});
	}

	public void resetPwd(String pwd, final OnSimpleCallback<Boolean> callback) {
		RCHttpUtils.resetPwd(mUser.getToken(), pwd, new YLCallbackHandler() {
			@Override
			public void onFailure(int statusCode, int errorCode, String reason) {
				if (null != callback) callback.onCallback(false, reason, false);
			}

			@Override
			public void onSuccess(JSONObject response) {
				if (null != callback) callback.onCallback(true, null, true);
			}
		});
	}

	// 更新订咚号
	public void updateDingDongNumber(String ddNumber, final OnSimpleCallback<Boolean> callback) {
		RCHttpUtils.updateDingDongNumber(mUser.getToken(), ddNumber, new YLCallbackHandler() {
			@Override
			public void onFailure(int statusCode, int errorCode, String reason) {
				if (null != callback) callback.onCallback(false, reason, false);
			}

			@Override
			public void onSuccess(JSONObject response) {
				if (null != callback) callback.onCallback(true, null, true);
			}
		});
	}

	// 检查订咚号
	public void checkDingDongNumber(String ddNumber, final OnSimpleCallback<Boolean> callback) {
		RCHttpUtils.checkDingDongNumber(mUser.getToken(), ddNumber, new YLCallbackHandler() {
			@Override
			public void onFailure(int statusCode, int errorCode, String reason) {
				if (null != callback) callback.onCallback(false, reason, false);
			}

			@Override
			public void onSuccess(JSONObject response) {
				// A result of 1 becomes true; the success flag only says that the request itself
				// went through.
				if (null != callback) callback.onCallback(true, null, response.optInt("result") == 1);
			}
		});
	}

	// 检查密码.
	public void checkPassword(String pwd, final OnSimpleCallback<Boolean> callback) {
		RCHttpUtils.checkPassword(mUser.getToken(), pwd, new YLCallbackHandler() {
			@Override
			public void onFailure(int statusCode, int errorCode, String reason) {
				if (null != callback) callback.onCallback(false, reason, false);
			}

			@Override
			public void onSuccess(JSONObject response) {
				if (null != callback) callback.onCallback(true, null, response.optInt("result") == 1);
			}
		});
	}

	public void bindPhone(String newPhone, final OnSimpleCallback<Boolean> callback) {
		RCHttpUtils.bingPhone(mUser.getToken(), newPhone, new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (callback != null) {
					callback.onCallback(true, null, true);
				}
			}

			@Override
			public void onFailure(int httpStatus, int stateCode, String error) {
				if (callback != null) {
					callback.onCallback(false, error, false);
				}
			}
		});
	}

	/**
	 * A reply without recharges is reported as a parse failure; entries become Recharges in reply
	 * order.
	 */
	public void obtainVipRecharge(final OnSimpleCallback<ArrayList<Recharges>> callback) {
		RCHttpUtils.obtainVipRecharge(mUser.getToken(), new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				JSONArray jsonArray = jsonObject.optJSONArray("recharges");
				if (jsonArray == null) {
					if (callback != null) {
						callback.onCallback(false, "解析失败", null);
					}
					return;
				}
				ArrayList<Recharges> list = new ArrayList<>();
				for (int i = 0; i < jsonArray.length(); i++) {
					Recharges recharges = new Recharges(jsonArray.optJSONObject(i));
					list.add(recharges);
				}
				if (callback != null) {
					callback.onCallback(true, null, list);
				}
			}

			@Override
			public void onFailure(int httpStatus, int stateCode, String error) {
				if (callback != null) {
					callback.onCallback(false, error, null);
				}
			}
		});
	}

	/**
	 * Replaces mUser with a new User built from datas and saves it, so a reference obtained
	 * earlier from getUser does not see later updates; the IM connection is left alone.
	 */
	public void refreshMyInfo(final OnSimpleCallback<Boolean> callback) {
		RCHttpUtils.refreshMyInfo(mUser.getToken(), new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				JSONObject dataObj = jsonObject.optJSONObject("datas");
				User user = new User(dataObj);
				mUser = user;
				saveUserInfo();
				if (callback != null) {
					callback.onCallback(true, "ok", true);
				}
			}

			@Override
			public void onFailure(int httpStatus, int stateCode, String error) {
				if (callback != null) {
					callback.onCallback(false, error, false);
				}
			}
		});
	}

	/**
	 * Identifies the user by macAddressId instead of a token, then replaces and saves mUser as
	 * refreshMyInfo does.
	 */
	public void refreshUserInfo(String macAddressId, final OnSimpleCallback<Boolean> callback) {
		RCHttpUtils.refreshUserInfo(macAddressId, new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				JSONObject dataObj = jsonObject.optJSONObject("datas");
				User user = new User(dataObj);
				mUser = user;
				saveUserInfo();

				if (callback != null) {
					callback.onCallback(true, "ok", true);
				}
			}

			@Override
			public void onFailure(int httpStatus, int stateCode, String error) {
				if (callback != null) {
					callback.onCallback(false, error, false);
				}
			}
		});

	}

	/**
	 * Refreshes the user by device id, then reconnects the IM client with the new IM token. A
	 * connect error, or a database open error while a callback is set, leads to login4Default: the
	 * local session is dropped and login is retried through loginByYunBang with the same id. The
	 * callback method called shows which path finished.
	 */
	public void refreshUserInfoThenLoginRIM(final String macAddressId,
	                                        final OnRefreshUserInfo4LoginRIMCallback loginCallback) {
		RCHttpUtils.refreshUserInfo(macAddressId, new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				JSONObject dataObj = jsonObject.optJSONObject("datas");
				User user = new User(dataObj);
				mUser = user;
				saveUserInfo();

				// Ends any existing IM session before connecting with the refreshed token.
				RongIMClient.getInstance().logout();
				RongIMClient.connect(mUser.getRCToken(), 10, new RongIMClient.ConnectCallback() {
					@Override
					public void onSuccess(String s) {
						Log.i("RCManager", "onSuccess userId:" + s);
						isRimConnected = true;
						if (loginCallback != null) {
							loginCallback.onRefreshRIMSuccess();
						}
					}

					@Override
					public void onError(RongIMClient.ConnectionErrorCode connectionErrorCode) {
						Log.w("RCManager", "onError " + connectionErrorCode.name());
						login4Default();
					}

					@Override
					public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {
						Log.d("RCManager", "onDatabaseOpened " + databaseOpenStatus.name());
						if (databaseOpenStatus == RongIMClient.DatabaseOpenStatus.DATABASE_OPEN_ERROR) {
							if (loginCallback != null) {
								login4Default();
							}
						}
					}
				});
			}

			@Override
			public void onFailure(int httpStatus, int stateCode, String error) {
				if (loginCallback != null) {
					loginCallback.onRefreshFailure(httpStatus, stateCode, error);
				}
			}

			// Resets local state as a successful logout does, but without the backend call, then
			// logs in again by device id; the result goes to the default-login callbacks.
			// isRimConnected is left as it was.
			private void login4Default() {
				RongIMClient.getInstance().logout();
				clearUserInfoCache();
				FRIEND_BASE_INFO_MAP.clear();
				FRIEND_IN_GROUP_INFO_MAP.clear();
				GROUP_HASH_MAP.clear();
				mUser = null;
				loginByYunBang(macAddressId, new OnLoginCallback() {
					@Override
					public void onSuccess() {
						//登录成功，可以做一些界面逻辑工作
						if (loginCallback != null) {
							loginCallback.onDefaultLoginSuccess();
						}
					}

					@Override
					public void onFailure(int httpStatus, int stateCode, String error) {
						if (loginCallback != null) {
							loginCallback.onDefaultLoginFailure(httpStatus, stateCode, error);
						}
					}
				});
			}
		});
	}

	public void unbindPhone(final OnSimpleCallback<Boolean> callback) {
		RCHttpUtils.unbindPhone(mUser.getToken(), new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (callback != null) {
					callback.onCallback(true, "", true);
				}
			}

			@Override
			public void onFailure(int httpStatus, int stateCode, String error) {
				if (callback != null) {
					callback.onCallback(false, error, false);
				}
			}
		});
	}

	public void setGroupOrder(String cateId, String groupOrder, final OnSimpleCallback<Boolean> callback) {
		RCHttpUtils.setGroupOrder(mUser.getToken(), cateId, groupOrder, new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (callback != null) {
					callback.onCallback(true, "", true);
				}
			}

			@Override
			public void onFailure(int httpStatus, int stateCode, String error) {
				if (callback != null) {
					callback.onCallback(false, error, false);
				}
			}
		});
	}

	/**
	 * Unlike the other logins it only returns the User: mUser, the stored user and the IM
	 * connection stay unchanged, leaving the next step to the caller.
	 */
	public void login4TV(String serverIp, String clientId, String macAddressId,
	                     final OnSimpleCallback<User> callback) {
		RCHttpUtils.login4TV(serverIp, clientId, macAddressId, new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (callback != null) {
					JSONObject dataObj = jsonObject.optJSONObject("datas");
					User user = new User(dataObj);
					callback.onCallback(true, null, user);
				}
			}


			@Override
			public void onFailure(int httpStatus, int stateCode, String error) {
				if (callback != null) {
					callback.onCallback(false, error, null);
				}
			}
		});
	}

	/**
	 * A failure with code 301 is reported as success carrying StateMsg(301, error text), so
	 * callers treat it like a state from a normal reply; other failures pass the error. Example: a
	 * 301 reply with message x gives success true, state 301 and msg x.
	 */
	public void checkState(final OnSimpleCallback<StateMsg> callback) {
		RCHttpUtils.checkState(mUser.getToken(), new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (callback != null) {
					int state = jsonObject.optInt("state");
					String msg = jsonObject.optString("msg");
					callback.onCallback(true, null, new StateMsg(state, msg));
				}
			}

			@Override
			public void onFailure(int httpStatus, int stateCode, String error) {
				if (callback == null) {
					return;
				}
				if (stateCode == 301) {
					callback.onCallback(true, null, new StateMsg(301, error));
				} else {
					callback.onCallback(false, error, null);
				}
			}
		});
	}

	/**
	 * MediaPlayInfo is built from the whole reply object.
	 */
	public void getMediaInfo(String groupId, String messageId, long messageType, final OnSimpleCallback<MediaPlayInfo> callback) {
		RCHttpUtils.getMediaPlayInfo(mUser.getToken(), groupId, messageId, messageType, new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				MediaPlayInfo playInfo = new MediaPlayInfo(jsonObject);
				if (callback != null) {
					callback.onCallback(true, null, playInfo);
				}
			}

			@Override
			public void onFailure(int httpStatus, int stateCode, String error) {
				if (callback != null) {
					callback.onCallback(false, error, null);
				}
			}
		});
	}

	public void saveMediaPosition(String groupId, String messageId, long postion, final OnSimpleCallback<Boolean> callback) {
		RCHttpUtils.saveMediaPosition(mUser.getToken(), groupId, messageId, postion, new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (callback != null) {
					callback.onCallback(true, null, true);
				}
			}

			@Override
			public void onFailure(int httpStatus, int stateCode, String error) {
				if (callback != null) {
					callback.onCallback(false, error, null);
				}
			}
		});
	}

	public void saveGroupPicture(String group_id, String group_pic, String des, final OnSimpleCallback<Boolean> callback) {
		RCHttpUtils.saveGroupPicture(mUser.getToken(), group_id, group_pic, des, new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (callback != null) {
					callback.onCallback(true, null, true);
				}
			}

			@Override
			public void onFailure(int httpStatus, int stateCode, String error) {
				if (callback != null) {
					callback.onCallback(false, error, null);
				}
			}
		});
	}

	/**
	 * These four return the reply string directly and block until it arrives.
	 */
	public String saveDeleteMsgLog(String[] messageUId) {
		return RCHttpUtils.saveDeleteMsgLog(mUser.getToken(), messageUId);
	}

	public String getDeleteMsgLog(int page, int limit) {
		return RCHttpUtils.getDeleteMsgLog(mUser.getToken(), page, limit);
	}

	public String saveGroupClean(String targetId) {
		return RCHttpUtils.saveGroupClean(mUser.getToken(), targetId);
	}

	public String getGroupClean() {
		return RCHttpUtils.getGroupClean(mUser.getToken());
	}

	/**
	 * Each category's groups go into GROUP_HASH_MAP and their members into the group-member cache
	 * before the list is returned; nothing is written to the database. An absent cates array gives
	 * an empty success list.
	 */
	public void getCategories(final OnSimpleCallback<ArrayList<Category>> callback) {
		RCHttpUtils.getCategories(mUser.getToken(), new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				ArrayList<Category> list = new ArrayList<>();
				JSONArray jsonArray = jsonObject.optJSONArray("cates");
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.optJSONObject(i);
					Category category = new Category(json);
					for (YLGroup group : category.getGroups()) {
						for (YLMember member : group.getYLMembers()) {
							String groupId = group.getGroupId();
							String userId = member.getUserId();
							String userName = member.getName();
							String userIconUri = member.getMemberPic();
							String groupNickName = member.getGroupNickName();
							putUserInfo2GroupMap(groupId, userId, userIconUri, userName, groupNickName);
						}
						GROUP_HASH_MAP.put(group.getGroupId(), group);
					}
					list.add(category);
				}
				if (callback != null) {
					callback.onCallback(true, null, list);
				}
			}

			@Override
			public void onFailure(int httpStatus, int stateCode, String error) {
				if (callback != null) {
					callback.onCallback(false, error, null);
				}
			}
		});
	}

	/**
	 * Success carries null data.
	 */
	public void focusOperation(String groupId, boolean isFocus, final OnSimpleCallback<Boolean> callback) {
		RCHttpUtils.focusOperation(mUser.getToken(), groupId, isFocus, new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (callback != null) {
					callback.onCallback(true, null, null);
				}
			}

			@Override
			public void onFailure(int httpStatus, int stateCode, String error) {
				if (callback != null) {
					callback.onCallback(false, error, null);
				}
			}
		});
	}

	/**
	 * Passes the caller's handler straight to RCHttpUtils, so parsing the reply is left to the
	 * caller.
	 */
	public void getVideoRoomId(String videoId, YLCallbackHandler callback) {
		RCHttpUtils.getVideoRoomId(mUser.getToken(), videoId, callback);
	}

	/**
	 * usersInfo entries become Friend objects without touching the friend caches.
	 */
	public void getCallUserInfo(final String[] userIds, final OnSimpleCallback<ArrayList<Friend>> callback) {
		RCHttpUtils.getCallUserInfo(mUser.getToken(), userIds, new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				JSONArray jsonArray = jsonObject.optJSONArray("usersInfo");
				ArrayList<Friend> friends = new ArrayList<>();
				for (int i = 0; i < jsonArray.length(); i++) {
					Friend friend = new Friend(jsonArray.optJSONObject(i));
					friends.add(friend);
				}
				if (callback != null) {
					callback.onCallback(true, "", friends);
				}
			}

			@Override
			public void onFailure(int httpStatus, int stateCode, String errorTip) {
				if (callback != null) {
					callback.onCallback(false, errorTip, null);
				}
			}
		});
	}

	/**
	 * isMeetingOwner 1 maps to true; absent numbers read as 0 and absent strings as empty.
	 */
	public void joinMeeting(String groupId, final OnSimpleCallback<JoinResult> callback) {
		RCHttpUtils.joinMeeting(mUser.getToken(), groupId, new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				String meetingId = jsonObject.optString("meetingId");
				String roomId = jsonObject.optString("roomId");
				int isMeetingOwner = jsonObject.optInt("isMeetingOwner");
				int uid = jsonObject.optInt("uid");
				JoinResult meeting = new JoinResult(roomId, meetingId, isMeetingOwner == 1, uid);
				if (callback != null) {
					callback.onCallback(true, "", meeting);
				}
			}

			@Override
			public void onFailure(int statusCode, int errorCode, String errorTip) {
				if (callback != null) {
					callback.onCallback(false, errorTip, null);
				}
			}
		});
	}

	/**
	 * Reads the statue key as an int, 0 when it is absent.
	 */
	public void checkMeetingState(String meetingId, final OnSimpleCallback<Integer> callback) {
		RCHttpUtils.checkMeetingState(mUser.getToken(), meetingId, new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				int state = jsonObject.optInt("statue");
				if (callback != null) {
					callback.onCallback(true, null, state);
				}
			}

			@Override
			public void onFailure(int httpStatus, int stateCode, String error) {
				if (callback != null) {
					callback.onCallback(false, error, null);
				}
			}
		});
	}

	/**
	 * Accept, reject and exit all wrap the whole reply in a MeetingState.
	 */
	public void acceptInvite(String meetingId, final OnSimpleCallback<MeetingState> callback) {
		RCHttpUtils.acceptMeetingInvite(mUser.getToken(), meetingId, new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {

				if (callback != null) {
					callback.onCallback(true, null, new MeetingState(jsonObject));
				}
			}

			@Override
			public void onFailure(int httpStatus, int stateCode, String error) {
				if (callback != null) {
					callback.onCallback(false, error, null);
				}
			}
		});
	}

	public void rejectInvite(String meetingId, final OnSimpleCallback<MeetingState> callback) {
		RCHttpUtils.rejectMeetingInvite(mUser.getToken(), meetingId, new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {

				if (callback != null) {
					callback.onCallback(true, null, new MeetingState(jsonObject));
				}
			}

			@Override
			public void onFailure(int httpStatus, int stateCode, String error) {
				if (callback != null) {
					callback.onCallback(false, error, null);
				}
			}
		});
	}

	public void exitMeetingRoom(String meetingId, final OnSimpleCallback<MeetingState> callback) {
		RCHttpUtils.exitMeeting(mUser.getToken(), meetingId, new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {

				if (callback != null) {
					callback.onCallback(true, null, new MeetingState(jsonObject));
				}
			}

			@Override
			public void onFailure(int httpStatus, int stateCode, String error) {
				if (callback != null) {
					callback.onCallback(false, error, null);
				}
			}
		});
	}

	public void getMeetingMembers(String meetingId, final OnSimpleCallback<ArrayList<MeetingMember>> callback) {
		RCHttpUtils.getMeetingMembers(mUser.getToken(), meetingId, new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				ArrayList<MeetingMember> members = new ArrayList<>();
				JSONArray jsonArray = jsonObject.optJSONArray("members");
				for (int i = 0; i < jsonArray.length(); i++) {
					members.add(new MeetingMember(jsonArray.optJSONObject(i)));
				}
				if (callback != null) {
					callback.onCallback(true, "", members);
				}
			}

			@Override
			public void onFailure(int statusCode, int errorCode, String errorTip) {
				if (callback != null) {
					callback.onCallback(false, errorTip, null);
				}
			}
		});
	}

    //获取会议成员信息
    public void getMeetingMemberInfo(String meetingId, final String[] userIds, final OnSimpleCallback<ArrayList<MeetingMember>> callback) {
        // RCHttpUtils takes userIds before meetingId, the reverse of this method's parameters.
        RCHttpUtils.getMeetingMemberInfo(mUser.getToken(), userIds, meetingId, new YLCallbackHandler() {
            @Override
            public void onFailure(int statusCode, int errorCode, String errorStr) {
                if (callback!=null) {
                    callback.onCallback(false, errorStr, null);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                ArrayList<MeetingMember> list = new ArrayList<>();

                JSONArray members = response.optJSONArray("members");
                int len = members.length();
                for (int i=0; i<len; i++) {
                    list.add(new MeetingMember(members.optJSONObject(i)));
                }

                if (callback!=null) {
                    callback.onCallback(true, "", list);
                }
            }
        });
    }

    /**
     * meetingInviteCount reads as 0 when it is absent.
     */
    public void getMeetingInviteCount(String meetingId, final OnSimpleCallback<Integer> callback) {
        RCHttpUtils.getMeetingInviteCount(mUser.getToken(), meetingId, new YLCallbackHandler() {
            @Override
            public void onFailure(int statusCode, int errorCode, String errorStr) {
                if (callback!=null) {
                    callback.onCallback(false, errorStr, null);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                int count = response.optInt("meetingInviteCount");
                if (callback!=null) {
                    callback.onCallback(true, null, count);
                }
            }
        });
    }

    /**
     * 获取推荐添加好友列表
     * */
    public void obtainPushFriends(String offset, final OnSimpleCallback<ArrayList<Stranger>> callback) {
        // A reply without usersInfo gives an empty success list.
        RCHttpUtils.obtainPushFriends(mUser.getToken(), offset, new YLCallbackHandler() {
            @Override
            public void onFailure(int state_code, int err_code, String err_message) {
                if (callback!=null) {
                    callback.onCallback(false, err_message, null);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONArray jsonArray = response.optJSONArray("usersInfo");
                ArrayList<Stranger> list = new ArrayList<>();
                for (int i=0; jsonArray!=null && i<jsonArray.length(); i++) {
                    list.add(new Stranger(jsonArray.optJSONObject(i)));
                }
                if (callback!=null) {
                    callback.onCallback(true, null, list);
                }
            }
        });
    }

    public void sendAddPushFriends(ArrayList<String> userIds, String remark, final OnSimpleCallback<Boolean> callback) {
        // Converts the list to an array; an empty list still sends a request.
        RCHttpUtils.sendAddPushFriends(mUser.getToken(), userIds.toArray(new String[]{}), remark, new YLCallbackHandler() {
            @Override
            public void onFailure(int state_code, int err_code, String err_message) {
                if (callback!=null) {
                    callback.onCallback(false, err_message, false);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (callback!=null) {
                    callback.onCallback(true, null, true);
                }
            }
        });
    }

    public void closeMeeting(String meetingId, final OnSimpleCallback<Boolean> callback) {
        RCHttpUtils.closeMeeting(mUser.getToken(), meetingId, new YLCallbackHandler() {
            @Override
            public void onFailure(int state_code, int err_code, String err_message) {
                if (callback!=null) {
                    callback.onCallback(false, err_message, false);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (callback!=null) {
                    callback.onCallback(true, null, true);
                }
            }
        });
    }

    public void queryMemberCountNotFriend(String groupId, final OnSimpleCallback<Integer> callback) {
        RCHttpUtils.queryMemberCountNotFriend(mUser.getToken(), groupId, new YLCallbackHandler() {
            @Override
            public void onFailure(int state_code, int err_code, String err_message) {
                if (callback!=null) {
                    callback.onCallback(false, err_message, null);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (callback!=null) {
                    callback.onCallback(true, null, response.optInt("count"));
                }
            }
        });
    }

    /**
     * Same parsing as obtainPushFriends, paged by index instead of offset.
     */
    public void pushFriends4DaPing (String pageIndex, final OnSimpleCallback<ArrayList<Stranger>> callback) {
        RCHttpUtils.pushFriends4DaPing(mUser.getToken(), pageIndex, new YLCallbackHandler() {
            @Override
            public void onFailure(int state_code, int err_code, String err_message) {
                if (callback!=null) {
                    callback.onCallback(false, err_message, null);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONArray jsonArray = response.optJSONArray("usersInfo");
                ArrayList<Stranger> list = new ArrayList<>();
                for (int i=0; jsonArray!=null && i<jsonArray.length(); i++) {
                    list.add(new Stranger(jsonArray.optJSONObject(i)));
                }
                if (callback!=null) {
                    callback.onCallback(true, null, list);
                }
            }
        });
    }

    public void getVendorInfo(String groupId, final OnSimpleCallback<VendorInfo> callback) {
        RCHttpUtils.getVendorInfo(mUser.getToken(), groupId, new YLCallbackHandler() {
            @Override
            public void onFailure(int state_code, int err_code, String err_message) {
                if (callback!=null) {
                    callback.onCallback(false, err_message, null);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                // VendorInfo is built from vendorInfo whether or not that object is present.
                VendorInfo vendorInfo = new VendorInfo(response.optJSONObject("vendorInfo"));
                if (callback!=null) {
                    callback.onCallback(true, null, vendorInfo);
                }
            }
        });
    }

    /**
     * Groups parsed here are not cached or stored, unlike those that pass through
     * changeJson2Group.
     */
    public void obtainPublicGroups4Follow(final OnSimpleCallback<ArrayList<YLGroup>> callback) {
        RCHttpUtils.obtainPublicGroups4Follow(mUser.getToken(), new YLCallbackHandler() {
            @Override
            public void onFailure(int state_code, int err_code, String err_message) {
                if (callback!=null) {
                    callback.onCallback(false, err_message, null);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONArray jsonArray = response.optJSONArray("groups");
                ArrayList<YLGroup> list = new ArrayList<>();
                for (int i=0; i<jsonArray.length(); i++) {
                    YLGroup group = new YLGroup(jsonArray.optJSONObject(i));
                    list.add(group);
                }
                if (callback!=null) {
                    callback.onCallback(true, null, list);
                }
            }
        });
    }

    /**
     * Returns the phone field from the reply, an empty string when it is absent.
     */
    public void loginBroadcast(String macAddress, int loginType, final OnSimpleCallback<String> callback) {
        RCHttpUtils.loginBroadcast(mUser.getToken(), macAddress, loginType, new YLCallbackHandler() {
            @Override
            public void onFailure(int state_code, int err_code, String err_message) {
                if (callback!=null) {
                    callback.onCallback(false, err_message, null);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                String phone = response.optString("phone");
                if (callback!=null) {
                    callback.onCallback(true, null, phone);
                }
            }
        });
    }

    /**
     * Uses LoginCallbackHandler, so a successful check replaces mUser and connects the IM client
     * like a normal login.
     */
    public void checkLoginBroadcast(String macAddress, OnLoginCallback loginCallback) {
        RCHttpUtils.checkLoginBroadcast(macAddress, new LoginCallbackHandler(loginCallback));
    }

    /**
     * Another login route through LoginCallbackHandler, keyed by account and customer id.
     */
    public void loginYunbang(String accountYunbang, int yunbangCustomerId, OnLoginCallback loginCallback) {
        RCHttpUtils.loginYunbang(accountYunbang, yunbangCustomerId, new LoginCallbackHandler(loginCallback));
    }

    public void getFriendStatistics(final OnSimpleCallback<ArrayList<Statistics>> callback) {
        RCHttpUtils.getFriendStatistics(mUser.getToken(), new YLCallbackHandler() {
            @Override
            public void onFailure(int state_code, int err_code, String err_message) {
                if (callback!=null) {
                    callback.onCallback(false, err_message, null);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                ArrayList<Statistics> list = new ArrayList<>();

                JSONArray jsonArray = response.optJSONArray("statistics");
                for (int i=0; i<jsonArray.length(); i++) {
                    Statistics statistics = new Statistics(jsonArray.optJSONObject(i));
                    list.add(statistics);
                }

                if (callback!=null) {
                    callback.onCallback(true, null, list);
                }
            }
        });
    }

    public void getYunbangFriends(int customerid, final OnSimpleCallback<Yunbang> callback) {
        RCHttpUtils.getYunbangFriends(mUser.getToken(), customerid, new YLCallbackHandler() {
            @Override
            public void onFailure(int state_code, int err_code, String err_message) {
                if (callback!=null) {
                    callback.onCallback(false, err_message, null);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                Yunbang yunbang = new Yunbang(response.optJSONObject("manager_yunbang"));
                if (callback!=null) {
                    callback.onCallback(true, null, yunbang);
                }
            }
        });
    }

    /**
     * OnSimpleCallback2 carries the server error code; on success the code is 0 and the server's
     * msg text is passed along.
     */
    public void bindYunbangAdmin(String bindedToken, int customId, final OnSimpleCallback2<Boolean> callback) {
        RCHttpUtils.bindYunbangAdmin(mUser.getToken(), bindedToken, customId, new YLCallbackHandler() {
            @Override
            public void onFailure(int state_code, int err_code, String err_message) {
                if (callback!=null) {
                    callback.onCallback(false, err_code, err_message, false);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (callback!=null) {
                    callback.onCallback(true, 0, response.optString("msg"), true);
                }
            }
        });
    }

    public void changeYunBangAdmin(int customId, final OnSimpleCallback2<Boolean> callback) {
        RCHttpUtils.changeYunBangAdmin(mUser.getToken(), customId, new YLCallbackHandler() {
            @Override
            public void onFailure(int state_code, int err_code, String err_message) {
                if (callback!=null) {
                    callback.onCallback(false, err_code, err_message, false);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (callback!=null) {
                    callback.onCallback(true, 0, response.optString("msg"), true);
                }
            }
        });
    }

    public void responseChangeBindYunbang(String userId, boolean agree, int customerId, final OnSimpleCallback2<Boolean> callback) {
        // agree is sent as 1 or 0.
        RCHttpUtils.responseChangeBindYunbang(mUser.getToken(), userId, agree ? 1 : 0, customerId, new YLCallbackHandler() {
            @Override
            public void onFailure(int state_code, int err_code, String err_message) {
                if (callback!=null) {
                    callback.onCallback(false, err_code, err_message, false);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (callback!=null) {
                    callback.onCallback(true, 0, response.optString("msg"), true);
                }
            }
        });
    }

    /**
     * Needs no token, so it works before login.
     */
    public void getYunBangs(int companyId, final OnSimpleCallback<YBCompany> callback) {
        RCHttpUtils.getYunBangs(companyId, new YLCallbackHandler() {
            @Override
            public void onFailure(int state_code, int err_code, String err_message) {
                if (callback!=null) {
                    callback.onCallback(false, err_message, null);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                YBCompany ybCompany = new YBCompany(response);
                if (callback!=null) {
                    callback.onCallback(true, null, ybCompany);
                }
            }
        });
    }

    /**
     * Success passes no message text, unlike the bind methods.
     */
    public void addMemberByPublic(int groupId, ArrayList<String> userIds, int optype, final OnSimpleCallback2<Boolean> callback) {
        RCHttpUtils.addMemberByPublic(mUser.getToken(), groupId, userIds.toArray(new String[]{}), optype, new YLCallbackHandler() {
            @Override
            public void onFailure(int state_code, int err_code, String err_message) {
                if (callback!=null) {
                    callback.onCallback(false, err_code, err_message, null);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (callback!=null) {
                    callback.onCallback(true, 0, null, true);
                }
            }
        });
    }

    public void checkAddMemberByPublicStatus(int inviteMsgId, final OnSimpleCallback<InviteMsgInfo> callback) {
        RCHttpUtils.checkAddMemberByPublicStatus(mUser.getToken(), inviteMsgId, new YLCallbackHandler() {
            @Override
            public void onFailure(int state_code, int err_code, String err_message) {
                if (callback!=null) {
                    callback.onCallback(false, err_message, null);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (callback!=null) {
                    callback.onCallback(true, null, new InviteMsgInfo(response));
                }
            }
        });
    }

    public void confirmAddMemberByPublic(String fromUserId, int groupId, List<String> userIds, int opType, int inviteMsgId, final OnSimpleCallback2<Boolean> callback) {
        RCHttpUtils.confirmAddMemberByPublic(mUser.getToken(), fromUserId, groupId, userIds.toArray(new String[]{}), opType, inviteMsgId, new YLCallbackHandler() {
            @Override
            public void onFailure(int state_code, int err_code, String err_message) {
                if (callback!=null) {
                    callback.onCallback(false, err_code, err_message, null);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (callback!=null) {
                    callback.onCallback(true, 0, null, true);
                }
            }
        });
    }

    public void orderGroup(final ArrayList<String> groups, final OnSimpleCallback<Boolean> callback) {
        RCHttpUtils.orderGroup(mUser.getToken(), groups.toArray(new String[0]), new YLCallbackHandler() {
            @Override
            public void onFailure(int state_code, int err_code, String err_message) {
                if (callback!=null) {
                    callback.onCallback(false, err_message, null);
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                if (callback!=null) {
                    callback.onCallback(true, null, true);
                }
            }
        });
    }

    public void getConversationContainSmartDevice(final RIMConversationCallback callback) {
        // The callback is fed in up to three separate calls: this synchronous one with an empty
        // friend list, then the conversation list and the smart-device groups as each request
        // finishes. The two async results can arrive in either order. Each call fills one argument
        // and leaves the others null, so the receiver must merge them.
        if (callback!=null) {
            callback.handleData(null, null, new ArrayList<Friend>());
        }
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (callback!=null) {
                    callback.handleData(conversations==null ? new ArrayList<Conversation>() : conversations, null, null);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                Log.w("RCManager", "onError " + e);
                if (callback!=null) {
                    callback.onCallback(false, e.getMessage(), null);
                }
            }
        }, Conversation.ConversationType.GROUP);

        getGroupsContainSmartDevice(new OnSimpleCallback<ArrayList<YLGroup>>() {
            @Override
            public void onCallback(boolean isSuccess, String errorStr, ArrayList<YLGroup> data) {
                if (callback!=null) {
                    callback.handleData(null, data, null);
                }
            }
        });
    }

    /**
     * Same cache-and-database fallback as obtainGroups, through the smart-device group request.
     */
    public void getGroupsContainSmartDevice(final OnSimpleCallback<ArrayList<YLGroup>> callback) {
        RCHttpUtils.getGroupsContainSmartDevice(mUser.getToken(), new YLCallbackHandler() {
            @Override
            public void onFailure(int state_code, int err_code, String err_message) {
                // 请求失败时退回到本地数据库中的群组
                ArrayList<YLGroup> groups = RIMDatabase.getGroupHelper().queryGroups(mUser.getUid());
                Log.d("RCManager", "从本地数据库获取groups size:" + groups.size());
                for (YLGroup g : groups) {
                    GROUP_HASH_MAP.put(g.getGroupId(), g);
                    for (YLMember member : g.getYLMembers()) {
                        putUserInfo2GroupMap(g.getGroupId(), member.getUserId(), member.getMemberPic(), member.getName(), member.getGroupNickName());
                    }
                }

                if (callback!=null) {
                    callback.onCallback(false, err_message, groups);
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                JSONArray jsonArray = result.optJSONArray("groups");
                ArrayList<YLGroup> groups = new ArrayList<>();
                changeJson2Group(jsonArray, groups);

                if (callback!=null) {
                    callback.onCallback(true, null, groups);
                }
            }
        });
    }

    /**
     * Appends each parsed group to the given list, refreshes its member names and GROUP_HASH_MAP
     * entry on the calling thread, and queues one database write per group on the pool. A null
     * array adds nothing, so callers still report success with an empty list.
     */
    private void changeJson2Group(JSONArray jsonArray, ArrayList<YLGroup> groups) {
        if (jsonArray == null) {
            Log.w("RCManager", "changeJson2Group array=null");
            return;
        }

        for (int i=0; i<jsonArray.length(); i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            final YLGroup group = new YLGroup(obj);

            for (YLMember member : group.getYLMembers()) {
                putUserInfo2GroupMap(group.getGroupId(), member.getUserId(), member.getMemberPic(), member.getName(), member.getGroupNickName());
            }
            GROUP_HASH_MAP.put(group.getGroupId(), group);

            groups.add(group);
            FixThreadPoolExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    RIMDatabase.getGroupHelper().insertOrUpdateGroup(mUser.getUid(), group);
                }
            });
        }
    }

    //加入的主题群组与邀请加入的组群
    public void getComposeGroups(final OnSimpleCallback<YLGroupSets> callback) {
        // groups1 fills baseGroup and groups2 smartGroup; both go through changeJson2Group, so
        // they are cached and stored like any other group fetch.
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
        // Reports success as soon as the reply arrives, before the background task has stored
        // anything. That task saves each record under the current user, then passes the ids of all
        // saved records to clearNotExistUploadInfo; an empty array passes an empty id list.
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
                FixThreadPoolExecutors.execute(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<YBUploadInfo> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.optJSONObject(i);
                            YBUploadInfo ybUploadInfo = new YBUploadInfo(json);
                            RIMDatabase.getYBUploader().insertUploadInfo(mUser.getUid(), ybUploadInfo);
                            list.add(ybUploadInfo);
                        }

                        //清理不存在的
                        int[] ids = new int[list.size()];
                        for (int i = 0;i<ids.length;i++) {
                            ids[i] = list.get(i).getId();
                        }
                        RIMDatabase.getYBUploader().clearNotExistUploadInfo(mUser.getUid(),ids);
                    }
                });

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
                // Entries in yunbangs become GMember objects and are not cached.
                JSONArray yunbangs = respDatas.optJSONArray("yunbangs");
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
        // optDouble returns NaN when balance is absent, and that NaN is passed as success data.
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
                    callback.onCallback(true,null,respDatas.optDouble("balance"));
                }
            }
        });
    }

    //获取通讯费用
    public void obtainCommunicationPrice(final OnSimpleCallback<Double> callback) {
        // Same NaN rule as obtainBalance when price is absent.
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
                    callback.onCallback(true,null,respDatas.optDouble("price"));
                }
            }
        });
    }

    //创建者账单的列表
    public void obtainFinanceDetail4create(final OnSimpleCallback<List<MeetingBill>> callback) {
        // An absent data array gives an empty list rather than a failure; the other bill-list
        // methods below follow the same rule.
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
    public void obtainFinanceDetail4join(final OnSimpleCallback<List<MeetingBill>> callback) {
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
    public void getOwnerFinanceDetail(final OnSimpleCallback<List<MeetingBill>> callback) {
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
        // MeetingBillInfo is built even when data is absent.
        RCHttpUtils.getOwnerFinanceDetailInfo(mUser.getToken(),  meetingId, new YLCallbackHandler() {
            @Override
            public void onFailure(int mySelfCode, int serverErrorCode, String errorDesc) {
                if(callback != null) {
                    callback.onCallback(false,errorDesc,null);
                }
            }

            @Override
            public void onSuccess(JSONObject respDatas) {
                JSONObject data = respDatas.optJSONObject("data");
                MeetingBillInfo meetingBillInfo = new MeetingBillInfo(data);

                if(callback != null) {
                    callback.onCallback(true,null,meetingBillInfo);
                }
            }
        });
    }

    //参与者获取会议账单列表
    public void getJoinFinanceDetail(final OnSimpleCallback<List<MeetingBill>> callback) {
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
                JSONObject data = respDatas.optJSONObject("data");
                MeetingBillInfo meetingBillInfo = new MeetingBillInfo(data);

                if(callback != null) {
                    callback.onCallback(true,null,meetingBillInfo);
                }
            }
        });
    }

    /**
     * Shared by every login route. On an HTTP success it replaces and saves mUser before the IM
     * connect, so if the IM step then fails the new user stays in memory and in storage. Connect
     * errors reach onFailure with 200 as the first code and the SDK error's value and name.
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
            JSONObject datas = respDatas.optJSONObject("datas");
            mUser = new User(datas);
            saveUserInfo();

            // Ends any existing IM session first, so the connect uses the new user's token.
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
                        loginCallback.onFailure(200,connectionErrorCode.getValue(),connectionErrorCode.name());
                    }
                }

                @Override
                public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {
                    Log.d("RCManager","onDatabaseOpened "+databaseOpenStatus.name());

                    // A database open error is reported as a failure with code -1 and a fixed
                    // message.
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
