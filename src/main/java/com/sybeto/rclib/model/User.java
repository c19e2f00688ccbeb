/*
 * Represents an account parsed from JSON; toJson writes the same keys back, so a User can be
 * rebuilt from its own output. Fields are private, and only some profile and binding values have
 * setters. getName derives a display name when no nickname is set. The class is Serializable and
 * holds only primitives and strings.
 */
package com.sybeto.rclib.model;

import android.text.TextUtils;

import com.sybeto.common.base.BaseJson;

import java.io.Serializable;

import org.json.JSONObject;

public class User implements Serializable {
	private int id;
	/**
	 * getName reads this as a fallback, so it must be non-null whenever nickName is empty.
	 */
	private String account;
	private String token;
	private int userType;

	private String userId;
	private String rcToken;
	private String ipAddress; //ip地址
	private String homeAddress; //家庭住址
	private String expireTime;
	private int userRole; //用户等级
	private String regTime; //注册时间
	private String yddNumber;
	private String deviceName; //设备名称
	private String bindedPhone; //绑定的手机号码
	private String bindStatus; //绑定状态
	private String bindFirstDate; //首次绑定日期
	private String bindUnbindDate; //解绑日期
	private String bindUpdate; //更改绑定日期
	/**
	 * Both VIP counts are plain ints set independently; nothing here keeps vipShengYu in step with
	 * vipDays or vipExpireTime.
	 */
	private int vipDays; //vip天数
	private int vipShengYu; //vip剩余天数
	private String vipExpireTime; //vip过期时间
	private int managerYunbang;//是否客服 ，0-不是，1-是
	private int haveManager;//是否有客服，0-没有，1-有
	private String customerName; //客服昵称
	private String yunbangCustomerId;
	private double balance;
	private String nickName;
	private String pic;
	private int userSex; //性别，1-男，2-女

	/**
	 * Leaves every field at its default: null for strings and 0 for numbers.
	 */
	public User() {
	}

	/**
	 * Reads each field with an opt accessor, so missing strings become empty, missing integers
	 * become 0 and a missing balance becomes NaN.
	 */
	public User(JSONObject json) {
		id = json.optInt("id");
		account = json.optString("account");
		nickName = json.optString("nickname");
		token = json.optString("token");
		pic = json.optString("pic");
		userType = json.optInt("usertype");
		userId = json.optString("userid");
		// The value under "token_rong" is kept apart from "token" and is returned by getRCToken.
		rcToken = json.optString("token_rong");
		ipAddress = json.optString("ipAddress");
		homeAddress = json.optString("homeAddress");
		expireTime = json.optString("expireTime");
		userRole = json.optInt("userRole");
		regTime = json.optString("regTime");
		yddNumber = json.optString("yddnumber");
		deviceName = json.optString("devicename");
		userSex = json.optInt("usersex");
		bindedPhone = json.optString("bindedphone");
		// The JSON key is spelled "bindstatue"; toJson writes the same spelling, so a round trip
		// keeps the value.
		bindStatus = json.optString("bindstatue");
		bindFirstDate = json.optString("bind_firstdate");
		bindUnbindDate = json.optString("bind_unbinddate");
		bindUpdate = json.optString("bind_update");
		vipDays = json.optInt("vip_days");
		vipShengYu = json.optInt("vip_shengyu");
		vipExpireTime = json.optString("vip_expireTime");
		managerYunbang = json.optInt("manager_yunbang");
		haveManager = json.optInt("havemanager");
		customerName = json.optString("customername");
		yunbangCustomerId = json.optString("yunbang_customerid");
		// balance has no setter, so after parsing it changes only when a new User is built.
		balance = json.optDouble("balance");
	}

	/**
	 * Writes every field under the key the constructor reads, so new User(user.toJson()) gives
	 * back the same values. The object returned is a BaseJson typed as JSONObject.
	 */
	public JSONObject toJson() {
		BaseJson json = new BaseJson();
		json.put("id", id);
		json.put("account", account);
		json.put("nickname", nickName);
		json.put("token", token);
		json.put("pic", pic);
		json.put("usertype", userType);
		json.put("userid", userId);
		json.put("token_rong", rcToken);
		json.put("ipAddress", ipAddress);
		json.put("homeAddress", homeAddress);
		json.put("expireTime", expireTime);
		json.put("userRole", userRole);
		json.put("regTime", regTime);
		json.put("yddnumber", yddNumber);
		json.put("devicename", deviceName);
		json.put("usersex", userSex);
		json.put("bindedphone", bindedPhone);
		json.put("bindstatue", bindStatus);
		json.put("bind_firstdate", bindFirstDate);
		json.put("bind_unbinddate", bindUnbindDate);
		json.put("bind_update", bindUpdate);
		json.put("vip_days", vipDays);
		json.put("vip_shengyu", vipShengYu);
		json.put("vip_expireTime", vipExpireTime);
		json.put("manager_yunbang", managerYunbang);
		json.put("havemanager", haveManager);
		json.put("customername", customerName);
		json.put("yunbang_customerid", yunbangCustomerId);
		json.put("balance", balance);
		return json;
	}

	public int getId() {
		return this.id;
	}

	/**
	 * Returns the account field unchanged by way of getAccount.
	 */
	public String getMobile() {
		return getAccount();
	}

	public String getAccount() {
		return account;
	}

	/**
	 * Returns the nickname when it is non-empty; otherwise it builds a name from the last four or
	 * fewer characters of the account. For example, "13800001234" gives "用户1234" and "12" gives
	 * "用户12". Because the constructor turns a missing nickname into an empty string, that case
	 * also takes the account branch.
	 */
	public String getName() {
		if (!TextUtils.isEmpty(nickName)) {
			return nickName;
		}
		// min keeps the substring start index at 0 or above when the account is shorter than four
		// characters.
		int len = Math.min(4, account.length());
		return "用户" + account.substring(account.length() - len);
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setHomeAddress(String s) {
		this.homeAddress = s;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Returns the same pic value that setPic changes.
	 */
	public String getImagePath() {
		return pic;
	}

	public int getUserType() {
		return userType;
	}

	/**
	 * Returns the string userId, not the numeric id from getId.
	 */
	public String getUid() {
		return userId;
	}

	public String getRCToken() {
		return rcToken;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getHomeAddress() {
		return homeAddress;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public int getUserRole() {
		return userRole;
	}

	public String getRegTime() {
		return regTime;
	}

	public String getYddNumber() {
		return yddNumber;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public int getUserSex() {
		return userSex;
	}

	/**
	 * The setters change only this in-memory object; toJson is what carries the new values out.
	 */
	public void setUserSex(int i) {
		this.userSex = i;
	}

	public void setYddNumber(String num) {
		this.yddNumber = num;
	}

	public String getBindedPhone() {
		return bindedPhone;
	}

	public void setBindedPhone(String str) {
		this.bindedPhone = str;
	}

	public int getVipDays() {
		return vipDays;
	}

	public void setVipDays(int days) {
		this.vipDays = days;
	}

	public int getVipShengYu() {
		return vipShengYu;
	}

	public void setVipShengYu(int shengYu) {
		this.vipShengYu = shengYu;
	}

	public String getVipExpireTime() {
		return vipExpireTime;
	}

	public void setVipExpireTime(String time) {
		this.vipExpireTime = time;
	}

	public String getBindStatus() {
		return bindStatus;
	}

	public void setBindStatus(String str) {
		this.bindStatus = str;
	}

	public String getBindFirstDate() {
		return bindFirstDate;
	}

	public void setBindFirstDate(String str) {
		this.bindFirstDate = str;
	}

	public String getBindUnbindDate() {
		return bindUnbindDate;
	}

	public void setBindUnbindDate(String str) {
		this.bindUnbindDate = str;
	}

	public String getBindUpdate() {
		return bindUpdate;
	}

	public void setBindUpdate(String str) {
		this.bindUpdate = str;
	}

	/**
	 * An int flag for which the field comment gives 0 for no and 1 for yes; no other value is
	 * checked.
	 */
	public int getManagerYunbang() {
		return managerYunbang;
	}

	public int getHaveManager() {
		return haveManager;
	}

	public void setHaveManager(int ret) {
		this.haveManager = ret;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getYunbangCustomerId() {
		return yunbangCustomerId;
	}

	/**
	 * NaN when the parsed JSON had no balance, because optDouble is used.
	 */
	public double getBalance() {
		return balance;
	}

	@Override
	public String toString() {
		return "User{" +
				"id=" + id +
				", account='" + account + '\'' +
				", nickName='" + nickName + '\'' +
				", token='" + token + '\'' +
				", pic='" + pic + '\'' +
				", userType=" + userType +
				", userId='" + userId + '\'' +
				", rcToken='" + rcToken + '\'' +
				", ipAddress='" + ipAddress + '\'' +
				", homeAddress='" + homeAddress + '\'' +
				", expireTime='" + expireTime + '\'' +
				", userRole=" + userRole +
				", regTime='" + regTime + '\'' +
				", yddNumber='" + yddNumber + '\'' +
				", deviceName='" + deviceName + '\'' +
				", userSex=" + userSex +
				", bindedPhone='" + bindedPhone + '\'' +
				", bindStatus='" + bindStatus + '\'' +
				", bindFirstDate='" + bindFirstDate + '\'' +
				", bindUnbindDate='" + bindUnbindDate + '\'' +
				", bindUpdate='" + bindUpdate + '\'' +
				", vipDays=" + vipDays +
				", vipShengYu=" + vipShengYu +
				", vipExpireTime='" + vipExpireTime + '\'' +
				", managerYunbang=" + managerYunbang +
				", haveManager=" + haveManager +
				", customerName='" + customerName + '\'' +
				", yunbangCustomerId='" + yunbangCustomerId + '\'' +
				", balance=" + balance +
				'}';
	}
}
