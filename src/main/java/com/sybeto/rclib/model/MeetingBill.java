/*
 * Parses one meeting billing record from JSON into final public fields and exposes its creation
 * time through IBill. Missing strings read as empty, missing integers as 0 and missing decimals as
 * NaN, following the org.json opt methods.
 */
package com.sybeto.rclib.model;

import org.json.JSONObject;

public class MeetingBill implements IBill {
    public final String meetingAction, meetingName, createTime, leaveTime, payMode;
    public final String meetingId;
    public final int durationTime;
    /**
     * These are read with optDouble, so an absent or non-numeric value gives NaN rather than 0,
     * and any sum that includes one also becomes NaN.
     */
    public final double money, income, priceCommunication, price;

    public MeetingBill(JSONObject json) {
        meetingId = json.optString("meetingId");
        meetingAction = json.optString("meetingAction");
        meetingName = json.optString("meetingName");
        createTime = json.optString("createTime");
        leaveTime = json.optString("leaveTime");
        durationTime = json.optInt("durationTime");
        payMode = json.optString("payMode");
        money = json.optDouble("money");
        income = json.optDouble("income");
        // The JSON key is snake_case while the field is camelCase.
        priceCommunication = json.optDouble("price_communication");
        price = json.optDouble("price");
    }

    @Override
    public String getCreateTime() {
        return createTime;
    }

    @Override
    public String toString() {
        return "MeetingBill{" +
                "meetingAction='" + meetingAction + '\'' +
                ", meetingName='" + meetingName + '\'' +
                ", createTime='" + createTime + '\'' +
                ", leaveTime='" + leaveTime + '\'' +
                ", durationTime=" + durationTime +
                ", payMode='" + payMode + '\'' +
                ", money=" + money +
                ", income=" + income +
                ", meetingId='" + meetingId + '\'' +
                ", priceCommunication=" + priceCommunication +
                ", price=" + price +
                '}';
    }
}
