package com.sybeto.rclib;
import android.util.Log;
import com.sybeto.common.http.YLCallbackHandler;
import com.sybeto.rclib.db.RIMDatabase;
import com.sybeto.rclib.http.RCHttpUtils;
import com.sybeto.rclib.http.model.ReqParamUser;
import com.sybeto.rclib.listener.HistoryMsgLocalRemoteCallbackInMobile;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.listener.RIMCallback;
import com.sybeto.rclib.listener.RIMConversationCallback;
import com.sybeto.rclib.listener.RIMConversationCallback2;
import com.sybeto.rclib.listener.RemoteCallback;
import com.sybeto.rclib.model.Friend;
import com.sybeto.rclib.model.User;
import com.sybeto.rclib.model.YBUploadInfo;
import com.sybeto.rclib.model.YLConversation;
import com.sybeto.rclib.model.YLGroup;
import com.sybeto.rclib.model.YLGroupSets;
import com.sybeto.rclib.model.YLMember;

import io.rong.imlib.RongCommonDefine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.RemoteHistoryMsgOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps the RongIMClient calls and the backend HTTP calls behind OnSimpleCallback-style results.
 * Almost every method reads mUser for its token or uid, so mUser must be set before they are used.
 * The callback may be null in most methods; obtainHistoryMessages, the latest-message methods and
 * obtainConversations2 dereference theirs.
 */
public class RCManager {

    /**
     * Keyed by group id; a later put with the same id replaces the earlier group. Only the
     * local-database fallbacks in this file write to it.
     */
    private HashMap<String, YLGroup> GROUP_HASH_MAP = new HashMap<>();

    private User mUser;

    ///////////////////////////
    ////// 清空本地回话和消息（含会话列表展示项）////////

    private void clearLocalMessages(Conversation.ConversationType conversationType, String targetId, final OnSimpleCallback<Boolean> callback) {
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
                    // On error, data is false rather than null, so callers can unbox it safely.
                    callback.onCallback(false, errorCode.getMessage(), false);
                }
            }
        });
    }

    public void clearPrivateConversation(String targetId, OnSimpleCallback<Boolean> callback) {
        // Goes through removeConversation on the private conversation with targetId. The result
        // Boolean from the SDK is passed through on success.
        clearConversation(Conversation.ConversationType.PRIVATE, targetId, callback);
    }

    private void clearConversation(Conversation.ConversationType conversationType, String targetId, final OnSimpleCallback<Boolean> callback) {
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

        // Neither sets a token nor touches mUser. The caller must put any needed token on
        // paramUser, and the local cache stays unchanged.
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

    /**
     * Unlike modifyUserInfo4TV, this stamps the current user's token on the request. On success it
     * also mirrors the changes into mUser.
     */
    public void modifyUserInfo(final ReqParamUser paramUser, final OnSimpleCallback<String> callback) {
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

                // Persists only after the server accepted the change, so the cached user never
                // holds values the server rejected.
                saveUserInfo();
                if (callback != null) {
                    callback.onCallback(true, null, "ok");
                }
            }
        });
    }

    /**
     * Reads local history first and lets messageCallback ask for server history lazily. The
     * invoker is installed before the local query starts, so it is already there if the callback
     * wants to fall back to the server.
     */
    public void obtainHistoryMessages(final boolean isGroup, final String targetId, final long sendTime, final HistoryMsgLocalRemoteCallbackInMobile messageCallback) {
        //设置
        messageCallback.setInvokeRemoteHistoryMessages(new HistoryMsgLocalRemoteCallbackInMobile.InvokeRemoteHistoryMessages() {
            @Override
            public boolean invokeRemoteMsg() {
                Conversation.ConversationType conversationType = isGroup ? Conversation.ConversationType.GROUP
                        : Conversation.ConversationType.PRIVATE;
                // Same page size of 20 and start time as the local query. The last flag is false
                // here but true in the direct remote fetches below.
                RemoteHistoryMsgOption remoteHistoryMsgOption = new RemoteHistoryMsgOption(sendTime, 20, 0, false);
                RongIMClient.getInstance().getRemoteHistoryMessages(conversationType, targetId, remoteHistoryMsgOption, messageCallback);
                // Always reports that the remote request was started. Its result arrives later
                // through messageCallback.
                return true;
            }

            @Override
            public YBUploadInfo queryYBUploadInfo(String key) {
                // mUser is read when the listener fires, not when it is registered, so it uses
                // whichever user is current at that moment.
                return RIMDatabase.getYBUploader().queryYBUploadInfo(mUser.getUid(), key);
            }
        });

        // Only messages of type RC:TxtMsg come back from the local query. Other message types are
        // left out of this page.
        ArrayList<String> types = new ArrayList<>();
        types.add("RC:TxtMsg");

        Conversation.ConversationType conversationType = isGroup ? Conversation.ConversationType.GROUP
                : Conversation.ConversationType.PRIVATE;

        // Reads at most 20 messages, moving FRONT from sendTime.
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
        RemoteHistoryMsgOption remoteHistoryMsgOption = new RemoteHistoryMsgOption(sendTime, 20, 0, true);
        RongIMClient.getInstance().getRemoteHistoryMessages(Conversation.ConversationType.GROUP, groupId, remoteHistoryMsgOption, remoteCallback);
    }

    public void obtainPrivateRemoteHistoryMessages(String targetId, long sendTime, RemoteCallback remoteCallback) {
        RemoteHistoryMsgOption remoteHistoryMsgOption = new RemoteHistoryMsgOption(sendTime, 20, 0, true);
        RongIMClient.getInstance().getRemoteHistoryMessages(Conversation.ConversationType.PRIVATE, targetId, remoteHistoryMsgOption, remoteCallback);
    }

    /**
     * The extra-query listener is registered before the request starts, so it is in place when the
     * messages come back. At most 20 of the newest private messages are returned.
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

        // The result flag mirrors success: true on success, false on failure.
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


    /**
     * The group counterpart of getSingleLatestMessages, also limited to the newest 20.
     */
    public void getGroupLatestMessages(String targetId, RIMCallback messageCallback) {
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
                    // Reports the fixed string "success" rather than anything taken from the
                    // response body, such as a new group id.
                    callback.onCallback(true, null, "success");
                }
            }
        });

    }

    public void obtainGroupsByMobile(final OnSimpleCallback<ArrayList<YLGroup>> callback) {
        // The mobile account type is sent as "0" and the YunBang one as "1". Both share
        // obtainGroups and its fallback.
        obtainGroups(mUser.getToken(), "0", callback);
    }

    public void obtainGroupsByYunBang(final OnSimpleCallback<ArrayList<YLGroup>> callback) {
        obtainGroups(mUser.getToken(), "1", callback);
    }

    public ArrayList<YLGroup> queryGroupsFromLocalDB() {
        ArrayList<YLGroup> ylGroups = RIMDatabase.getGroupHelper().queryGroups(mUser.getUid());
        return ylGroups;
    }

    /**
     * On failure the callback still receives the groups from the local database, with isSuccess
     * false. Callers must use data even when the flag is false. For example, a timeout with 3
     * cached groups yields (false, msg, list of 3).
     */
    private void obtainGroups(String token, String accountType, final OnSimpleCallback<ArrayList<YLGroup>> callback) {
        RCHttpUtils.obtainGroups(token, accountType, new YLCallbackHandler() {
            @Override
            public void onFailure(int statusCode, int errorCode, String msg) {
                // 接口失败时回退到本地数据库
                ArrayList<YLGroup> ylGroups = RIMDatabase.getGroupHelper().queryGroups(mUser.getUid());
                Log.d("RCManager", "从本地数据库获取groups size:" + ylGroups.size());
                for (YLGroup ylGroup : ylGroups) {
                    // The fallback also refreshes the in-memory group map and each member's
                    // picture and names. Later lookups then work while offline.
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
                // A body without "groups" gives a null array here. The success path does not fill
                // GROUP_HASH_MAP itself.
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
     * Same local-database fallback as obtainGroups, including the map refresh, so a failed call
     * still yields cached groups.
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
                // A 2xx reply without "groupinfo" is reported as a failure with a null message.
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
                // Only a result of exactly 1 means the user is a member. A missing field reads as
                // 0, which gives false. On failure data is null, so callers must not unbox it
                // blindly.
                boolean result = body.optInt("result") == 1;

                if (callback != null) {
                    callback.onCallback(true, null, result);
                }
            }
        });
    }

    public void updateGroupInfo(String groupId, String name, String pic, final OnSimpleCallback<String> callback) {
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
        // Anything that is not a friend conversation is cleared as a GROUP conversation.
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
     * Starts three independent requests. Each result reaches handleData alone, with the other two
     * arguments null, in whatever order they finish. The callback must merge them itself.
     */
    public void obtainConversations(final RIMConversationCallback callback) {

        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                TestLog.printConversations(conversations);
                if (callback != null) {
                    // A null list from the SDK becomes an empty list, so handleData never receives
                    // null for the conversations of this call.
                    callback.handleData(conversations == null ? new ArrayList<Conversation>() : conversations, null, null);
                }

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // A conversation-list error goes to onCallback, but the group and friend requests
                // still run and still call handleData.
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
                    // isSuccess is ignored. On a failed request the locally cached groups are
                    // passed on as if current.
                    callback.handleData(null, data, null);
                }
            }
        });

        obtainFriends(-1, new OnSimpleCallback<ArrayList<Friend>>() {
            @Override
            public void onCallback(boolean isSuccess, String error, ArrayList<Friend> data) {
                if (callback != null) {
                    callback.handleData(null, null, data);
                }
            }
        });

    }

    /**
     * Same three-way fan-out as obtainConversations, but callback is used without a null check, so
     * it must not be null. Groups arrive as a YLGroupSets instead of a list.
     */
    public void obtainConversations2(final RIMConversationCallback2 callback) {

        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                TestLog.printConversations(conversations);
                // Called even if the other two requests have not finished, with their slots null.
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

        obtainFriends(-1, new OnSimpleCallback<ArrayList<Friend>>() {
            @Override
            public void onCallback(boolean isSuccess, String error, ArrayList<Friend> data) {
                callback.handleData(null, null, data);
            }
        });

    }
}
