/*
 * Holds the result of joining a meeting as fixed values. The constructor takes uid last, unlike
 * the field order, so callers must pass arguments in the constructor's order.
 */
package com.sybeto.rclib.model.meeting;

public class JoinResult {
    public final int uid;
    public final String roomId;
    public final String meetingId;
    public final boolean isMeetingOwner;

    public JoinResult(String roomId, String meetingId, boolean isMeetingOwner, int uid) {
        this.uid = uid;
        this.roomId = roomId;
        this.meetingId = meetingId;
        this.isMeetingOwner = isMeetingOwner;
    }

    @Override
    public String toString() {
        return "JoinResult{" +
                "roomId='" + roomId + '\'' +
                ", meetingId='" + meetingId + '\'' +
                ", isMeetingOwner=" + isMeetingOwner +
                ", uid=" + uid +
                '}';
    }
}
