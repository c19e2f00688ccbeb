package com.sybeto.rclib;

import android.text.TextUtils;
import android.util.Log;
import com.sybeto.common.http.YLCallbackHandler;
import com.sybeto.rclib.db.RIMDatabase;
import com.sybeto.rclib.http.RCHttpUtils;
import com.sybeto.rclib.http.model.ReqParamFriend;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.listener.RIMConversationCallback;
import com.sybeto.rclib.listener.RIMPublicConversationCallback;
import com.sybeto.rclib.model.Category;
import com.sybeto.rclib.model.Friend;
import com.sybeto.rclib.model.GMember;
import com.sybeto.rclib.model.GMemberResult;
import com.sybeto.rclib.model.InviteInfo;
import com.sybeto.rclib.model.User;
import com.sybeto.rclib.model.YLGroup;
import com.sybeto.rclib.utils.FixThreadPoolExecutors;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps the IM client and the HTTP calls. Most methods send the current user's token and report
 * through OnSimpleCallback, with success, a reason on failure, and the data.
 */
public class RCManager {
    private User mUser;
	private HashMap<String, Friend> FRIEND_HASH_MAP = new HashMap<>();

	// 获取会话
	public void obtainConversations4FollowPublic(final RIMConversationCallback callback) {
		// The callback fills three separate slots through separate handleData calls. This first
		// call hands over an empty third list at once, before either async request below returns.
		// The two later calls fill only their own slot and pass null for the rest, and they may
		// arrive in either order.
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
				// handleData receives data whatever the success flag is, and the reason is
				// dropped.
				if (null != callback) callback.handleData(null, data, null);
			}
		});
	}

	// 获取网络公共会话和本地会话
	public void obtainPublicGroupConversations(final RIMPublicConversationCallback callback){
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
					// On failure only onCallback fires, so the category slot is never filled on
					// that path.
					callback.handleData(null, data);
				}else {
					callback.onCallback(false, reason, null);
				}
			}
		});
	}

    // 获取私聊和群聊的未读数
    public void getUnreadCount(final OnSimpleCallback<Integer> callback) {
        // Only private and group conversations are counted, so other conversation types are left
        // out of the total.
        RongIMClient.getInstance().getUnreadCount(new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP},
                new RongIMClient.ResultCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer integer) {
                        if (null != callback) callback.onCallback(true, null, integer);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // On error the count is 0 rather than null, so callers that unbox the
                        // Integer do not hit a null.
                        if (null != callback) callback.onCallback(false, errorCode.getMessage(), 0);
                    }
                });
    }

	public void addFriend(String friendNum, int friendType, final OnSimpleCallback<Friend> callback) {
        RCHttpUtils.addFriend(mUser.getToken(), friendNum, friendType, new YLCallbackHandler() {
			@Override
			public void onFailure(int statusCode, int errorCode, String reason) {
                if (null != callback) callback.onCallback(false, reason, null);
			}

			@Override
			public void onSuccess(JSONObject response) {
                if (null != callback) {
                    // A Friend is built from "friendinfo" only when a callback is present, so the
                    // response is not parsed otherwise.
                    JSONObject object = response.optJSONObject("friendinfo");
                    Friend friend = new Friend(object);
                    callback.onCallback(true, null, friend);
                }
			}
		});
	}

	// 获取最新好友列表
	public void obtainFriends(String token, int friendType, final OnSimpleCallback<ArrayList<Friend>> callback) {
		// A null or empty token falls back to the current user's token.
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
					// The map is keyed by user id, so a repeated id overwrites the earlier entry.
					// Entries are only added here, never removed, so ids that no longer come back
					// from the server stay in the map.
					FRIEND_HASH_MAP.put(friend.getUserId(), friend);
					friends.add(friend);
					putUserInfo(friend);
					// Each friend is written to the database on the pool, one task per friend. The
					// callback below can run before these writes finish.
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

    public void getFriendInfo(String userId, final OnSimpleCallback<Friend> callback) {
        RCHttpUtils.getFriendInfo(mUser.getToken(), userId, new YLCallbackHandler() {
            @Override
            public void onFailure(int statusCode, int errorCode, String reason) {
                if (null != callback) callback.onCallback(false, reason, null);
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (null != callback) {
                    // On success the relationship value goes back through the reason argument as a
                    // string. A missing field gives "0", because optInt defaults to 0.
                    int relationship = response.optInt("relationship");
                    JSONObject object = response.optJSONObject("friends");
                    callback.onCallback(true, ""+relationship, new Friend(object));
                }
            }
        });
    }

    public void modifyFriendInfo(ReqParamFriend friend, final OnSimpleCallback<String> callback) {
        // The caller's request object is changed in place to carry the current user's token.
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
	 * This uses the token passed in, not the current user's. In every other respect it matches
	 * getUserInfo.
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

	public void getGroupMembers(final String groupId, final OnSimpleCallback<GMemberResult> callback) {
		RCHttpUtils.getGroupMembers(mUser.getToken(), groupId, new YLCallbackHandler() {
			@Override
			public void onFailure(int statusCode, int errorCode, String reason) {
				if (null != callback) callback.onCallback(false, reason, null);
			}

			@Override
			public void onSuccess(JSONObject response) {
				// Parsed members are appended to result.data, which GMemberResult builds from the
				// same response. Each member is also recorded in the group user map under groupId.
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
				// On success the data is always the fixed string "ok". Callers should rely on the
				// flag, not the content.
				if (null != callback) callback.onCallback(true, null, "ok");
			}
		});
	}

	public void deleteMemberFromGroup(String groupNum, String[] memberAccounts, boolean isTV, final OnSimpleCallback<String> callback) {
		RCHttpUtils.deleteMemberFromGroup(mUser.getToken(), groupNum, memberAccounts, isTV, new YLCallbackHandler() {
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

	public void deleteGroup(String groupId, boolean isTV, final OnSimpleCallback<String> callback) {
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
		RCHttpUtils.getInvites(mUser.getToken(), inviteType, new YLCallbackHandler() {
			@Override
			public void onFailure(int statusCode, int errorCode, String reason) {
				if (null != callback) callback.onCallback(false, reason, null);
			}

			@Override
			public void onSuccess(JSONObject response) {
				ArrayList<InviteInfo> inviteInfos = new ArrayList<>();
				JSONArray array = response.optJSONArray("invites");
				// A missing "invites" field is reported as a failure with "无数据". An empty array
				// still counts as success and returns an empty list.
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
				// Failure reports false instead of null, so the Boolean can be unboxed safely.
				if (null != callback) callback.onCallback(false, reason, false);
			}

			@Override
			public void onSuccess(JSONObject response) {
				// Only a "result" of 1 means true. A missing field reads as 0 and gives false.
				if (null != callback) callback.onCallback(true, null, response.optInt("result") == 1);
			}
		});
	}

	// 验证动态码:
	public void checkCode(String account, int method, String code, final OnSimpleCallback<Boolean> callback) {
		// No token is sent, so this works before a user session exists. Success always reports
		// true.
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

}
