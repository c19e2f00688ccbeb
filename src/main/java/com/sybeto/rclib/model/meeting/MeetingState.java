/*
 * Reads the meeting status under the key meetingstatue, plus the uid. The meeting counts as
 * running only when that status is exactly 1.
 */
package com.sybeto.rclib.model.meeting;

import org.json.JSONObject;

/**
 * 该类抽象会议信息
 */
public class MeetingState {
    private final int meetingState;
    private final int uid;

    public MeetingState(JSONObject info) {
        this.meetingState = info.optInt("meetingstatue");
        this.uid = info.optInt("uid");
    }

    public boolean isMeetingRunning() {
        return this.meetingState == 1;
    }

    public int getUid() {
        return uid;
    }
}
