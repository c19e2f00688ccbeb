/*
 * Stores and reads a list of user ids under the "userIds" key of a JSON-backed message extra.
 */
package com.sybeto.rclib.model;

import com.sybeto.common.base.BaseJson;

import org.json.JSONArray;
import org.json.JSONException;

public class MsgExtra extends BaseJson {
	private final String KEY_USER_IDS = "userIds";

	public MsgExtra() {
	}

	public MsgExtra(String json) throws JSONException {
		super(json);
	}

	public void setUserIds(String[] userIds) {
		// A null argument leaves any list that is already stored untouched instead of clearing it.
		if (userIds == null) return;
		JSONArray jAry = new JSONArray();
		for (String userId : userIds) {
			jAry.put(userId);
		}
		put(KEY_USER_IDS, jAry);
	}

	public String[] getUserIds() {
		JSONArray jAry = optJSONArray(KEY_USER_IDS);
		// An absent key gives an empty array rather than null.
		if (jAry == null) return new String[0];
		String[] userId = new String[jAry.length()];
		for (int i = 0; i < userId.length; i++) {
			userId[i] = jAry.optString(i);
		}
		return userId;
	}
}
