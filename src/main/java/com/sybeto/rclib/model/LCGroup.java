/*
 * Immutable pairing of a user id and a group id with a long cleanTime, all set once through the
 * constructor and printed by toString.
 */
package com.sybeto.rclib.model;

public class LCGroup {
    public final String userId;
    public final String groupId;
    public final long cleanTime;
    public LCGroup(String userId, String groupId, long cleanTime) {
        this.userId = userId;
        this.groupId = groupId;
        this.cleanTime = cleanTime;
    }

    @Override
    public String toString() {
        return "LCGroup{" +
                "userId='" + userId + '\'' +
                ", groupId='" + groupId + '\'' +
                ", cleanTime=" + cleanTime +
                '}';
    }
}
