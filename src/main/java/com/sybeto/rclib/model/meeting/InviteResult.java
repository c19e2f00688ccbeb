/*
 * Holds the outcome of a meeting invite built from plain values. Every field is fixed at
 * construction except members, which is a final but mutable list that starts empty.
 */
package com.sybeto.rclib.model.meeting;

import com.sybeto.rclib.voip.model.MeetingMember;

import java.util.ArrayList;

public class InviteResult {
    public final boolean isUsed;
    public final String meetingId;
    public final String roomId;
    public final boolean isMeetingOwner;
    public final ArrayList<MeetingMember> members = new ArrayList<>();

    public InviteResult(boolean isUsed, String meetingId, String roomId, boolean isMeetingOwner) {
        this.isUsed = isUsed;
        this.meetingId = meetingId;
        this.roomId = roomId;
        this.isMeetingOwner = isMeetingOwner;
    }
}
