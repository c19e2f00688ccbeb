/*
 * Reads a one-to-one call response. The local uid comes from the key uid, the remote uid from
 * uid_called and the called user's state from user_called_statue, each defaulting to 0 when
 * missing.
 */
package com.sybeto.rclib.model.meeting;

import org.json.JSONObject;

public class SingleCallResult {
    public final String chatId;
    public final String roomId;

    public final int userCalledState;

    // 当前用户id 本人uid
    public final int localUid;
    // 对方用户id
    public final int remoteUid;

    public SingleCallResult(JSONObject result) {
        this.chatId = result.optString("chatId");
        this.roomId = result.optString("roomId");
        this.localUid = result.optInt("uid");
        this.userCalledState = result.optInt("user_called_statue");
        this.remoteUid = result.optInt("uid_called");
    }

    @Override
    public String toString() {
        // localUid is printed under the label uid.
        return "SingleCallResult{" +
                "chatId='" + chatId + '\'' +
                ", roomId='" + roomId + '\'' +
                ", uid=" + localUid +
                ", userCalledState=" + userCalledState +
                ", remoteUid=" + remoteUid +
                '}';
    }
}
