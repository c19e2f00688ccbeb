/*
 * Holds one upload record: an account, a sender, a conversation type, a target, a message
 * identifier, a send time and a numeric id. It can be built field by field with setters, in one
 * call with the six-argument constructor, or from a JSONObject. It implements Serializable.
 */
package com.sybeto.rclib.model;

import java.io.Serializable;

import org.json.JSONObject;

public class YBUploadInfo implements Serializable {

    /**
     * Stays -1 for records built with the no-argument or six-argument constructor. The JSON
     * constructor always overwrites it.
     */
    private int id = -1;
    private String baseUID;
    private String fromUserId;
    private int conversationType;
    private String targetId;
    private String messageUID;
    private long sendTime;

    public YBUploadInfo() {
    }

    public YBUploadInfo(String baseUID, String fromUserId, int conversationType, String targetId, String messageUID, long sendTime) {
        this.baseUID = baseUID;
        this.fromUserId = fromUserId;
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.messageUID = messageUID;
        this.sendTime = sendTime;
    }

    /**
     * Every value is read with opt* getters, so a missing key gives an empty string or 0 instead
     * of throwing. The send time is read from the key "sentTime".
     */
    public YBUploadInfo(JSONObject js) {
        this(
                js.optString("baseUID"),// base版用户账号
                js.optString("fromUserId"),// 融云用户
                js.optInt("conversationType"),// 会话类型
                js.optString("targetId"),// 群id/终端id
                js.optString("messageUID"),//消息ID
                js.optLong("sentTime")// 消息时间
        );
        // This is set after the chained call because this(...) must come first in a constructor. A
        // missing "id" key gives 0 here, not -1.
        this.id = js.optInt("id");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBaseUID() {
        return baseUID;
    }

    public void setBaseUID(String baseUID) {
        this.baseUID = baseUID;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getMessageUID() {
        return messageUID;
    }

    public void setMessageUID(String messageUID) {
        this.messageUID = messageUID;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    @Override
    public String toString() {
        return "YBUploadInfo{" +
                "id=" + id +
                ", baseUID='" + baseUID + '\'' +
                ", fromUserId='" + fromUserId + '\'' +
                ", conversationType=" + conversationType +
                ", targetId='" + targetId + '\'' +
                ", messageUID='" + messageUID + '\'' +
                ", sendTime=" + sendTime +
                '}';
    }
}
