/*
 * Immutable, serializable description of one meeting participant, built either from explicit
 * values or from a member entry in a meeting JSON payload.
 */
package com.sybeto.rclib.voip.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 会议人员信息
 *
 */

public class MeetingMember implements Serializable {

    public final int uid;
    public final String userId;
    public final String nickName;
    public final String avatar;
    /**
     * 用户类型
     */
    public final int userType;
    /**
     * 是否是会议发起者
     */
    public final boolean isMeetingOwner;
    /**
     * 加入会议的状态
     */
    public final int status;

    /**
     * Delegates with uid 0.
     */
    public MeetingMember(String userId, String nickName, String avatar, int userType) {
        this(0, userId, nickName, avatar, userType);
    }

    /**
     * Members built this way are never owner and always get status 1.
     */
    public MeetingMember(int uid, String userId, String nickName, String avatar, int userType) {
        this.uid = uid;
        this.userId = userId;
        this.nickName = nickName;
        this.avatar = avatar;
        this.userType = userType;
        this.isMeetingOwner = false;
        this.status = 1;
    }

    /**
     * True only for user types 1, 2 and 6.
     */
    public boolean isTv() {
        return userType == 1 || userType == 2 || userType == 6;
    }

    public MeetingMember(JSONObject jsonObject) {
        uid = jsonObject.optInt("id");
        userId = jsonObject.optString("userid");
        nickName = jsonObject.optString("nickname");
        avatar = jsonObject.optString("memberpic");
        // Ownership is true only when the value is exactly 1; a missing key reads as 0 and so
        // false.
        isMeetingOwner = jsonObject.optInt("isMeetingOwner") == 1;
        // Status comes from the key spelled "statue"; a missing key yields 0.
        status = jsonObject.optInt("statue");
        userType = jsonObject.optInt("usertype");
    }

    @Override
    public String toString() {
        return "MeetingMember{" +
                "uid=" + uid +
                ", userId='" + userId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", userType=" + userType +
                ", isMeetingOwner=" + isMeetingOwner +
                ", status=" + status +
                '}';
    }
}
