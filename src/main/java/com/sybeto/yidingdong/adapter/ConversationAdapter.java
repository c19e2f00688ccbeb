/*
 * Shows chat conversations, each with a combined member-avatar picture for groups or one picture
 * otherwise, plus title, last message, time and an unread badge. The caller fills it through
 * updateListView, may then sort it by notifyDataSetChangedAfterSort, and reads or edits the same
 * backing list through getYLConversations. Taps go to the OnItemClick listener; long presses go to
 * one of two listeners depending on whether the row is a group the current user is not a member
 * of.
 */
package com.sybeto.yidingdong.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.model.YLConversation;
import com.sybeto.rclib.model.YLGroup;
import com.sybeto.rclib.model.YLMember;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.view.MultiPlayerAvatarImageGroup;
import com.sybeto.yidingdong.view.badge.Badge;
import com.sybeto.yidingdong.view.badge.QBadgeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Conversation rows of the chat tab. It keeps its own copy of the list given to updateListView;
 * getYLConversations returns that copy, so the caller may reorder or edit it in place.
 */
public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ViewHolder> {

    private final Context context;
    /**
     * Owned by the adapter and final; updateListView refills it in place, so a reference taken
     * from getYLConversations stays valid across refills.
     */
    private final ArrayList<YLConversation> ylConversations = new ArrayList<>();
    private OnItemClick onItemClick;
    private OnItemLongClick myOnItemLongClick;
    /**
     * Reuses the public-group long-press interface; it receives position, follow state, group id
     * and vendor flag instead of the conversation.
     */
    private GroupPublicAdapter.OnItemLongClick onItemLongClick;

    public ConversationAdapter(Context context) {
        this.context = context;
    }

    public interface OnItemClick {
        void onItemClick(YLConversation conversation, int pos);
    }

    public interface OnItemLongClick {
        void onCallItemLongClick(View view, YLConversation conversation, int pos);
    }

    public void setContactsListener(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Null turns long presses off, as the sort tab needs for dragging.
     */
    public void setMyOnItemLongClick(OnItemLongClick myOnItemLongClick) {
        this.myOnItemLongClick = myOnItemLongClick;
    }

    /**
     * Long press on a followed public group, i.e. a group the user is not a member of.
     */
    public void setOnItemLongClick(GroupPublicAdapter.OnItemLongClick onItemLongClick) {
        this.onItemLongClick = onItemLongClick;
    }

    public ArrayList<YLConversation> getYLConversations() {
        return ylConversations;
    }

    /**
     * Copies the entries rather than keeping list, so later changes to the caller's list do not
     * show here until the next call.
     */
    public void updateListView(ArrayList<YLConversation> list) {
        ylConversations.clear();
        ylConversations.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Newest message first when sort is true; otherwise the order stays (the sort tab keeps its own
     * order).
     */
    public void notifyDataSetChangedAfterSort(boolean sort) {
        if (sort) {
            Collections.sort(ylConversations, new Comparator<YLConversation>() {
                @Override
                public int compare(YLConversation o1, YLConversation o2) {
                    // Compares the sign of the long difference instead of casting it to int, which
                    // could flip or zero the result for large gaps; o1 at 100 and o2 at 200 give
                    // 1, so o2, the newer, comes first.
                    long dif = o2.getSortTime() - o1.getSortTime();
                    return dif == 0 ? 0 : (dif > 0 ? 1 : -1);
                }
            });
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_conversation, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final YLConversation conversation = ylConversations.get(position);
        final YLGroup group = conversation.getYlGroup();
        // Groups show their members' avatars; friends, and groups sent without members, one picture.
        if (group != null && group.getYLMembers().size() > 0) {
            holder.head.setVisibility(View.VISIBLE);
            holder.fromavatar.setVisibility(View.GONE);
            holder.head.setImageList(group.getGroupCombineUrls());
            holder.head.setShowMeetingIcon(group.isRoomUsed());
        } else {
            holder.head.setVisibility(View.GONE);
            holder.fromavatar.setVisibility(View.VISIBLE);
            Glide.with(context).load(conversation.getPic()).error(R.mipmap.def_s_head).into(holder.fromavatar);
        }
        holder.name.setText(conversation.getTitle());
        holder.content.setText(conversation.getLastMsgDesc());
        holder.time.setText(conversation.getLastMsgTime());
        holder.badge.setBadgeNumber(conversation.getUnreadMessageCount());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    // Reads the position at tap time, so a row moved since binding reports where
                    // it is now.
                    onItemClick.onItemClick(conversation, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unhandled, so long presses do nothing
                // while no own listener is set, even if the public-group listener is.
                if (myOnItemLongClick == null) {
                    return false;
                }
                // A group whose member list lacks the current user goes to the public-group
                // listener; when that listener is unset, such a row falls back to the own listener
                // like any other row.
                if (group != null && onItemLongClick != null && !isMember(group)) {
                    onItemLongClick.onCallItemLongClick(holder.getAdapterPosition(), group.isFocus(), group.getGroupId(), group.getIsFocusByVendor());
                } else {
                    myOnItemLongClick.onCallItemLongClick(v, conversation, holder.getAdapterPosition());
                }
                return true;
            }
        });
    }

    /**
     * Linear scan comparing the logged-in user's uid with each member's user id; an empty member
     * list gives false.
     */
    private boolean isMember(YLGroup group) {
        String uid = RCManager.getInstance().getUser().getUid();
        for (YLMember member : group.getYLMembers()) {
            if (TextUtils.equals(uid, member.getUserId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return ylConversations.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView fromavatar;
        MultiPlayerAvatarImageGroup head;
        TextView name, content, time;
        Badge badge;

        ViewHolder(View itemView) {
            super(itemView);
            fromavatar = itemView.findViewById(R.id.fromavatar);
            head = itemView.findViewById(R.id.head);
            name = itemView.findViewById(R.id.name);
            content = itemView.findViewById(R.id.content);
            time = itemView.findViewById(R.id.time);
            // The badge is drawn over the avatar container and created once per holder, so
            // recycled rows reuse it.
            badge = new QBadgeView(itemView.getContext()).bindTarget(itemView.findViewById(R.id.avatar));
        }
    }
}
