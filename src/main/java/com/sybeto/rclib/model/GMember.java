/*
 * Holds one group member parsed from JSON, using the same user keys as Friend plus a group
 * nickname and a group-owner flag. Unlike Friend it has no toJson, and only the group nickname and
 * itemType can change after construction. itemType is never read from JSON or printed by toString;
 * only setItemType sets it, so it stays 0 until a caller assigns it.
 */
package com.sybeto.rclib.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GMember implements Serializable{
    private int id;
    private String account;
    private String nickName;
    private String pic;
    private int usertype;//1 普通用户; 2 商务用户
    private String userId;
    private String ipAddress;
    private String homeAddress;
    private String expireTime;
    private int userRole;
    private String regTime;
    private String yddNumber;
    private int userSex;//1 男 2 女
    private String groupNickName;
    private int isGroupOwner;//是否群主 1:群主 0：群成员
    private int itemType;

    /**
     * Leaves every field null or 0; only the group nickname and itemType can be filled in
     * afterwards through their setters.
     */
    public GMember() {}

    /**
     * Missing string keys become "" and missing int keys become 0. So when "isgroupowner" is
     * absent, isGroupOwner reads as 0, the plain-member value.
     */
    public GMember(JSONObject object) {
        this.id = object.optInt("id");
        this.account = object.optString("account");
        this.nickName = object.optString("nickname");
        this.pic = object.optString("pic");
        this.usertype = object.optInt("usertype");
        this.userId = object.optString("userid");
        this.ipAddress = object.optString("ipAddress");
        this.homeAddress = object.optString("homeAddress");
        this.expireTime = object.optString("expireTime");
        this.userRole = object.optInt("userRole");
        this.regTime = object.optString("regTime");
        this.yddNumber = object.optString("yddnumber");
        this.userSex = object.optInt("usersex");
        this.groupNickName = object.optString("groupnickname");
        this.isGroupOwner = object.optInt("isgroupowner");
    }

    public int getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPic() {
        return pic;
    }

    /**
     * The field is the lower-case usertype, read from the "usertype" key, while the getter and
     * toString spell it userType.
     */
    public int getUserType() {
        return usertype;
    }

    public String getUserId() {
        return userId;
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

    public int getUserSex() {
        return userSex;
    }

    public String getGroupNickName() {
        return groupNickName;
    }

    /**
     * Replaces the value parsed from "groupnickname"; getNickName still returns the account
     * nickname.
     */
    public void setGroupNickName(String groupNickName) {
        this.groupNickName = groupNickName;
    }

    public int getIsGroupOwner() {
        return isGroupOwner;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public String toString() {
        // Prints every parsed field except itemType.
        return "GMember{" +
                "id=" + id +
                ", account='" + account + '\'' +
                ", nickName='" + nickName + '\'' +
                ", pic='" + pic + '\'' +
                ", userType=" + usertype +
                ", userId='" + userId + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", homeAddress='" + homeAddress + '\'' +
                ", expireTime='" + expireTime + '\'' +
                ", userRole=" + userRole +
                ", regTime='" + regTime + '\'' +
                ", yddNumber='" + yddNumber + '\'' +
                ", userSex=" + userSex +
                ", groupNickName='" + groupNickName + '\'' +
                ", isGroupOwner=" + isGroupOwner +
                '}';
    }

}
