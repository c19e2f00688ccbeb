/*
 * Static builders that each create a fresh BaseMsgExt, set its content type first and then fill
 * only the keys that type needs. Extending BaseMsgExt lets the EXTEND_TYPE_* constants be used
 * unqualified; the class holds no state of its own.
 */
package com.sybeto.rclib.http.model.msgext;

public class MsgExtFactory extends BaseMsgExt {

    /**
     * 管理员事件封装
     */
    public static BaseMsgExt createExtAdmin(int role) {
        BaseMsgExt ext = new BaseMsgExt();
        ext.setContentType(EXTEND_TYPE_ADMIN);
        ext.setRole(role);
        return ext;
    }

    public static BaseMsgExt createExtDeleteConversation(String friendUserId, int sourceDeviceType,
                                                         boolean isClearMsg) {
        BaseMsgExt ext = new BaseMsgExt();
        ext.setContentType(EXTEND_TYPE_DELETE_CONVERSATION);
        ext.setFriendUserId(friendUserId);
        ext.setSourceDeviceType(sourceDeviceType);
        // The boolean is stored as 1 or 0, matching BaseMsgExt.isClearMsg, which treats only 1 as
        // true.
        ext.setClearMsg(isClearMsg ? 1 : 0);
        return ext;
    }

    /**
     * Recall event: carries the message uid and the source device type, with no group or friend
     * id.
     */
    public static BaseMsgExt createExtDeleteMessage(String msgUid, int sourceDeviceType) {
        BaseMsgExt ext = new BaseMsgExt();
        ext.setContentType(EXTEND_TYPE_DELETE_MESSAGE);
        ext.setMsgUid(msgUid);
        ext.setSourceDeviceType(sourceDeviceType);
        return ext;
    }

    /**
     * type 4 群解散公告
     */
    public static BaseMsgExt createExtDisbandTheGroup(String groupId, int sourceDeviceType) {
        BaseMsgExt ext = new BaseMsgExt();
        // Types 4 to 7 have no named constant in BaseMsgExt and are written as literals here; each
        // also writes an empty content_extend before the device type and id.
        ext.setContentType(4);
        ext.setContent("");
        ext.setSourceDeviceType(sourceDeviceType);
        ext.setGroupId(groupId);
        return ext;
    }

    /**
     * type 5 退出群聊公告
     */
    public static BaseMsgExt createExtExitGroup(String groupId, int sourceDeviceType) {
        BaseMsgExt ext = new BaseMsgExt();
        ext.setContentType(5);
        ext.setContent("");
        ext.setSourceDeviceType(sourceDeviceType);
        ext.setGroupId(groupId);
        return ext;
    }

    /**
     * type 6 清空群聊天记录
     */
    public static BaseMsgExt createExtClearGroupChatHistory(String groupId, int sourceDeviceType) {
        BaseMsgExt ext = new BaseMsgExt();
        ext.setContentType(6);
        ext.setContent("");
        ext.setSourceDeviceType(sourceDeviceType);
        ext.setGroupId(groupId);
        return ext;
    }

    /**
     * type 7 清空单聊天记录
     */
    public static BaseMsgExt createExtClearTheChatHistoryOfAFriend(String friendUserId,
                                                                   int sourceDeviceType) {
        // Unlike types 4 to 6, which key on groupId, type 7 records the peer in friendUserId.
        BaseMsgExt ext = new BaseMsgExt();
        ext.setContentType(7);
        ext.setContent("");
        ext.setSourceDeviceType(sourceDeviceType);
        ext.setFriendUserId(friendUserId);
        return ext;
    }

}
