/*
 * Immutable pairing of a user id with a message id, set once through the constructor.
 */
package com.sybeto.rclib.model;

public class LDMsg {
    public final String userId;
    public final String msgId;
    public LDMsg(String userId, String msgId) {
        this.userId = userId;
        this.msgId = msgId;
    }

    @Override
    public String toString() {
        return "LDMsg{" +
                "userId='" + userId + '\'' +
                ", msgId='" + msgId + '\'' +
                '}';
    }
}
