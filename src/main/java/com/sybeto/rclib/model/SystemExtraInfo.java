/*
 * Carries a type, text content and user id as an ExtraInfo. It is built directly from constructor
 * arguments, not JSON, with no checks; the type goes straight to the ExtraInfo superclass, and
 * toString prints it with the content and user id.
 */
package com.sybeto.rclib.model;

public class SystemExtraInfo extends ExtraInfo {
    public final String content, userId;

    public SystemExtraInfo(int type, String content, String userId) {
        super(type);
        this.content = content;
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "SystemExtraInfo{" +
                "content='" + content + '\'' +
                ", userId='" + userId + '\'' +
                ", type=" + type +
                '}';
    }
}
