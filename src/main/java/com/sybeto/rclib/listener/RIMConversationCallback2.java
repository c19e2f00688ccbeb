/*
 * Merges three separately arriving inputs (the conversation list, the group sets and the friend
 * list) into one YLConversationSets and delivers it through onCallback. Each input is cached on
 * its first non-null delivery, and nothing is built until all three are cached, so callers may
 * pass one argument at a time in any order with the others null. Base groups and friends fill
 * baseConversations, which is then sorted newest first; smart groups fill smartConversations
 * unsorted.
 */
package com.sybeto.rclib.listener;

import android.util.Log;

import com.sybeto.rclib.model.Friend;
import com.sybeto.rclib.model.YLConversation;
import com.sybeto.rclib.model.YLConversationSets;
import com.sybeto.rclib.model.YLGroup;
import com.sybeto.rclib.model.YLGroupSets;

import io.rong.imlib.model.Conversation;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 融云会话列表回调：
 * 会话列表的回调 + 群组的回调 + 好友的回调（对应更新的事件）
 */
public abstract class RIMConversationCallback2 implements OnSimpleCallback<YLConversationSets> {
    private final String TAG = "RIMConversationCB2";
    /**
     * Like groupSets and friends, set only by the first non-null delivery; later non-null
     * arguments to handleData never replace it.
     */
    private List<Conversation> conversations;
    private YLGroupSets groupSets;
    private List<Friend> friends;

    /**
     * Once all three inputs are cached, every further call rebuilds the whole result from the
     * cached values and delivers it again.
     */
    public final synchronized void handleData(List<Conversation> css, YLGroupSets gss, List<Friend> fs) {
        Log.d(TAG, "RCManager handleData css:" + css + " gs:" + gss + " fs:" + fs);
        synchronized (TAG) {
            if (conversations == null && css != null) {
                conversations = css;
            }
            if (groupSets == null && gss != null) {
                groupSets = gss;
            }
            if (friends == null && fs != null) {
                friends = fs;
            }

            // Until the last missing input arrives, the call only caches and returns without
            // calling onCallback.
            if (conversations == null || groupSets == null || friends == null) {
                return;
            }

            YLConversationSets sets = new YLConversationSets();

            // Keyed by target id so groups and friends can find their conversation; for duplicate
            // ids the later conversation wins.
            Map<String, Conversation> map = new HashMap<>();
            for (Conversation c : conversations) {
                map.put(c.getTargetId(), c);
            }

            for (YLGroup g : groupSets.baseGroup) {
                Conversation c = map.get(g.getGroupId());
                // A group with no conversation still gets an entry, backed by a newly obtained
                // GROUP conversation named after the group.
                if (c == null) {
                    c = Conversation.obtain(Conversation.ConversationType.GROUP, g.getGroupId(), g.getGroupName());
                }
                sets.baseConversations.add(new YLConversation(c, g));
            }

            for (Friend f : friends) {
                Conversation c = map.get(f.getUserId());
                // Friends without an existing conversation are left out, unlike groups.
                if (c != null) {
                    YLConversation conversation = new YLConversation(c, f);
                    sets.baseConversations.add(conversation);
                }
            }

            for (YLGroup g : groupSets.smartGroup) {
                Conversation c = map.get(g.getGroupId());
                if (c == null) {
                    c = Conversation.obtain(Conversation.ConversationType.GROUP, g.getGroupId(), g.getGroupName());
                }
                sets.smartConversations.add(new YLConversation(c, g));
            }

            Collections.sort(sets.baseConversations, new Comparator<YLConversation>() {
                @Override
                public int compare(YLConversation o1, YLConversation o2) {
                    // Returns the sign rather than casting the long difference to int, giving
                    // descending order: with o1 at 300 and o2 at 100, diff is -200, so compare
                    // returns -1 and 300 sorts first.
                    long diff = o2.getSortTime() - o1.getSortTime();
                    if (diff == 0)
                        return 0;
                    return diff > 0 ? 1 : -1;
                }
            });

            onCallback(true, null, sets);
        }
    }
}
