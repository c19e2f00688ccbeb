/*
 * Adapts an imlib Conversation for display, backed by either a YLGroup or a Friend. The
 * constructor converts the conversation into a ChatMessage once, through ChatFactory. The display
 * time, sort key and preview text are all derived from that ChatMessage, so replacing it with
 * setChatMessage changes all three. The unread count is read from and written to the Conversation
 * itself, and is 0 while that is null.
 */
package com.sybeto.rclib.model;

import com.sybeto.rclib.utils.ChatFactory;
import com.sybeto.rclib.utils.TimeUtils;

import io.rong.imlib.model.Conversation;

public class YLConversation {

    private Conversation conversation;
    private ChatMessage chatMessage;

    private YLGroup ylGroup;
    private Friend friend;

    public YLConversation(Conversation conversation, YLGroup ylGroup) {
        this.conversation = conversation;
        this.ylGroup = ylGroup;
        // A null conversation leaves chatMessage null, so the time getters and the preview getter
        // return "" or 0.
        if (conversation != null) {
            chatMessage = ChatFactory.rimMsg2chatMsg(conversation);
        }
    }

    public YLConversation(Conversation conversation, Friend friend) {
        this.conversation = conversation;
        this.friend = friend;
        if (conversation != null) {
            chatMessage = ChatFactory.rimMsg2chatMsg(conversation);
        }
    }

    public int getUnreadMessageCount() {
        if (conversation == null)
            return 0;
        return conversation.getUnreadMessageCount();
    }

    public void increaseUnreadMessageCount() {
        if (conversation != null) {
            // Writes into the wrapped Conversation object, so anything else holding that object
            // sees the new count.
            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        }
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    public YLGroup getYlGroup() {
        return ylGroup;
    }

    public Friend getFriend() {
        return friend;
    }

    public boolean isFriend() {
        return friend != null;
    }

    public boolean isContainTerminal() {
        return ylGroup != null && ylGroup.getIsContainSmartDevice() == 1;
    }

    public String getTargetId() {
        // When ylGroup is null, friend must be set. getTitle and getPic below follow the same
        // rule.
        return (ylGroup == null) ? friend.getUserId() : ylGroup.getGroupId();
    }

    public String getTitle() {
        return (ylGroup == null) ? friend.getDisplayName() : ylGroup.getGroupName();
    }

    public String getPic() {
        return (ylGroup == null) ? friend.getPic() : ylGroup.getPic();
    }


    /**
     * @return 最后一条消息显示的时间
     */
    public String getLastMsgTime() {
        if (chatMessage == null) return "";
        // createTime must be in the shown pattern. Its getTime() value is then handed to
        // TimeUtils.getMessageTime for display.
        return TimeUtils.getMessageTime(
                TimeUtils.stringToDate(chatMessage.getCreateTime(), "yyyy年MM月dd日 HH:mm:ss").getTime()
        );
    }

    /**
     * @return 最后一条消息用于排序的时间
     */
    public long getSortTime() {
        if (chatMessage == null) return 0;
        // createTime is parsed with the same pattern as getLastMsgTime, and its getTime() value is
        // the sort key. A conversation with no message gets a key of 0.
        return TimeUtils.stringToDate(chatMessage.getCreateTime(), "yyyy年MM月dd日 HH:mm:ss").getTime();
    }

    public String getLastMsgDesc() {
        if (chatMessage == null)
            return "";

        // Voice, image, video, file, music and call messages show a fixed bracketed label instead
        // of their content.
        if (chatMessage.getContentType() == ChatMessage.TYPE_VOICE) {
            return "[语音]";
        }
        if (chatMessage.getContentType() == ChatMessage.TYPE_IMAGE) {
            return "[图片]";
        }
        if (chatMessage.getContentType() == ChatMessage.TYPE_VIDEO) {
            return "[视频]";
        }
        if (chatMessage.getContentType() == ChatMessage.TYPE_FILE) {
            return "[文件]";
        }
        if (chatMessage.getContentType() == ChatMessage.TYPE_MUSIC) {
            return "[音乐]";
        }
        if (chatMessage.getContentType() == ChatMessage.TYPE_VOIP) {
            return "[通话]";
        }
        if (chatMessage.getContentType() == ChatMessage.TYPE_SYSTEM) {
            // System messages in admin groups get an empty preview. In every other conversation
            // they show their text, like ordinary messages.
            if (ylGroup != null && ylGroup.getGroupType() == YLGroup.GROUP_TYPE_ADMIN) {
                return "";
            }
            return chatMessage.getContent();
        }
        return chatMessage.getContent();

    }

    @Override
    public String toString() {
        return "YLConversation{" +
                "conversation=" + conversation +
                ", ylGroup=" + ylGroup +
                ", friend=" + friend +
                '}';
    }
}
