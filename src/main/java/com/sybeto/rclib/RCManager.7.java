package com.sybeto.rclib;

import android.util.Log;
import com.sybeto.common.http.YLCallbackHandler;
import com.sybeto.rclib.db.RIMDatabase;
import com.sybeto.rclib.http.RCHttpUtils;
import com.sybeto.rclib.listener.OnLoginCallback;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.listener.OnSimpleCallback2;
import com.sybeto.rclib.listener.RIMConversationCallback;
import com.sybeto.rclib.model.InviteMsgInfo;
import com.sybeto.rclib.model.Statistics;
import com.sybeto.rclib.model.Stranger;
import com.sybeto.rclib.model.User;
import com.sybeto.rclib.model.VendorInfo;
import com.sybeto.rclib.model.YBCompany;
import com.sybeto.rclib.model.YLGroup;
import com.sybeto.rclib.model.YLMember;
import com.sybeto.rclib.model.Yunbang;
import com.sybeto.rclib.utils.FixThreadPoolExecutors;
import com.sybeto.rclib.voip.model.MeetingMember;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each public method wraps one RCHttpUtils request, turns the JSON reply into model objects and
 * reports through the callback. A null callback is accepted everywhere, and the request is still
 * sent.
 */
public class RCManager {

    //获取会议成员信息
    public void getMeetingMemberInfo(String meetingId, final String[] userIds, final OnSimpleCallback<ArrayList<MeetingMember>> callback) {
        // The helper takes userIds before meetingId, the reverse of this method's parameter order.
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
                // optInt yields 0 when the key is absent or not numeric, so a missing count looks
                // like zero invites.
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
                // The null check sits in the loop condition, so a missing "usersInfo" key yields
                // an empty list instead of no list.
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
        // A zero-length array lets toArray allocate one of the right size. userIds must not be
        // null.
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
                    // A missing "count" is reported as 0, not as a failure.
                    callback.onCallback(true, null, response.optInt("count"));
                }
            }
        });
    }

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
                // A missing "usersInfo" key gives an empty list, as in obtainPushFriends.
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
                // optJSONObject gives null when "vendorInfo" is missing, and that null is passed
                // on to the constructor as is.
                VendorInfo vendorInfo = new VendorInfo(response.optJSONObject("vendorInfo"));
                if (callback!=null) {
                    callback.onCallback(true, null, vendorInfo);
                }
            }
        });
    }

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
                // optString yields an empty string when "phone" is absent, so success may carry
                // "".
                String phone = response.optString("phone");
                if (callback!=null) {
                    callback.onCallback(true, null, phone);
                }
            }
        });
    }

    public void checkLoginBroadcast(String macAddress, OnLoginCallback loginCallback) {
        // No token is sent, so this works before mUser is set. The result goes through
        // LoginCallbackHandler instead of a simple callback.
        RCHttpUtils.checkLoginBroadcast(macAddress, new LoginCallbackHandler(loginCallback));
    }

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
                    Statistics group = new Statistics(jsonArray.optJSONObject(i));
                    list.add(group);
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
                    // Success is reported with error code 0 and the server's "msg" text. optString
                    // makes it empty when absent.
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
        // The server expects the choice as 1 for agree and 0 for refuse.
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

    public void getYunBangs(int companyId, final OnSimpleCallback<YBCompany> callback) {
        // No token is sent, and the whole response object, not a sub-object, is handed to
        // YBCompany.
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

    public void addMemberByPublic(int groupId, ArrayList<String> userIds, int optype, final OnSimpleCallback2<Boolean> callback) {
        RCHttpUtils.addMemberByPublic(mUser.getToken(), groupId, userIds.toArray(new String[]{}), optype, new YLCallbackHandler() {
            @Override
            public void onFailure(int state_code, int err_code, String err_message) {
                if (callback!=null) {
                    // Unlike the single-result methods, failure here passes null as data rather
                    // than false.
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

    public void confirmAddMemberByPublic(String fromUserId, int groupId, ArrayList<String> userIds, int opType, int inviteMsgId, final OnSimpleCallback2<Boolean> callback) {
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
        // The array keeps the list's order, which is the order the groups are sent in.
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

    /**
     * In-memory cache of groups by group id, filled from both server responses and the database
     * fallback.
     */
    private HashMap<String, YLGroup> GROUP_HASH_MAP = new HashMap<>();
    /**
     * Every request except the login, check-login and getYunBangs calls reads the token from this
     * field synchronously. It must be set before those methods are called.
     */
    private User mUser;

    public void getConversationContainSmartDevice(final RIMConversationCallback callback) {
        // The callback is fed in up to three separate calls: this synchronous one with an empty
        // group list, then the conversation list and the smart-device groups as each request
        // finishes. The two async results can arrive in either order. Each call fills one argument
        // and leaves the others null, so the receiver must merge them.
        if (callback!=null) {
            callback.handleData(null, null, new ArrayList<YLGroup>());
        }
        // Only group conversations are requested. A null list from the SDK is replaced by an empty
        // one, so handleData never gets a null conversation list on success.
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
                // SDK errors go through onCallback rather than handleData. A failed conversation
                // request still lets the group request below deliver its data.
                if (callback!=null) {
                    callback.onCallback(false, e.getMessage(), null);
                }
            }
        }, Conversation.ConversationType.GROUP);

        // isSuccess is ignored here. On failure getGroupsContainSmartDevice still hands over the
        // groups read from the local database, and those are forwarded the same way as server
        // data.
        getGroupsContainSmartDevice(new OnSimpleCallback<ArrayList<YLGroup>>() {
            @Override
            public void onCallback(boolean isSuccess, String errorStr, ArrayList<YLGroup> data) {
                if (callback!=null) {
                    callback.handleData(null, data, null);
                }
            }
        });
    }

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
     * Appends one YLGroup per array element to groups. It also caches each group and its members
     * in memory and queues a database write for it. A null array only logs and leaves groups
     * untouched, so the caller sees an empty list.
     */
    private void changeJson2Group(JSONArray jsonArray, ArrayList<YLGroup> groups) {
        if (jsonArray == null) {
            Log.w("RCManager", "changeJson2Group array=null");
            return;
        }

        for (int i=0; i<jsonArray.length(); i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            // Declared final so the Runnable below can capture it. Each iteration queues its own
            // write.
            final YLGroup group = new YLGroup(obj);

            for (YLMember member : group.getYLMembers()) {
                putUserInfo2GroupMap(group.getGroupId(), member.getUserId(), member.getMemberPic(), member.getName(), member.getGroupNickName());
            }
            // Keyed by group id, so a group seen again replaces the earlier entry. This includes
            // groups loaded from the database on a failed request.
            GROUP_HASH_MAP.put(group.getGroupId(), group);

            groups.add(group);
            // The database write runs on the pool thread. The callback in
            // getGroupsContainSmartDevice can fire before any group is stored.
            FixThreadPoolExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    // mUser is read when the task runs, not when it was queued.
                    RIMDatabase.getGroupHelper().insertOrUpdateGroup(mUser.getUid(), group);
                }
            });
        }
    }

}
