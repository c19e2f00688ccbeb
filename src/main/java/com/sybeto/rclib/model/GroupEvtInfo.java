/*
 * Parses a group event from JSON. It passes the "content_type" value to the ExtraInfo constructor
 * and keeps the group id, the text content and three integer flags as final fields.
 */
package com.sybeto.rclib.model;

import org.json.JSONObject;

public class GroupEvtInfo extends ExtraInfo{
    public final String groupId;//group id
    public final String content;
    public final int isInvited;//是否主动加群 1: 主动加群 0: 邀请加群
    public final int isCreate;//是否同步创建群
    public final int sourceDeviceType;//手机端0 ; 手表端1

    public GroupEvtInfo(JSONObject object) {
        super(object.optInt("content_type"));
        groupId = object.optString("groupid");
        content = object.optString("content");
        // These three flags default to -1 rather than 0 when absent, so a missing key can be told
        // apart from a 0 that was sent.
        isInvited = object.optInt("isInvited",-1);
        isCreate = object.optInt("isCreate",-1);
        sourceDeviceType = object.optInt("sourceDeviceType",-1);
    }

    @Override
    public String toString() {
        // Also prints the inherited type field next to this class's own fields.
        return "GroupEvtInfo{" +
                "groupId='" + groupId + '\'' +
                ", content='" + content + '\'' +
                ", isInvited=" + isInvited +
                ", isCreate=" + isCreate +
                ", sourceDeviceType=" + sourceDeviceType +
                ", type=" + type +
                '}';
    }

}
