/*
 * Immutable summary of a meeting read from a JSON object: title, creator id, name and avatar,
 * total and joined member counts, pay mode and unit price.
 */
package com.sybeto.rclib.voip.model;

import org.json.JSONObject;

public class MeetingInfo {
    /**
     * 会议创建者id
     */
    public final String ownerUserId;
    /**
     * 会议创建者头像
     */
    public final String ownerAvatar;
    /**
     * 标题
     */
    public final String title;
    /**
     * 会议创建者名字
     */
    public final String ownerName;
    /**
     * 会议总人数
     */
    public final int countTotal;
    /**
     * 已经加入的人数
     */
    public final int countJoin;
    /**
     * 视频会议收费的计费模式
     */
    public final int meetingPayMode;
    /**
     * 单价
     */
    public final double meetingPrice;

    /**
     * The creator fields use the "meeting_creater_" keys as spelled; missing strings become empty,
     * missing counts and pay mode 0, and a missing price NaN.
     */
    public MeetingInfo(JSONObject json) {
        title = json.optString("meetingTitle");
        ownerUserId = json.optString("meeting_creater_userid");
        ownerName = json.optString("meeting_creater_nickName");
        ownerAvatar = json.optString("meeting_creater_pic");
        countTotal = json.optInt("meetingCountTotal");
        // countJoin and countTotal are read independently, with no check that the joined count
        // stays within the total.
        countJoin = json.optInt("meetingCountJoined");
        meetingPayMode = json.optInt("meetingPayMode");
        meetingPrice = json.optDouble("meetingPrice");
    }

    @Override
    public String toString() {
        return "MeetingInfo{" +
                "ownerUserId='" + ownerUserId + '\'' +
                ", ownerAvatar='" + ownerAvatar + '\'' +
                ", title='" + title + '\'' +
                ", ownerName='" + ownerName + '\'' +
                ", countTotal=" + countTotal +
                ", countJoin=" + countJoin +
                ", meetingPayMode=" + meetingPayMode +
                ", meetingPrice=" + meetingPrice +
                '}';
    }
}
