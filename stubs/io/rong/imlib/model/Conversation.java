/*
 * Fills the snapshot from one latest message; the draft, portrait, mention count, received status
 * and notification status are fixed values here, where the SDK gives the values it has stored.
 */
package io.rong.imlib.model;

/**
 * Stand-in for the IM SDK's Conversation: a snapshot of one conversation (its latest message and
 * unread count) handed out by the IM client (stand-in).
 */
public class Conversation {

    /** Declared in the SDK's order: ordinal() goes to the server as the conversation type. */
    public enum ConversationType {
        NONE, PRIVATE, DISCUSSION, GROUP, CHATROOM, CUSTOMER_SERVICE, SYSTEM
    }

    private ConversationType conversationType;
    private String targetId;
    private String conversationTitle;
    private int unreadMessageCount;
    private Message latestMessage;

    public static Conversation obtain(ConversationType type, String targetId, String title) {
        Conversation conversation = new Conversation();
        conversation.conversationType = type;
        conversation.targetId = targetId;
        conversation.conversationTitle = title;
        return conversation;
    }

    /** Used by the IM client when it builds the conversation list. */
    public void setLatestMessage(Message latestMessage) {
        this.latestMessage = latestMessage;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public MessageContent getLatestMessage() {
        return latestMessage == null ? null : latestMessage.getContent();
    }

    public int getLatestMessageId() {
        return latestMessage == null ? 0 : latestMessage.getMessageId();
    }

    public String getSenderUserId() {
        return latestMessage == null ? null : latestMessage.getSenderUserId();
    }

    public String getSenderUserName() {
        UserInfo user = latestMessage == null || latestMessage.getContent() == null ? null : latestMessage.getContent().getUserInfo();
        return user == null ? null : user.getName();
    }

    public long getSentTime() {
        return latestMessage == null ? 0 : latestMessage.getSentTime();
    }

    public long getReceivedTime() {
        return getSentTime();
    }

    public Message.SentStatus getSentStatus() {
        return latestMessage == null ? null : latestMessage.getSentStatus();
    }

    public Message.ReceivedStatus getReceivedStatus() {
        return null;
    }

    /**
     * Gives a class name such as TextMessage, not an SDK object name such as RC:TxtMsg.
     */
    public String getObjectName() {
        return latestMessage == null ? null : latestMessage.getContent().getClass().getSimpleName();
    }

    public String getDraft() {
        return "";
    }

    public String getPortraitUrl() {
        return "";
    }

    public int getMentionedCount() {
        return 0;
    }

    public String getNotificationStatus() {
        return "NOTIFY";
    }
}
