/*
 * Parses a room state response into a MeetingInfo, an AccountInfo for the local user and the list
 * of members. Both meetingInfos and userInfos must be JSON objects. members is optional and leaves
 * the list empty when absent.
 */
package com.sybeto.rclib.model.meeting;

import com.sybeto.rclib.voip.model.AccountInfo;
import com.sybeto.rclib.voip.model.MeetingInfo;
import com.sybeto.rclib.voip.model.MeetingMember;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomState {
    public final boolean isUsed;
    public final MeetingInfo meetingInfo;
    public final AccountInfo accountInfo;
    public final ArrayList<MeetingMember> members = new ArrayList<>();

    public RoomState(JSONObject roomInfo) {
        // isUsed is true only when the value is exactly 1.
        this.isUsed = roomInfo.optInt("isUsed") == 1;

        // 会议基本信息
        JSONObject jMeeting = roomInfo.optJSONObject("meetingInfos");
        // A missing meetingInfos throws NullPointerException here, before userInfos is looked at.
        Objects.requireNonNull(jMeeting);
        this.meetingInfo = new MeetingInfo(jMeeting);

        // 本地化用户信息
        JSONObject jUser = roomInfo.optJSONObject("userInfos");
        // A missing userInfos throws as well, so a RoomState always has both info objects.
        Objects.requireNonNull(jUser);
        this.accountInfo = new AccountInfo(jUser);

        // 与会会员信息
        JSONArray jMembers = roomInfo.optJSONArray("members");
        for (int i = 0; jMembers != null && i < jMembers.length(); i++) {
            JSONObject jMember = jMembers.optJSONObject(i);
            this.members.add(new MeetingMember(jMember));
        }
    }

    @Override
    public String toString() {
        return "RoomState{" +
                "isUsed=" + isUsed +
                ", meetingInfo=" + meetingInfo +
                ", accountInfo=" + accountInfo +
                ", members=" + members +
                '}';
    }
}
