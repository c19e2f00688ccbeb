/*
 * Reads a meeting balance response. isUsed is true only when the value is 1, and meetingPayMode
 * defaults to 0. balance and meetingPrice become NaN when missing or not numeric, so checks
 * against them must allow for NaN.
 */
package com.sybeto.rclib.model.meeting;

import org.json.JSONObject;

public class MeetingBalanceInfo {
    public final boolean isUsed;
    public final double balance;
    public final int meetingPayMode;
    public final double meetingPrice;

    public MeetingBalanceInfo(JSONObject info) {
        this.isUsed = info.optInt("isUsed") == 1;
        this.balance = info.optDouble("balance");
        this.meetingPayMode = info.optInt("meetingPayMode");
        this.meetingPrice = info.optDouble("meetingPrice");
    }

    @Override
    public String toString() {
        return "MeetingBalanceInfo{" +
                "isUsed=" + isUsed +
                ", balance=" + balance +
                ", meetingPayMode=" + meetingPayMode +
                ", meetingPrice=" + meetingPrice +
                '}';
    }
}
