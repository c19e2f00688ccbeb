/*
 * Holds a vendor profile that the constructor reads from JSON once and that only getters expose,
 * so an instance does not change after parsing. Missing strings read as empty and a missing
 * hotPoint reads as 0.
 */
package com.sybeto.rclib.model;

import org.json.JSONObject;

public class VendorInfo {
	private String account; // 账号
	private String userName; // 账号昵称
	private String pic; // 头像
	private String desc; // 个性签名
	private int hotPoint; // 服务热度

	public VendorInfo(JSONObject json) {
		account = json.optString("account");
		// The key is camelCase "userName", whereas User reads its name from the lowercase
		// "nickname".
		userName = json.optString("userName");
		pic = json.optString("pic");
		desc = json.optString("desc");
		hotPoint = json.optInt("hotPoint");
	}

	public String getAccount() {
		return account;
	}

	public String getUserName() {
		return userName;
	}

	public String getPic() {
		return pic;
	}

	public String getDesc() {
		return desc;
	}

	public int getHotPoint() {
		return hotPoint;
	}

	@Override
	public String toString() {
		return "VendorInfo{" +
				"account='" + account + '\'' +
				", userName='" + userName + '\'' +
				", pic='" + pic + '\'' +
				", desc='" + desc + '\'' +
				", hotPoint=" + hotPoint +
				'}';
	}
}
