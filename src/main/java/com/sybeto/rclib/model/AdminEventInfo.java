/*
 * Parses a group-administration notice from JSON into immutable fields, passing content_type up to
 * ExtraInfo as the notice type. The TYPE_ constants are the values that type takes for apply,
 * agree, reject and approval notices. Missing keys yield optString and optInt defaults instead of
 * exceptions.
 */
package com.sybeto.rclib.model;

import org.json.JSONObject;

/**
 * 群管理（群主和管理员收到的通知）的消息体
 */
public class AdminEventInfo extends ExtraInfo {
    public final String content; // 内容
    public final String groupId; // 群组ID，收到的通知将会转发到该群组中
    public final String userId; // 用户id，申请人的id
    public final String userPic; // 用户头像
    public final String userName; // 用户昵称

    public final static int TYPE_APPLY = 13; // 申请后给管理员转发申请消息
    public final static int TYPE_APPLY_AGREE = 14; // 被该某个管理员同意
    public final static int TYPE_APPLY_REJECT = 15; // 被某个管理员拒绝
    public final static int TYPE_APPLY_SUCCESS = 16; // 通过某个管理员审核

    /**
     * json must be non-null; a missing content_type gives type 0 through optInt, which matches
     * none of the TYPE_ constants.
     */
    public AdminEventInfo(JSONObject json) {
        super(json.optInt("content_type"));
        content = json.optString("content");
        groupId = json.optString("groupid");
        userId = json.optString("userid");
        userPic = json.optString("userpic");
        userName = json.optString("usernick");
    }

    @Override
    public String toString() {
        return "AdminEventInfo{" +
                "content='" + content + '\'' +
                ", groupId='" + groupId + '\'' +
                ", userid='" + userId + '\'' +
                ", userpic='" + userPic + '\'' +
                ", username='" + userName + '\'' +
                '}';
    }
}
