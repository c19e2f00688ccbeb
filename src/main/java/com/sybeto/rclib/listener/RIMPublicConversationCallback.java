/*
 * Merges the conversation list with the category list into a list of YLCategory, each holding one
 * YLConversation per group of that category, and delivers it through onCallback. Both inputs are
 * cached on their first non-null delivery and the merge runs only once both are present, so they
 * may arrive in either order. needSort, fixed at construction, decides whether the conversations
 * inside each category are ordered by descending sort time.
 */
package com.sybeto.rclib.listener;

import android.util.Log;

import com.sybeto.rclib.model.Category;
import com.sybeto.rclib.model.YLCategory;
import com.sybeto.rclib.model.YLConversation;
import com.sybeto.rclib.model.YLGroup;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 融云公共会话列表回调：
 * 会话列表的回调 + 分类的回调
 */
public abstract class RIMPublicConversationCallback implements OnSimpleCallback<ArrayList<YLCategory>> {
    private final String TAG = "RIMPublicConverCB";
    private List<Conversation> conversations;
    private List<Category> categories;
    private boolean needSort; // 组内是否需要排序

    /**
     * Defaults to sorting within each category.
     */
    public RIMPublicConversationCallback() {
        this(true);
    }

    public RIMPublicConversationCallback(boolean needSort) {
        this.needSort = needSort;
    }

    /**
     * Every call after both inputs are cached rebuilds and redelivers the full result; later
     * non-null arguments are ignored because the caches are never replaced.
     */
    public final synchronized void handleData(List<Conversation> css, List<Category> cs) {
        Log.d(TAG, "RCManager handleData css:" + css + " gs:" + cs);
        synchronized (TAG) {
            if (conversations == null && css != null) {
                conversations = css;
            }
            if (categories == null && cs != null) {
                categories = cs;
            }

            if (conversations == null || categories == null) {
                return;
            }

            ArrayList<YLCategory> result = new ArrayList<>();

            // Keyed by target id; for duplicate ids the later conversation wins.
            Map<String, Conversation> map = new HashMap<>();
            for (Conversation c : conversations) {
                map.put(c.getTargetId(), c);
            }

            for (Category c : categories) {
                ArrayList<YLGroup> groups = c.getGroups();
                ArrayList<YLConversation> list = new ArrayList<>();
                for (YLGroup g : groups) {
                    Conversation conversation = map.get(g.getGroupId());
                    // A group with no matching conversation still appears, backed by a newly
                    // obtained GROUP conversation named after the group.
                    if (conversation == null) {
                        conversation = Conversation.obtain(Conversation.ConversationType.GROUP, g.getGroupId(), g.getGroupName());
                    }
                    list.add(new YLConversation(conversation, g));
                }
                if (needSort) {
                    Collections.sort(list, new Comparator<YLConversation>() {
                        @Override
                        public int compare(YLConversation o1, YLConversation o2) {
                            // Sign comparison keeps descending order without truncating the long
                            // difference to int.
                            long diff = o2.getSortTime() - o1.getSortTime();
                            if (diff == 0)
                                return 0;
                            return diff > 0 ? 1 : -1;
                        }
                    });
                }
                // Categories keep their input order; only the groups inside each one are
                // reordered.
                result.add(new YLCategory(c, list));
            }

            onCallback(true, null, result);
        }
    }
}
