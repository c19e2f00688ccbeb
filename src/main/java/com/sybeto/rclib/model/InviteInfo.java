/*
 * Holds one invitation between two users as parsed from JSON. The invite-prefixed fields describe
 * the user who sent it and the invited-prefixed fields the user who received it, each with an id,
 * account, nickname, picture, user type and user id. It also keeps the message, invite time,
 * dealime and statue as raw strings. Every field except id and invited_isyidingdongAccount has a
 * setter, so an empty instance made with the no-argument constructor can be filled in field by
 * field.
 */
package com.sybeto.rclib.model;

import java.io.Serializable;

import org.json.JSONObject;

public class InviteInfo implements Serializable{
    /**
     * Record id from "id"; it has no setter, so it stays 0 unless the JSON constructor fills it.
     */
    private int id;
    /**
     * Sender's numeric id, read from "inviteid" with no underscore, unlike the other invite_ keys.
     */
    private int inviteId;
    private String inviteAccount;
    private String inviteNickName;
    private String invitePic;
    private int inviteUserType;//邀请人 1普通用户;2商务用户  3代表手表
    private String inviteUserId;
    /**
     * Receiver's numeric id, read from "invited_id" with an underscore; keep both key spellings as
     * they are when editing the constructor.
     */
    private int invitedId;
    private String invitedAccount;
    private String invitedNickName;
    private String invitedPic;
    private int invitedUserType;//被邀请人 1普通用户;2商务用户  3代表手表
    private String invitedUserId;
    /**
     * Read-only flag from the "invited_isyidingdongAccount" key, exposed only through
     * getInvitedIsYidingdongAccount.
     */
    private int invited_isyidingdongAccount;//是否壹定动
    private String msg;
    private String inviteTime;
    private String dealime;
    /**
     * Kept as a string, so compare it with string values; InviteMsgInfo reads the same "statue"
     * key as an int.
     */
    private String statue;

    /**
     * Leaves all strings null and all ints 0, unlike the JSON constructor, which gives "" and 0
     * for missing keys.
     */
    public InviteInfo() {
    }

    /**
     * Each field reads one key, and no key is required: a missing string key yields "" and a
     * missing int key yields 0.
     */
    public InviteInfo(JSONObject object) {
        id = object.optInt("id");
        inviteId = object.optInt("inviteid");
        inviteAccount = object.optString("invite_account");
        inviteNickName = object.optString("invite_nickname");
        invitePic = object.optString("invite_pic");
        inviteUserType = object.optInt("invite_usertype");
        inviteUserId = object.optString("invite_userid");
        invitedId = object.optInt("invited_id");
        invitedAccount = object.optString("invited_account");
        invitedNickName = object.optString("invited_nickname");
        invitedPic = object.optString("invited_pic");
        invitedUserType = object.optInt("invited_usertype");
        invitedUserId = object.optString("invited_userid");
        invited_isyidingdongAccount = object.optInt("invited_isyidingdongAccount");
        msg = object.optString("msg");
        inviteTime = object.optString("invitetime");
        dealime = object.optString("dealime");
        statue = object.optString("statue");
    }

    public int getId() {
        return id;
    }

    public int getInviteId() {
        return inviteId;
    }

    public void setInviteId(int inviteId) {
        this.inviteId = inviteId;
    }

    public String getInviteAccount() {
        return inviteAccount;
    }

    public void setInviteAccount(String inviteAccount) {
        this.inviteAccount = inviteAccount;
    }

    public String getInviteNickName() {
        return inviteNickName;
    }

    public void setInviteNickName(String inviteNickName) {
        this.inviteNickName = inviteNickName;
    }

    public String getInvitePic() {
        return invitePic;
    }

    public void setInvitePic(String invitePic) {
        this.invitePic = invitePic;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getInviteTime() {
        return inviteTime;
    }

    public void setInviteTime(String inviteTime) {
        this.inviteTime = inviteTime;
    }

    public String getDealime() {
        return dealime;
    }

    public void setDealime(String dealime) {
        this.dealime = dealime;
    }

    public String getStatue() {
        return statue;
    }

    public void setStatue(String statue) {
        this.statue = statue;
    }

    public int getInvitedId() {
        return invitedId;
    }

    public void setInvitedId(int invitedId) {
        this.invitedId = invitedId;
    }

    public String getInvitedAccount() {
        return invitedAccount;
    }

    public void setInvitedAccount(String invitedAccount) {
        this.invitedAccount = invitedAccount;
    }

    public String getInvitedNickName() {
        return invitedNickName;
    }

    public void setInvitedNickName(String invitedNickName) {
        this.invitedNickName = invitedNickName;
    }

    public String getInvitedPic() {
        return invitedPic;
    }

    public void setInvitedPic(String invitedPic) {
        this.invitedPic = invitedPic;
    }

    public int getInviteUserType() {
        return inviteUserType;
    }

    public void setInviteUserType(int inviteUserType) {
        this.inviteUserType = inviteUserType;
    }

    public int getInvitedUserType() {
        return invitedUserType;
    }

    public void setInvitedUserType(int invitedUserType) {
        this.invitedUserType = invitedUserType;
    }

    public String getInviteUserId() {
        return inviteUserId;
    }

    public String getInvitedUserId() {
        return invitedUserId;
    }

    public int getInvitedIsYidingdongAccount() {
        return invited_isyidingdongAccount;
    }

    /**
     * These two setters change only the string user ids, not the numeric inviteId or invitedId, so
     * callers must keep the pairs consistent themselves.
     */
    public void setInviteUserId(String inviteUserId) {
        this.inviteUserId = inviteUserId;
    }

    public void setInvitedUserId(String invitedUserId) {
        this.invitedUserId = invitedUserId;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order for logging.
        return "InviteInfo{" +
                "id=" + id +
                ", inviteId=" + inviteId +
                ", inviteAccount='" + inviteAccount + '\'' +
                ", inviteNickName='" + inviteNickName + '\'' +
                ", invitePic='" + invitePic + '\'' +
                ", inviteUserType=" + inviteUserType +
                ", inviteUserId='" + inviteUserId + '\'' +
                ", invitedId=" + invitedId +
                ", invitedAccount='" + invitedAccount + '\'' +
                ", invitedNickName='" + invitedNickName + '\'' +
                ", invitedPic='" + invitedPic + '\'' +
                ", invitedUserType=" + invitedUserType +
                ", invitedUserId='" + invitedUserId + '\'' +
                ", invited_isyidingdongAccount=" + invited_isyidingdongAccount +
                ", msg='" + msg + '\'' +
                ", inviteTime='" + inviteTime + '\'' +
                ", dealime='" + dealime + '\'' +
                ", statue='" + statue + '\'' +
                '}';
    }
}
