/*
 * Describes the local user; uid stays 0 until a successful sendSingleCall fills it.
 */
package com.sybeto.rclib.agora.single;

import java.io.Serializable;

public class LocalPersonInfo extends PersonInfo implements Serializable {

    public LocalPersonInfo(String userId, String nickName, String avatar, int userType){
        super(userId, nickName, avatar, userType);
    }
}
