/*
 * Tracks an invite count that callers set directly and an online count that moves one step at a
 * time. Online count access locks on the class object, so all instances share one lock.
 */
package com.galtedex.libs.agora.model;

/**
 * 在线人数管理
 */
public class MemberCounter {

    private int meetingInviteCount = 0;
    private int onlineCount = 0;

    /**
     * 邀请会中人数
     */
    public int getMeetingInviteCount() {
        return meetingInviteCount;
    }

    public void setMeetingInviteCount(int meetingInviteCount) {
        this.meetingInviteCount = meetingInviteCount;
    }

    public int getOnlineCount() {
        synchronized (MemberCounter.class) {
            return onlineCount;
        }
    }

    public void addOne() {
        synchronized (MemberCounter.class) {
            ++onlineCount;
        }
    }

    public void subOne() {
        synchronized (MemberCounter.class) {
            // Not clamped: subOne at 0 leaves -1.
            --onlineCount;
        }
    }
}
