/*
 * Parses a meeting's billing summary and its per-participant entries from JSON. The constructor
 * reads the meeting-level fields, then walks the "list" array, builds one Member per element and
 * appends each to members in array order.
 */
package com.sybeto.rclib.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetingBillInfo {
    public final ArrayList<Member> members = new ArrayList<>();
    public final String meetingId, meetingAction, meetingName, payMode;
    public final double priceCommunication, price;

    public MeetingBillInfo(JSONObject json) {
        meetingId = json.optString("meetingId");
        meetingAction = json.optString("meetingAction");
        meetingName = json.optString("meetingName");
        payMode = json.optString("payMode");
        priceCommunication = json.optDouble("price_communication");
        price = json.optDouble("price");
        // optJSONArray yields null when "list" is absent or not an array, so total falls back to 0
        // and members stays empty instead of the loop running.
        JSONArray jAry = json.optJSONArray("list");
        int total = jAry != null ? jAry.length() : 0;
        for (int i = 0; i < total; i++) {
            members.add(new Member(jAry.optJSONObject(i)));
        }
    }

    /**
     * One participant's own times, duration and amounts, kept separate from the meeting-level
     * price fields.
     */
    public static class Member {
        public final String userId, nickName, createTime, leaveTime;
        public final double money, income;
        public final int durationTime;

        public Member(JSONObject json) {
            // Participant keys are lowercase ("userid", "nickname"), unlike the camelCase keys
            // read for the meeting itself.
            userId = json.optString("userid");
            nickName = json.optString("nickname");
            createTime = json.optString("createTime");
            leaveTime = json.optString("leaveTime");
            durationTime = json.optInt("durationTime");
            money = json.optDouble("money");
            income = json.optDouble("income");
        }

        @Override
        public String toString() {
            return "Member{" +
                    "userId='" + userId + '\'' +
                    ", nickName='" + nickName + '\'' +
                    ", createTime='" + createTime + '\'' +
                    ", leaveTime='" + leaveTime + '\'' +
                    ", durationTime=" + durationTime +
                    ", money=" + money +
                    ", income=" + income +
                    '}';
        }
    }
}
