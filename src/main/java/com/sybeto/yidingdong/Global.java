/*
 * Holds shared string constants for broadcast actions and intent extras, with action names
 * prefixed by the package name, and builds message extension payloads for group and friend
 * operations. Each factory creates a BaseMsgExt and fills the same four keys through put:
 * "content_extend" set to an empty string, a numeric "content_extend_type", a target id, and
 * "sourceDeviceType". The four factories differ only in the type code (4, 5, 6 or 7) and in
 * whether the id is stored as "groupId" or "friendUserId", so a receiver tells them apart by that
 * code.
 */
package com.sybeto.yidingdong;

import com.sybeto.rclib.http.model.msgext.BaseMsgExt;

public class Global {
    private static final String PACKAGE_NAME = "com.sybeto.yidingdong";
    public static final String IS_CLEAR_MSG = "IS_CLEAR_MSG";

    /**
     * Actions are prefixed with the package name, unlike ACTION_MEETING_CHANGED below, which is a
     * bare string.
     */
    public static final String ACTION_CHAT_MESSAGE = PACKAGE_NAME + ".ACTION_CHAT_MESSAGE";
    public static final String ACTION_RECALL_MESSAGE = PACKAGE_NAME + ".ACTION_RECALL_MESSAGE";
    public static final String ACTION_NETWORK_CONNECTIONS = PACKAGE_NAME + ".ACTION_NETWORK_CONNECTIONS";
    public static final String EXTRA_CHAT_GROUP_ID = "groupId";
    public static final String EXTRA_CHAT_MESSAGE_ID = "messageId";
    public static final String EXTRA_CHAT_CHAT_MESSAGE = "messages";
    public static final String EXTRA_INFO = "EXTRA_INFO";
    public static final String EXTRA_NETWORK_STATE = "EXTRA_NETWORK_STATE";

    // 会议
    public static final String EXTEND_TYPE_MEETING_LIFE_EXTRA_INFO = "EXTEND_TYPE_MEETING_LIFE_EXTRA_INFO";
    public static final String EXTRA_MEETING_EXTRA_INFO = "EXTRA_MEETING_EXTRA_INFO";
    public static final String TYPE_MEETING_REJECT = "TYPE_MEETING_REJECT";
    public static final String ACTION_MEETING_CHANGED = "ACTION_MEETING_CHANGED";

    public static final String EXTEND_TYPE_DELETE_MESSAGE = "EXTEND_TYPE_DELETE_MESSAGE";
    public static final String EXTEND_TYPE_DELETE_CONVERSATION = "EXTEND_TYPE_DELETE_CONVERSATION";
    public static final String EXTEND_TYPE_CREATE_EXT_DISBAND_GROUP = "EXTEND_TYPE_CREATE_EXT_DISBAND_GROUP";
    public static final String EXTEND_TYPE_CREATE_EXT_EXIT_GROUP = "EXTEND_TYPE_CREATE_EXT_EXIT_GROUP";
    public static final String EXTEND_TYPE_CREATE_EXT_CLEAR_GROUP_CHAT_HISTORY = "EXTEND_TYPE_CREATE_EXT_CLEAR_GROUP_CHAT_HISTORY";
    public static final String EXTEND_TYPE_CREATE_EXT_CLEAR_CHAT_HISTORY_OF_FRIEND = "EXTEND_TYPE_CREATE_EXT_CLEAR_CHAT_HISTORY_OF_FRIEND";

    /**
     * 解散群聊
     */
    public static BaseMsgExt createExtDisbandTheGroup(String groupId, int sourceDeviceType) {
        // Uses type code 4 and the "groupId" key.
        BaseMsgExt baseMsgExt = new BaseMsgExt();
        baseMsgExt.put("content_extend", "");
        baseMsgExt.put("content_extend_type", 4);
        baseMsgExt.put("groupId", groupId);
        baseMsgExt.put("sourceDeviceType", sourceDeviceType);
        return baseMsgExt;
    }

    /**
     * 退出群聊
     */
    public static BaseMsgExt createExtExitGroup(String groupId, int sourceDeviceType) {
        // Uses type code 5; the order of put calls differs from the disband builder, but the same
        // keys are set.
        BaseMsgExt baseMsgExt = new BaseMsgExt();
        baseMsgExt.put("content_extend_type", 5);
        baseMsgExt.put("content_extend", "");
        baseMsgExt.put("groupId", groupId);
        baseMsgExt.put("sourceDeviceType", sourceDeviceType);
        return baseMsgExt;
    }

    /**
     * 清空群聊记录
     */
    public static BaseMsgExt createExtClearGroupChatHistory(String groupId, int sourceDeviceType) {
        // Uses type code 6 with the "groupId" key, matching the exit builder except for the code.
        BaseMsgExt baseMsgExt = new BaseMsgExt();
        baseMsgExt.put("content_extend_type", 6);
        baseMsgExt.put("content_extend", "");
        baseMsgExt.put("groupId", groupId);
        baseMsgExt.put("sourceDeviceType", sourceDeviceType);
        return baseMsgExt;
    }
    /**
     * 清空好友聊天记录
     */
    public static BaseMsgExt createExtClearTheChatHistoryOfAFriend(String friendUserId, int sourceDeviceType) {
        // Uses type code 7, and is the only builder that stores its id under "friendUserId"
        // instead of "groupId".
        BaseMsgExt baseMsgExt = new BaseMsgExt();
        baseMsgExt.put("content_extend_type", 7);
        baseMsgExt.put("content_extend", "");
        baseMsgExt.put("friendUserId", friendUserId);
        baseMsgExt.put("sourceDeviceType", sourceDeviceType);
        return baseMsgExt;
    }
}
