/*
 * Debug helpers that turn IM library Conversation objects into text and write them to the log
 * under one tag.
 */
package com.sybeto.rclib;

import android.util.Log;

import io.rong.imlib.model.Conversation;

import java.util.List;

public class TestLog {

    /**
     * One shared tag, so all output can be filtered together.
     */
    private static final String TAG = "TestLog-RCManager";

    /**
     * 将单个的Conversation转换成字符串的形式
     */
    public static String getConversationString(Conversation conversation) {
        // Each getter result goes on its own line after a newline and the getter name. The output
        // therefore starts with a line break, and null values print as the word null.
        StringBuilder sb = new StringBuilder();
        sb.append("\ngetConversationTitle ").append(conversation.getConversationTitle());
        sb.append("\ngetDraft ").append(conversation.getDraft());
        sb.append("\ngetObjectName ").append(conversation.getObjectName());
        sb.append("\ngetSenderUserId ").append(conversation.getSenderUserId());
        sb.append("\ngetPortraitUrl ").append(conversation.getPortraitUrl());
        sb.append("\ngetSenderUserName ").append(conversation.getSenderUserName());
        sb.append("\ngetTargetId ").append(conversation.getTargetId());
        sb.append("\ngetLatestMessage ").append(conversation.getLatestMessage());
        sb.append("\ngetLatestMessageId ").append(conversation.getLatestMessageId());
        sb.append("\ngetMentionedCount ").append(conversation.getMentionedCount());
        sb.append("\ngetReceivedStatus ").append(conversation.getReceivedStatus());
        sb.append("\ngetReceivedTime ").append(conversation.getReceivedTime());
        sb.append("\ngetSentStatus ").append(conversation.getSentStatus());
        sb.append("\ngetSentTime ").append(conversation.getSentTime());
        sb.append("\ngetUnreadMessageCount ").append(conversation.getUnreadMessageCount());
        sb.append("\ngetNotificationStatus ").append(conversation.getNotificationStatus());
        return sb.toString();
    }

    /**
     * A null list logs a warning and an empty list logs nothing. Otherwise a single debug entry
     * holds the count followed by every conversation.
     */
    public static void printConversations(List<Conversation> conversations) {
        if (conversations == null) {
            Log.w(TAG, "onSuccess conversations=null");
            return;
        }
        if (conversations.size() != 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("onSuccess ").append(conversations.size());
            // A separator line of equals signs follows each conversation, including the last, so
            // entries stay apart inside the single log message.
            for (Conversation conversation : conversations) {
                sb.append(getConversationString(conversation));
                sb.append("\n========================================================");
            }
            Log.d(TAG, sb.toString());
        }
    }

}
