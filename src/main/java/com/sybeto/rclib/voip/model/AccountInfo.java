/*
 * Immutable holder for an account's balance, meeting pay mode and meeting unit price, read from a
 * JSON object.
 */
package com.sybeto.rclib.voip.model;

import org.json.JSONObject;

public class AccountInfo {
    /**
     * 余额
     */
    public final double balance;
    /**
     * 视频会议收费的计费模式
     */
    public final int payMode;
    /**
     * 单价
     */
    public final double meetingPrice;

    /**
     * Missing keys give NaN for the doubles and 0 for payMode, as org.json opt methods return.
     */
    public AccountInfo(JSONObject json) {
        balance = json.optDouble("balance");
        payMode = json.optInt("meetingPayMode");
        meetingPrice = json.optDouble("meetingPrice");
    }

    @Override
    public String toString() {
        return "AccountInfo{" +
                "balance=" + balance +
                ", payMode=" + payMode +
                ", meetingPrice=" + meetingPrice +
                '}';
    }
}
