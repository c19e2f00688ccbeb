/*
 * Parses a meeting-related chat message payload into immutable fields, a member list and the
 * meeting owner, on top of the ExtraInfo type code. The constructor walks the expansion array
 * once, building MeetingMember entries and remembering the owner, which getOwnerMember,
 * getInvitorAvatar and getInvitorName then read. Only the selection flag changes after
 * construction.
 */
package com.sybeto.rclib.voip.model;

import com.sybeto.rclib.model.ExtraInfo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 与会议相关的信息类型
 *
 */
public class MeetingExtraInfo extends ExtraInfo implements Serializable {

    /**
     * 加入会议
     */
    public static final int TYPE_MEETING_CALLING = 5;
    /**
     * 已加入
     */
    public static final int TYPE_MEETING_AGREE = 6;
    /**
     * 已拒绝
     */
    public static final int TYPE_MEETING_REJECT = 7;
    /**
     * 已取消
     */
    public static final int TYPE_MEETING_CALL_CANCEL = 8;
    /**
     * 呼叫超时
     */
    public static final int TYPE_MEETING_CALL_TIMEOUT = 9;
    /**
     * 已离开
     */
    public static final int TYPE_MEETING_EXIT = 10;
    /**
     * 被强制下麦
     */
    public static final int TYPE_MEETING_FORCE_CLOSE = 11;

    /**
     * Read from the "id" key and 0 when missing.
     */
    public final int id;
    /**
     * 群组id
     */
    public final String groupId;
    
    /**
     * 房间id
     */
    public final String roomId;
    
    /**
     * 会议id
     */
    public final String meetingId;
    
    /**
     * 备注
     */
    public final String invitorRemark;

    /**
     * 视频会议收费的计费模式
     */
    public final int meetingPayMode;
    /**
     * 单价
     */
    public final double meetingPrice;

    /**
     * 参与人
     */
    public final ArrayList<MeetingMember> members = new ArrayList<>();

    /**
     * 当前账号
     */
    public final String userId;

    /**
     * 消息发送时间
     */
    public final long sendTime;

    /**
     * Not parsed from JSON; set through setSelect and false until then.
     */
    private boolean isSelect;

    /**
     * Holds the last member flagged as owner; stays null when none is flagged.
     */
    private MeetingMember ownerMember;

    public MeetingExtraInfo(long sendTime, JSONObject jsonObject) {
        // The ExtraInfo type comes from "content_type", while sendTime is supplied by the caller
        // rather than read from the payload.
        super(jsonObject.optInt("content_type"));
        this.sendTime = sendTime;
        // Missing string keys become empty strings and a missing meetingPrice becomes NaN,
        // following org.json opt defaults.
        invitorRemark = jsonObject.optString("content");
        groupId = jsonObject.optString("groupid");
        roomId = jsonObject.optString("roomid");
        meetingId = jsonObject.optString("meetingid");
        meetingPayMode = jsonObject.optInt("meetingPayMode");
        meetingPrice = jsonObject.optDouble("meetingPrice");
        JSONArray jsonArray = jsonObject.optJSONArray("expansion");
        // A missing or non-array "expansion" leaves members empty and ownerMember null.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            MeetingMember member = new MeetingMember(jsonArray.optJSONObject(i));
            members.add(member);
            // If several members are flagged as owner, each later one replaces the earlier, so the
            // last one wins.
            if (member.isMeetingOwner) {
                ownerMember = member;
            }
        }
        userId = jsonObject.optString("userid");

        id = jsonObject.optInt("id");
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public MeetingMember getOwnerMember() {
        return ownerMember;
    }

    /**
     * Falls back to an empty string when no owner was found, so a missing owner never yields null
     * here.
     */
    public String getInvitorAvatar() {
        return ownerMember == null ? "" : ownerMember.avatar;
    }

    public String getInvitorName() {
        return ownerMember == null ? "" : ownerMember.nickName;
    }

    @Override
    public String toString() {
        return "MeetingExtraInfo{" +
                "id=" + id +
                ", groupId='" + groupId + '\'' +
                ", roomId='" + roomId + '\'' +
                ", meetingId='" + meetingId + '\'' +
                ", invitorRemark='" + invitorRemark + '\'' +
                ", meetingPayMode=" + meetingPayMode +
                ", meetingPrice=" + meetingPrice +
                ", members=" + members +
                ", userId='" + userId + '\'' +
                ", sendTime=" + sendTime +
                ", ownerMember=" + ownerMember +
                ", type=" + type +
                '}';
    }
}
