/*
 * Parses a one-to-one call message from JSON. Its "content_type" value goes to the ExtraInfo
 * constructor as the type, and the caller and callee details go into final fields.
 */
package com.sybeto.rclib.model;

import org.json.JSONObject;

public class SingleCallInfo extends ExtraInfo {
	/**
	 * Named type codes; this class declares them but does not read them itself.
	 */
	public static final int TYPE_CALLING = 22, TYPE_CANCEL_CALL = 23, TYPE_ANSWER_CALL = 24, TYPE_REFUSE_CALL = 25,
			TYPE_EXIT_SINGLE_CALL = 26;
	public final String chatId, userIdFrom, userNameFrom, userPicFrom;
	public final int callType, userTypeFrom, uidFrom, uidCalled;

	public SingleCallInfo(JSONObject json) {
		super(json.optInt("content_type"));
		chatId = json.optString("chatId");
		callType = json.optInt("callType");
		userIdFrom = json.optString("userid");
		userNameFrom = json.optString("userNickname");
		userPicFrom = json.optString("userPic");
		userTypeFrom = json.optInt("userType");
		// uidFrom and uidCalled are ints read with optInt, so an absent id becomes 0.
		uidFrom = json.optInt("uid");
		uidCalled = json.optInt("uid_called");
	}

	@Override
	public String toString() {
		return "SingleCallInfo{" +
				"chatId=" + chatId +
				", callType=" + callType +
				", userIdFrom='" + userIdFrom + '\'' +
				", userNameFrom='" + userNameFrom + '\'' +
				", userPicFrom='" + userPicFrom + '\'' +
				", userTypeFrom=" + userTypeFrom +
				", uidFrom=" + uidFrom +
				", uidCalled=" + uidCalled +
				", type=" + type +
				'}';
	}
}
