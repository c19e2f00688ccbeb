package com.sybeto.rclib;
import android.util.Log;
import com.sybeto.common.http.YLCallbackHandler;
import com.sybeto.rclib.http.RCHttpUtils;
import com.sybeto.rclib.listener.OnLoginCallback;
import com.sybeto.rclib.listener.OnRefreshUserInfo4LoginRIMCallback;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.Category;
import com.sybeto.rclib.model.Friend;
import com.sybeto.rclib.model.MediaPlayInfo;
import com.sybeto.rclib.model.Recharges;
import com.sybeto.rclib.model.StateMsg;
import com.sybeto.rclib.model.User;
import com.sybeto.rclib.model.YLGroup;
import com.sybeto.rclib.model.YLMember;
import com.sybeto.rclib.model.YLUserInfo;
import com.sybeto.rclib.model.meeting.JoinResult;
import com.sybeto.rclib.model.meeting.MeetingState;
import com.sybeto.rclib.voip.model.MeetingMember;
import io.rong.imlib.RongIMClient;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps the RCHttpUtils calls and keeps the logged-in user together with the friend, group-member
 * and group caches. Every call that reads mUser.getToken() needs mUser to be set first.
 */
@SuppressWarnings("all")
public class RCManager {
	/**
	 * Replaced on each successful user refresh and set to null by login4Default. Between that
	 * reset and the end of the fallback login, token-based calls here would dereference null.
	 */
	private User mUser;

	/**
	 * 用于存储基本信息的Friend列表
	 */
	private final HashMap<String, YLUserInfo> FRIEND_BASE_INFO_MAP = new HashMap<>();
	/**
	 * 用于存储在群中的成员信息
	 */
	private final HashMap<String, YLUserInfo> FRIEND_IN_GROUP_INFO_MAP = new HashMap<>();
	/**
	 * 记录是否已经连接RIM
	 */
	private boolean isRimConnected = false;
	/**
	 * 群组缓存
	 * key：GROUP ID
	 * value: Group
	 */
	private HashMap<String, YLGroup> GROUP_HASH_MAP = new HashMap<>();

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

	public void obtainVipRecharge(final OnSimpleCallback<ArrayList<Recharges>> callback) {
		RCHttpUtils.obtainVipRecharge(mUser.getToken(), new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// A missing "recharges" array is reported as a failure with a null list. An empty
				// array is a success with an empty list.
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

	public void refreshMyInfo(final OnSimpleCallback<Boolean> callback) {
		RCHttpUtils.refreshMyInfo(mUser.getToken(), new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				JSONObject dataObj = jsonObject.optJSONObject("datas");
				// mUser is replaced before saveUserInfo runs, and the callback fires only after
				// both. The callback data is always true; the refreshed user is read from mUser.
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

	public void refreshUserInfo(String macAddressId, final OnSimpleCallback<Boolean> callback) {
		RCHttpUtils.refreshUserInfo(macAddressId, new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				JSONObject dataObj = jsonObject.optJSONObject("datas");
				User user = new User(dataObj);
				// Same order as refreshMyInfo: replace mUser, then saveUserInfo, then report. Here
				// the user is looked up by macAddressId instead of the current token.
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

	public void refreshUserInfoThenLoginRIM(final String macAddressId,
	                                        final OnRefreshUserInfo4LoginRIMCallback loginCallback) {
		RCHttpUtils.refreshUserInfo(macAddressId, new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				JSONObject dataObj = jsonObject.optJSONObject("datas");
				User user = new User(dataObj);
				mUser = user;
				saveUserInfo();

				// Ends any existing IM session before connecting as the refreshed user.
				RongIMClient.getInstance().logout();
				// mUser has just been replaced, so the connection uses the refreshed user's RC
				// token. The 10 is passed to the SDK as its connect time limit.
				RongIMClient.connect(mUser.getRCToken(), 10, new RongIMClient.ConnectCallback() {
					@Override
					public void onSuccess(String s) {
						Log.i("RCManager", "onSuccess userId:" + s);
						// Set only on a successful connect. The fallback login does not reset it.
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
						// Only a database open error triggers the fallback here, and only when a
						// callback was given. onError falls back even without a callback.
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

			// Drops the IM session, the user cache, the three in-memory maps and mUser before
			// logging in again. This way nothing from the failed session survives into the new
			// one.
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
					// Success passes "" as the message where most calls here pass null.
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

	public void login4TV(String serverIp, String clientId, String macAddressId,
	                     final OnSimpleCallback<User> callback) {
		RCHttpUtils.login4TV(serverIp, clientId, macAddressId, new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// The user is parsed only when a callback exists. mUser is left untouched, so this
				// login does not change the state the token-based calls use.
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

	public void checkState(final OnSimpleCallback<StateMsg> callback) {
		RCHttpUtils.checkState(mUser.getToken(), new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (callback != null) {
					// optInt gives 0 and optString gives "" when the keys are absent, so a bare
					// success response yields StateMsg(0, "").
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
				// A 301 state code is reported as a success carrying StateMsg(301, error), so the
				// error text becomes the message. Callers must check the state rather than the
				// success flag.
				if (stateCode == 301) {
					callback.onCallback(true, null, new StateMsg(301, error));
				} else {
					callback.onCallback(false, error, null);
				}
			}
		});
	}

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
					// On failure the Boolean result is null, not false, so callers must handle
					// null.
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
					// As with saveMediaPosition, a failure delivers null rather than false.
					callback.onCallback(false, error, null);
				}
			}
		});
	}

	/**
	 * Unlike the other calls, this one and the three below return RCHttpUtils's result directly
	 * and take no callback.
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

	public void getCategories(final OnSimpleCallback<ArrayList<Category>> callback) {
		RCHttpUtils.getCategories(mUser.getToken(), new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				ArrayList<Category> list = new ArrayList<>();
				JSONArray jsonArray = jsonObject.optJSONArray("cates");
				// A missing "cates" array gives a successful empty list rather than a failure.
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.optJSONObject(i);
					Category category = new Category(json);
					// Each member's group info is cached before its group is stored. A group id
					// seen again, in this or a later call, replaces the earlier group.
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

	public void focusOperation(String groupId, boolean isFocus, final OnSimpleCallback<Boolean> callback) {
		RCHttpUtils.focusOperation(mUser.getToken(), groupId, isFocus, new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (callback != null) {
					// Success carries null data, so callers should test only the success flag.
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
	 * The caller's handler goes straight to RCHttpUtils with no null check or parsing here.
	 */
	public void getVideoRoomId(String videoId, YLCallbackHandler callback) {
		RCHttpUtils.getVideoRoomId(mUser.getToken(), videoId, callback);
	}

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

	public void joinMeeting(String groupId, final OnSimpleCallback<JoinResult> callback) {
		RCHttpUtils.joinMeeting(mUser.getToken(), groupId, new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				String meetingId = jsonObject.optString("meetingId");
				String roomId = jsonObject.optString("roomId");
				// Only the value 1 marks the user as meeting owner; 0, a missing key or any other
				// number means not owner.
				int isMeetingOwner = jsonObject.optInt("isMeetingOwner");
				int uid = jsonObject.optInt("uid");
				// Argument order is roomId, then meetingId, which differs from the order the keys
				// are read in.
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

	public void checkMeetingState(String meetingId, final OnSimpleCallback<Integer> callback) {
		RCHttpUtils.checkMeetingState(mUser.getToken(), meetingId, new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// The key is read as "statue". If it is absent, optInt reports state 0 as a
				// success.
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

	public void acceptInvite(String meetingId, final OnSimpleCallback<MeetingState> callback) {
		RCHttpUtils.acceptMeetingInvite(mUser.getToken(), meetingId, new YLCallbackHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {

				if (callback != null) {
					// The whole response object is handed to MeetingState. The reject and exit
					// calls below do the same.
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
}
