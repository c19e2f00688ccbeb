/*
 * Reads the room id and current user id from a call operation response. A missing roomId yields an
 * empty string and a missing uid yields 0.
 */
package com.sybeto.rclib.model.meeting;

import org.json.JSONObject;

public class OperateCallResult {
    // 当前用户发送频道id
    public final String roomId;
    // 当前用户id
    public final int uid;

    public OperateCallResult(JSONObject result) {
        this.roomId = result.optString("roomId");
        this.uid = result.optInt("uid");
    }

    @Override
    public String toString() {
        return "OperateCallResult{" +
                "roomId='" + roomId + '\'' +
                ", uid=" + uid +
                '}';
    }
}
