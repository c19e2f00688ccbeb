/*
 * Carries a meeting lifecycle event parsed from JSON: the ExtraInfo type code plus group, room and
 * meeting ids and a content text.
 */
package com.sybeto.rclib.voip.model;

import com.sybeto.rclib.model.ExtraInfo;

import org.json.JSONObject;

/**
 * 会议生命周期
 *
 */
public class MeetingLifeExtraInfo extends ExtraInfo {

    /**
     * 会议正式开始
     */
    public static final int TYPE_MEETING_RUNNING = 27;
    /**
     * 会议结束
     */
    public static final int TYPE_MEETING_DESTROY = 28;

    public final String groupId;
    public final String roomId;
    public final String meetingId;
    public final String content;

    /**
     * All four strings default to empty when their keys are absent, and the type code is read from
     * "content_type" as in MeetingExtraInfo.
     */
    public MeetingLifeExtraInfo(JSONObject jsonObject) {
        super(jsonObject.optInt("content_type"));
        groupId = jsonObject.optString("groupid");
        roomId = jsonObject.optString("roomid");
        meetingId = jsonObject.optString("meetingid");
        content = jsonObject.optString("content");
    }

    @Override
    public String toString() {
        return "MeetingLifeExtraInfo{" +
                "groupId='" + groupId + '\'' +
                ", roomId='" + roomId + '\'' +
                ", meetingId='" + meetingId + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
