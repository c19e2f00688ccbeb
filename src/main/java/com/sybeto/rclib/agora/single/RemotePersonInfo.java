/*
 * Describes the other participant; it takes a uid up front, and sendSingleCall may replace it.
 */
package com.sybeto.rclib.agora.single;

import java.io.Serializable;

public class RemotePersonInfo extends PersonInfo implements Serializable {

    public RemotePersonInfo(int uid, String userId, String nickName, String avatar, int userType) {
        super(uid, userId, nickName, avatar, userType);
    }
}
