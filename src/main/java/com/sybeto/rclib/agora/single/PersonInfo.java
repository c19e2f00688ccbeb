/*
 * Holds one call participant for the local and remote subclasses: a fixed user id, nickname,
 * avatar and user type, plus a uid that can change once a call is placed.
 */
package com.sybeto.rclib.agora.single;

import java.io.Serializable;

public abstract class PersonInfo implements Serializable {
    /**
     * Not final because CallerProcessor overwrites it with the uid returned by the call request;
     * the four-argument constructor leaves it at 0.
     */
    public int uid;//声网uid
    public final String userId;//用户id
    public final String nickName;
    public final String avatar;//头像根路径
    public final int userType;

    PersonInfo(String userId, String nickName, String avatar, int userType) {
        this.userId = userId;
        this.nickName = nickName;
        this.avatar = avatar;
        this.userType = userType;
    }

    PersonInfo(int uid, String userId, String nickName, String avatar, int userType) {
        this.uid = uid;
        this.userId = userId;
        this.nickName = nickName;
        this.avatar = avatar;
        this.userType = userType;
    }

    @Override
    public String toString() {
        // Starts with the runtime subclass name, so logs show whether the record is local or
        // remote.
        return
                this.getClass().getSimpleName()+" " +
                        "{uid="+uid +
                        ", userId='" + userId + '\'' +
                        ", nickName='" + nickName + '\'' +
                        ", avatar='" + avatar + '\'' +
                        ", userType=" + userType + '}';
    }
}
