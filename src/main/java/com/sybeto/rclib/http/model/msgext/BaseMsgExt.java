/*
 * Extension payload attached to chat messages, kept as key/value pairs in the inherited BaseJson
 * store; content_extend_type selects what kind of event it describes and the other keys carry that
 * event's data.
 */
package com.sybeto.rclib.http.model.msgext;

import com.sybeto.common.base.BaseJson;

import org.json.JSONException;

public class BaseMsgExt extends BaseJson {

    /**
     * 管理员事件
     */
    public static final int EXTEND_TYPE_ADMIN = 1;

    /**
     * 删除聊天会话消息
     */
    public static final int EXTEND_TYPE_DELETE_CONVERSATION = 2;

    /**
     * 消息撤回
     */
    public static final int EXTEND_TYPE_DELETE_MESSAGE = 3;

    public BaseMsgExt() {
    }

    /**
     * Rebuilds an extension from received text; the parsing in the superclass may throw
     * JSONException, which callers must handle.
     */
    public BaseMsgExt(String json) throws JSONException {
        super(json);
    }

    public BaseMsgExt setContent(String content) {
        put("content_extend", content);
        return this;
    }

    public String getContent() {
        return optString("content_extend");
    }

    /**
     * content_extend_type holds one of the EXTEND_TYPE_* values or one of the further literal
     * types 4 to 7 used by MsgExtFactory.
     */
    public BaseMsgExt setContentType(int contentType) {
        put("content_extend_type", contentType);
        return this;
    }

    public int getContentType() {
        return optInt("content_extend_type");
    }

    public BaseMsgExt setSourceDeviceType(int type) {
        put("sourceDeviceType", type);
        return this;
    }

    public int getSourceDeviceType() {
        return optInt("sourceDeviceType");
    }

    public BaseMsgExt setFriendUserId(String userId) {
        put("friendUserId", userId);
        return this;
    }

    public String getGroupId() {
        return optString("groupId");
    }

    public BaseMsgExt setGroupId(String groupId) {
        put("groupId", groupId);
        return this;
    }

    public String getFriendUserId() {
        return optString("friendUserId");
    }

    public BaseMsgExt setRole(int role) {
        put("role", role);
        return this;
    }

    public int getRole() {
        return optInt("role");
    }

    /**
     * Stored as an int flag rather than a boolean; isClearMsg reports true only for exactly 1, so
     * 0 or any other number reads as false.
     */
    public BaseMsgExt setClearMsg(int isClearMsg) {
        put("isClearMsg", isClearMsg);
        return this;
    }

    public boolean isClearMsg() {
        return 1 == optInt("isClearMsg");
    }

    public BaseMsgExt setMsgUid(String msgUid) {
        put("msgUid", msgUid);
        return this;
    }

    public String getMsgUid() {
        return optString("msgUid");
    }

}
