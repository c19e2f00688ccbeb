/*
 * Holds a user's id, avatar, name and nickname in public fields. Only userId is final, so the
 * other three can change after construction.
 */
package com.sybeto.rclib.model;

public class YLUserInfo {

    public final String userId;
    public String avatar;
    public String name;
    public String nickName;

    public YLUserInfo(String userId, String avatar, String name, String nickName) {
        this.userId = userId;
        this.avatar = avatar;
        this.name = name;
        this.nickName = nickName;
    }

    @Override
    public String toString() {
        return "YLUserInfo{" +
                "userId='" + userId + '\'' +
                ", avatar='" + avatar + '\'' +
                ", name='" + name + '\'' +
                ", nickName='" + nickName + '\'' +
                '}';
    }
}
