/*
 * Merges three separately fetched lists, Rong conversations, groups and friends, into one
 * YLConversation list. Each handleData call may supply any of the lists; the merge waits until all
 * three have arrived, then pairs every group with its conversation and each friend with an
 * existing one, optionally sorts, and calls onCallback.
 */
package com.sybeto.rclib.listener;

import android.util.Log;

import com.sybeto.rclib.model.Friend;
import com.sybeto.rclib.model.YLConversation;
import com.sybeto.rclib.model.YLGroup;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public abstract class RIMConversationCallback implements OnSimpleCallback<ArrayList<YLConversation>> {

    private final String TAG = "RIMConversationCallback";

    private List<Conversation> conversations;

    private List<YLGroup> ylGroups;

    private List<Friend> friends;

    /**
     * Defaults to true through the no-arg constructor.
     */
    private boolean needSort;

    public RIMConversationCallback(boolean needSort) {
        this.needSort = needSort;
    }

    public RIMConversationCallback() {
        this(true);
    }

    /**
     * Both this and the TAG lock are held, so deliveries from different threads are serialized.
     */
    public final synchronized void handleData(List<Conversation> conversations, List<YLGroup> ylGroups, List<Friend> friends) {
        Log.d(TAG, "RCManager handleData css:" + conversations + " gs:" + ylGroups + " fs:" + friends);
        synchronized (TAG) {
            // Only the first non-null value of each list is kept; later values are ignored, and
            // once all three are stored every further call rebuilds and calls onCallback again.
            if (this.conversations == null && conversations != null) {
                this.conversations = conversations;
            }
            if (this.ylGroups == null && ylGroups != null) {
                this.ylGroups = ylGroups;
            }
            if (this.friends == null && friends != null) {
                this.friends = friends;
            }

            if (this.conversations == null || this.ylGroups == null || this.friends == null) {
                return;
            }

            ArrayList<YLConversation> ylConversations = new ArrayList<>();
            // Conversations are indexed by targetId; if two share an id, the later one wins.
            HashMap<String, Conversation> hashMap = new HashMap<>();
            for (Conversation conversation : this.conversations) {
                hashMap.put(conversation.getTargetId(), conversation);
            }
            for (YLGroup ylGroup : this.ylGroups) {
                Conversation conversation = hashMap.get(ylGroup.getGroupId());
                // Groups without a conversation still appear, with a new GROUP conversation built
                // from the group's id and name.
                if (conversation == null) {
                    conversation = Conversation.obtain(Conversation.ConversationType.GROUP,
                            ylGroup.getGroupId(), ylGroup.getGroupName());
                }
                YLConversation ylConversation = new YLConversation(conversation, ylGroup);
                ylConversations.add(ylConversation);
            }
            for (Friend friend : this.friends) {
                Conversation conversation = hashMap.get(friend.getUserId());
                // Friends are included only when a conversation already exists for their userId.
                if (conversation != null) {
                    YLConversation ylConversation = new YLConversation(conversation, friend);
                    ylConversations.add(ylConversation);
                }
            }

            if (needSort) {
                // 按 sortTime 降序排序，时间越大越靠前
                Collections.sort(ylConversations, new Comparator<YLConversation>() {
                    @Override
                    public int compare(YLConversation o1, YLConversation o2) {
                        // Descending by sortTime: times 100, 300, 200 come out as 300, 200, 100.
                        long compare = o2.getSortTime() - o1.getSortTime();
                        return compare == 0 ? 0 : (compare > 0 ? 1 : -1);
                    }
                });
            }
            onCallback(true, null, ylConversations);

        }


    }

}
