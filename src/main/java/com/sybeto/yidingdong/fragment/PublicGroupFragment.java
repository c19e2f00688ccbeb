/*
 * Shows public group categories as a horizontal strip and the groups of the selected category in a
 * list below. Each resume fetches the categories from RCManager, refills the strip and reselects
 * the category stored in PublicTitleAdapter.group_public_position, falling back to the first when
 * that index no longer exists. A tap on a group clears its unread count and opens its chat; a long
 * press offers follow or unfollow and patches the row on success. Incoming messages update the
 * cached categories even while hidden.
 */
package com.sybeto.yidingdong.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.common.base.BaseFragment;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.listener.RIMPublicConversationCallback;
import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.rclib.model.YLCategory;
import com.sybeto.rclib.model.YLConversation;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.adapter.GroupPublicAdapter;
import com.sybeto.yidingdong.adapter.PublicTitleAdapter;
import com.sybeto.yidingdong.ui.chat.ChatActivity;
import com.sybeto.yidingdong.view.MenuPopWindow2;

import java.util.ArrayList;

/**
 * The public tab: the public group categories on top and the groups of the chosen one below. A tap
 * opens the group chat, a long press follows or unfollows it.
 */
public class PublicGroupFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private PublicTitleAdapter titleAdapter;
    private GroupPublicAdapter groupAdapter;
    /**
     * Replaced by each fetch; showCategory and receiveFromActivity read whichever list is current.
     */
    private ArrayList<YLCategory> categories = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_public_group, container, false);
        RecyclerView titleRecyclerView = view.findViewById(R.id.titleRecyclerView);
        titleRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        titleAdapter = new PublicTitleAdapter(getActivity(), categories);
        titleAdapter.setOnItemClick(new GroupPublicAdapter.OnItemClick() {
            @Override
            public void onCallItemClick(int position) {
                showCategory(position);
            }
        });
        titleRecyclerView.setAdapter(titleAdapter);

        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts empty; rows arrive only after the first fetch calls showCategory.
        groupAdapter = new GroupPublicAdapter(getActivity(), new ArrayList<YLConversation>());
        groupAdapter.setOnItemClick(new GroupPublicAdapter.OnItemClick() {
            @Override
            public void onCallItemClick(int position) {
                YLConversation conversation = groupAdapter.getYLConversations().get(position);
                // Clearing the unread status passes no callback, so the chat opens without waiting
                // for it.
                RCManager.getInstance().clearUnreadStatus(conversation, null);
                ChatActivity.newInstance(getContext(), conversation.getTargetId(), null);
            }
        });
        groupAdapter.setOnItemLongClick(new GroupPublicAdapter.OnItemLongClick() {
            @Override
            public void onCallItemLongClick(int position, boolean focus, String targetId, int isFocusByVendor) {
                focusOperation(position, focus, targetId, isFocusByVendor);
            }
        });
        mRecyclerView.setAdapter(groupAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        obtainData();
    }

    private void obtainData() {
        RCManager.getInstance().obtainPublicGroupConversations(new RIMPublicConversationCallback() {
            @Override
            public void onCallback(boolean success, String errDescription, ArrayList<YLCategory> data) {
                if (!success) {
                    showToast(errDescription);
                    return;
                }
                // The fetch answers asynchronously; a null adapter means the view was never
                // created, so the result is dropped.
                if (groupAdapter == null) {
                    return;
                }
                categories = data;
                titleAdapter.replaceAll(categories);
                // Keeps the last chosen category across resumes: a saved index of 3 with only 2
                // categories falls back to 0.
                showCategory(PublicTitleAdapter.group_public_position < categories.size() ? PublicTitleAdapter.group_public_position : 0);
            }
        });
    }

    private void showCategory(int position) {
        // The index is stored in a static field, so it outlives this fragment instance; the strip
        // is then notified to rebind.
        PublicTitleAdapter.group_public_position = position;
        titleAdapter.notifyDataSetChanged();
        // An index past the end shows an empty list instead of failing, which also covers an empty
        // category list.
        groupAdapter.replaceAll(position < categories.size() ? categories.get(position).getYlConversations() : new ArrayList<YLConversation>());
    }

    private void focusOperation(int position, boolean focus, String targetId, int isFocusByVendor) {
        MenuPopWindow2.getInstance(getContext()).show(mRecyclerView.findViewHolderForAdapterPosition(position).itemView, focus ? "取消关注" : "关注", new MenuPopWindow2.OnItemClick() {
            @Override
            public void onItemClick(int which) {
                // A vendor-set follow (flag 1) cannot be undone, so unfollow is refused here
                // before any request; following is always sent.
                if (focus && isFocusByVendor == 1) {
                    showToast("定制群组，不能取消关注。");
                    return;
                }
                RCManager.getInstance().focusOperation(targetId, !focus, new OnSimpleCallback<Boolean>() {
                    @Override
                    public void onCallback(boolean success, String errDescription, Boolean data) {
                        if (!success) {
                            showToast(errDescription);
                            return;
                        }
                        // Updates only the local model and that one row after the server confirms;
                        // position is the one captured at the long press.
                        groupAdapter.getYLConversations().get(position).getYlGroup().setFocus(!focus);
                        groupAdapter.notifyItemChanged(position);
                        showToast(focus ? "已取消" : "已关注");
                    }
                });
            }
        });
    }

    /**
     * Called for every chat message, also while the tab is not shown; a message of a listed group
     * updates its row.
     */
    public void receiveFromActivity(String targetId, ChatMessage message) {
        // Every category is scanned, so a group listed under several categories is updated in
        // each.
        for (YLCategory category : categories) {
            for (YLConversation conversation : category.getYlConversations()) {
                if (TextUtils.equals(targetId, conversation.getTargetId())) {
                    conversation.setChatMessage(message);
                    conversation.increaseUnreadMessageCount();
                }
            }
        }
        // The list is redrawn only while the fragment is added; the model was updated above either
        // way.
        if (isAdded()) {
            groupAdapter.notifyDataSetChangedAfterSort();
        }
    }
}
