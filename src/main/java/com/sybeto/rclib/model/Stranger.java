/*
 * Holds a user profile parsed from JSON plus a selected flag that is not part of the JSON. The
 * constructor reads every other field once and getters expose them. setSelected is the only way to
 * change state after construction.
 */
package com.sybeto.rclib.model;

import org.json.JSONObject;

public class Stranger {
    private String id; //来电对象id
    private String account;// 手机号码
    private String nickName; // 昵称
    private String pic; //头像
    private int userType;
    private String userId;
    private String ipAddress; //ip地址
    private String homeAddress; //家庭住址
    private String expireTime;
    private int userRole; //用户等级
    private String regTime; //注册时间
    private String yddNumber;
    private int userSex; //性别，1-男，2-女
    private String bindedPhone; //绑定的手机号码
    /**
     * Starts true for every new instance, so an object counts as chosen until setSelected(false)
     * is called; toString prints it with the parsed fields.
     */
    private boolean selected = true;

    /**
     * Uses optString and optInt throughout, so a missing key yields an empty string or 0 rather
     * than an exception.
     */
    public Stranger(JSONObject jsonObject) {
        this.id = jsonObject.optString("id");
        this.account = jsonObject.optString("account");
        // Several keys are all lowercase ("nickname", "usertype", "userid", "yddnumber",
        // "bindedphone") while others are camelCase; each must match the incoming JSON exactly.
        this.nickName = jsonObject.optString("nickname");
        this.pic = jsonObject.optString("pic");
        // userType and userRole default to 0 when their keys are missing, and the getters return
        // that 0 unchanged.
        this.userType = jsonObject.optInt("usertype");
        this.userId = jsonObject.optString("userid");
        this.ipAddress = jsonObject.optString("ipAddress");
        this.homeAddress = jsonObject.optString("homeAddress");
        this.expireTime = jsonObject.optString("expireTime");
        this.userRole = jsonObject.optInt("userRole");
        this.regTime = jsonObject.optString("regTime");
        this.yddNumber = jsonObject.optString("yddnumber");
        // Read from "userSex" here, whereas User reads its sex field from "usersex", so the same
        // JSON does not fill both classes alike.
        this.userSex = jsonObject.optInt("userSex");
        this.bindedPhone = jsonObject.optString("bindedphone");
    }

    public String getId() {
        return this.id;
    }

    public String getAccount() {
        return this.account;
    }

    public String getNickName() {
        return this.nickName;
    }

    public String getPic() {
        return this.pic;
    }

    public int getUserType() {
        return this.userType;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public String getHomeAddress() {
        return this.homeAddress;
    }

    public String getExpireTime() {
        return this.expireTime;
    }

    public int getUserRole() {
        return this.userRole;
    }

    public String getRegTime() {
        return this.regTime;
    }

    public String getYddNumber() {
        return this.yddNumber;
    }

    public int getUserSex() {
        return this.userSex;
    }

    public String getBindedPhone() {
        return this.bindedPhone;
    }

    public boolean isSelected() {
        return this.selected;
    }

    /**
     * The only mutator in the class; changing the flag leaves every parsed field as it was.
     */
    public void setSelected(boolean b) {
        this.selected = b;
    }
    @Override
    public String toString() {
        return "Stranger{" +
                "id='" + id + '\'' +
                ", account='" + account + '\'' +
                ", nickName='" + nickName + '\'' +
                ", pic='" + pic + '\'' +
                ", userType=" + userType +
                ", userId='" + userId + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", homeAddress='" + homeAddress + '\'' +
                ", expireTime='" + expireTime + '\'' +
                ", userRole=" + userRole +
                ", regTime='" + regTime + '\'' +
                ", yddNumber='" + yddNumber + '\'' +
                ", userSex=" + userSex +
                ", bindedPhone='" + bindedPhone + '\'' +
                ", selected=" + selected +
                '}';
    }
}
