/*
 * Parses a meeting invite response JSON into fixed fields, a MeetingInfo and a list of
 * MeetingMember. The flags isUsed and isMeetingOwner are true only when their value is exactly 1.
 * A missing string becomes empty and a missing uid becomes 0.
 */
package com.sybeto.rclib.model.meeting;

import com.sybeto.rclib.voip.model.MeetingInfo;
import com.sybeto.rclib.voip.model.MeetingMember;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteResult2 {
    public final boolean isUsed;
    public final String meetingId;
    public final String roomId;
    public final boolean isMeetingOwner;

    // 当前登录用户的id
    public final int uid;
    public final MeetingInfo meetingInfo;
    public final ArrayList<MeetingMember> members = new ArrayList<>();

    public InviteResult2(JSONObject result) {
        this.uid = result.optInt("uid");
        this.isUsed = result.optInt("isUsed") == 1;
        this.roomId = result.optString("roomId");
        this.meetingId = result.optString("meetingId");
        this.isMeetingOwner = result.optInt("isMeetingOwner") == 1;
        JSONObject jMeetingInfo = result.optJSONObject("meetingInfos");
        // A missing or non-object meetingInfos makes the constructor throw NullPointerException,
        // so the response must contain it.
        Objects.requireNonNull(jMeetingInfo);
        this.meetingInfo = new MeetingInfo(jMeetingInfo);
        JSONArray jMembers = result.optJSONArray("members");
        // members is optional: a missing array leaves the list empty.
        for (int i = 0; jMembers != null && i < jMembers.length(); i++) {
            JSONObject jMember = jMembers.optJSONObject(i);
            this.members.add(new MeetingMember(jMember));
        }
    }

    @Override
    public String toString() {
        // uid is not included in this string.
        return "InviteResult2{" +
                "isUsed=" + isUsed +
                ", meetingId='" + meetingId + '\'' +
                ", roomId='" + roomId + '\'' +
                ", isMeetingOwner=" + isMeetingOwner +
                ", meetingInfo=" + meetingInfo +
                ", members=" + members +
                '}';
    }
}
