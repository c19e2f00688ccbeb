package com.sybeto.yidingdong.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sybeto.common.base.BaseFragment;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.http.model.msgext.MsgExtFactory;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.listener.RIMConversationCallback;
import com.sybeto.rclib.listener.RIMConversationCallback2;
import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.rclib.model.YLConversation;
import com.sybeto.rclib.model.YLConversationSets;
import com.sybeto.rclib.model.YLGroup;
import com.sybeto.rclib.voip.model.MeetingLifeExtraInfo;
import com.sybeto.yidingdong.Global;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.adapter.ConversationAdapter;
import com.sybeto.yidingdong.adapter.GroupPublicAdapter;
import com.sybeto.yidingdong.db.YBGroup;
import com.sybeto.yidingdong.ui.BindingForGroupActivity;
import com.sybeto.yidingdong.ui.chat.ChatActivity;
import com.sybeto.yidingdong.ui.dialog.TipDialogFragment;
import com.sybeto.yidingdong.ui.indexbar.DividerItemDecoration;
import com.sybeto.yidingdong.util.YLSimpleCallback;
import com.sybeto.yidingdong.view.MenuPopWindow2;
import com.sybeto.yidingdong.view.MenuPopWindow3;
import com.sybeto.yidingdong.view.RoundRectImageView;
import com.sybeto.yidingdong.view.TipsDialog;
import com.sybeto.yidingdong.view.badge.QBadgeView;
import com.yl.filemodule.dialog.LoadingDialog2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

public class ChatFragment extends BaseFragment implements View.OnClickListener {
    private RadioGroup titleGroup;
    RoundRectImageView frontCoverImageView;
    TextView name;
    private View networkUnavailable;
    private RecyclerView mRecyclerView;
    private ConversationAdapter conversationAdapter;
    private View mRootView;
    ProgressBar progressBar;
    private Context mContext;
    private OnUnreadMessagesChanged onUnreadMessagesChanged;
    private View searchBtn;
    private View addBtn;
    private ArrayList<YBGroup> ybGroups = new ArrayList<>();
    private ItemTouchHelper itemTouchHelper;
    private static final int CAMERA_OK = 202;
    private static final int ScanQRCode = 203;
    private QBadgeView privateGroupBadge, groupSortBadge;
    int CheckedId;
    YLConversationSets conversationSets;
    ArrayList<YLConversation> data;
    private final int WHAT_OBTAIN_DATA = 0X100;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_OBTAIN_DATA:
                    //会话有变化  开启刷新数据
                    obtainData();
                    break;
            }
        }
    };

    public interface OnUnreadMessagesChanged {
        void onBadgeChanged(int num);
    }

    public ChatFragment() {

    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        {   //动态注册广播
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.sybeto.yidingdong.ACTION_NETWORK_CONNECTIONS");
            intentFilter.addAction("EXTEND_TYPE_DELETE_CONVERSATION");
            intentFilter.addAction("EXTEND_TYPE_CREATE_EXT_DISBAND_GROUP");
            intentFilter.addAction("EXTEND_TYPE_CREATE_EXT_EXIT_GROUP");
            LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, intentFilter);
        }
        if (activity instanceof OnUnreadMessagesChanged) {
            onUnreadMessagesChanged = (OnUnreadMessagesChanged) activity;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnUnreadMessagesChanged) {
            onUnreadMessagesChanged = (OnUnreadMessagesChanged) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        }
    }

    private void setMaxFlingVelocity(RecyclerView recycleview, int velocity) {
        try {
            Field field = recycleview.getClass().getDeclaredField("mMaxFlingVelocity");
            field.setAccessible(true);
            field.set(recycleview, velocity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_chat_layout, container, false);

            progressBar = mRootView.findViewById(R.id.progressBar);
            mRecyclerView = mRootView.findViewById(R.id.mRecyclerView);
            titleGroup = mRootView.findViewById(R.id.titleGroup);
            frontCoverImageView = mRootView.findViewById(R.id.frontCoverImageView);
            name = mRootView.findViewById(R.id.name);
            networkUnavailable = mRootView.findViewById(R.id.networkUnavailable);

            mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
            conversationAdapter = new ConversationAdapter(getContext());

            conversationAdapter.setOnItemLongClick(new GroupPublicAdapter.OnItemLongClick() {
                @Override
                public void onCallItemLongClick(int position, boolean isFous, String groupID, int isFocusByVendor) {
                    unsubscribe(position, isFous, groupID, isFocusByVendor);
                }
            });
            conversationAdapter.setMyOnItemLongClick(OnItemLongClick);
            conversationAdapter.setContactsListener(new ConversationAdapter.OnItemClick() {
                @Override
                public void onItemClick(YLConversation conversation, int pos) {
                    RCManager.getInstance().clearUnreadStatus(conversation, new OnSimpleCallback<Boolean>() {
                        @Override
                        public void onCallback(boolean success, String errDescription, Boolean data) {

                        }
                    });
                    ChatActivity.newInstance(mContext, conversation.getYlGroup() == null ? null : conversation.getYlGroup().getGroupId(), conversation.getFriend() != null ? conversation.getFriend().getUserId() : null);
                }
            });

            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mRecyclerView.setAdapter(conversationAdapter);
            mRootView.findViewById(R.id.commit).setOnClickListener(this);
            YLSimpleCallback callback = new YLSimpleCallback(getContext(), ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            callback.setonItemMoveStatus((oldtag, newPos) -> {
                Log.i("fx_onItemMove", "oldPos->" + oldtag + "newPos->" + newPos + "groupSortList-->" + groupSortList.size());
                if (conversationAdapter != null && conversationAdapter.getYLConversations() != null) {
                    mRootView.findViewById(R.id.commit).setVisibility(View.VISIBLE);
                    Collections.swap(conversationAdapter.getYLConversations(), oldtag, newPos);
                    conversationAdapter.notifyItemMoved(oldtag, newPos);
                }

            });
            itemTouchHelper = new ItemTouchHelper(callback);
            titleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    mRootView.findViewById(R.id.commit).setVisibility(View.GONE);
                    mRootView.findViewById(R.id.infoHolder).setVisibility(View.GONE);
                    mRootView.findViewById(R.id.dataempty).setVisibility(View.GONE);
                    conversationAdapter.setMyOnItemLongClick(OnItemLongClick);
                    Log.i("fx_onCheckedChanged", group.findViewById(checkedId).toString());
                    switch (checkedId) {
                        case R.id.privateGroup:
                            itemTouchHelper.attachToRecyclerView(null);
                            obtainData();
                            break;

                        case R.id.groupSort:
                            conversationAdapter.setMyOnItemLongClick(null);
                            itemTouchHelper.attachToRecyclerView(mRecyclerView);
                            obtainData();
                            break;

                        case R.id.followedGroup:
                            itemTouchHelper.attachToRecyclerView(null);
                            obtainPublicGroups4Follow();
                            break;
                    }
                }
            });
            initBadgeView();
        }

        return mRootView;
    }

    //初始化红点控件
    private void initBadgeView() {
        privateGroupBadge = new QBadgeView(getContext());
        privateGroupBadge.bindTarget(mRootView.findViewById(R.id.privateGroup));
        privateGroupBadge
                .setBadgeGravity(Gravity.END | Gravity.TOP)
                .setGravityOffset(0, 0, true)
                .setBadgeTextSize(10, true);
        privateGroupBadge.setOnClickListener(v -> titleGroup.check(R.id.privateGroup));
        groupSortBadge = new QBadgeView(getContext());
        groupSortBadge.bindTarget(mRootView.findViewById(R.id.groupSort));
        groupSortBadge
                .setBadgeGravity(Gravity.END | Gravity.TOP)
                .setGravityOffset(0, 0, true)
                .setBadgeTextSize(10, true);
        groupSortBadge.setOnClickListener(v -> titleGroup.check(R.id.groupSort));
        QBadgeView followedGroupBadge = new QBadgeView(getContext());
        followedGroupBadge.bindTarget(mRootView.findViewById(R.id.followedGroup));
        followedGroupBadge.setOnClickListener(v -> titleGroup.check(R.id.followedGroup));
    }

    private void setPrivateGroupBadgeText(int num) {
        if (privateGroupBadge != null) {
            privateGroupBadge.setBadgeNumber(num);
        }
    }

    private void setGroupSortBadgeText(int num) {
        if (groupSortBadge != null) {
            groupSortBadge.setBadgeNumber(num);
        }
    }

    //删除会话
    private void deleteThisChat(String friendId) {
        MenuPopWindow3.getInstance(getContext()).disMiss();
        TipDialogFragment fragment = new TipDialogFragment();
        fragment.setMsgStr("删除后，将清除聊天记录？");
        fragment.setDetermineClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.dismiss();
                //在服务器上清除聊天记录
                clearConversationAndMessage(friendId);
                //删除会话 也要给自己的人员端联动做处理
                RCManager.getInstance().extendCommand(MsgExtFactory.createExtDeleteConversation(friendId, 0, true), new OnSimpleCallback<Boolean>() {
                    @Override
                    public void onCallback(boolean success, String errDescription, Boolean data) {
                    }
                });
            }
        });
        fragment.show(getChildFragmentManager(), "tag");
    }

    //删除会话
    private void clearConversationAndMessage(String friendId) {
        LoadingDialog2 dialog2 = LoadingDialog2.show(getContext(), "发送中...");
        RCManager.getInstance().clearRemotePrivateMessages(friendId, new OnSimpleCallback<Boolean>() {
            @Override
            public void onCallback(boolean success, String errDescription, Boolean data) {
                Log.i("fx——", "clearRemotePrivateMessages-->" + success + data);
                RCManager.getInstance().clearPrivateMessages(friendId, new OnSimpleCallback<Boolean>() {
                    @Override
                    public void onCallback(boolean success, String errDescription, Boolean data) {
                        Log.i("fx——", "clearPrivateMessages-->" + success + data);
                        RCManager.getInstance().clearPrivateConversation(friendId, new OnSimpleCallback<Boolean>() {
                            @Override
                            public void onCallback(boolean success, String errDescription, Boolean data) {
                                onResume();
                                dialog2.dismiss();
                            }
                        });
                    }
                });
            }
        });

    }

    //不显示会话
    private void donTShowThisChat(String friendId) {
        MenuPopWindow3.getInstance(getContext()).disMiss();
        TipDialogFragment fragment = new TipDialogFragment();
        fragment.setMsgStr("不显示该聊天吗？");
        fragment.setDetermineClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.dismiss();
                //清除会话
                clearConversation(friendId);
                //删除会话 也要给自己的人员端联动做处理
                RCManager.getInstance().extendCommand(MsgExtFactory.createExtDeleteConversation(friendId, 0, false), new OnSimpleCallback<Boolean>() {
                    @Override
                    public void onCallback(boolean success, String errDescription, Boolean data) {
                    }
                });
            }
        });
        fragment.show(getChildFragmentManager(), "tag");
    }


    //清除会话
    private void clearConversation(String friendId) {
        LoadingDialog2 dialog2 = LoadingDialog2.show(getContext(), "发送中...");
        RCManager.getInstance().clearPrivateConversation(friendId, new OnSimpleCallback<Boolean>() {
            @Override
            public void onCallback(boolean success, String errDescription, Boolean data) {
                dialog2.dismiss();
                onResume();
            }
        });
    }

    //解散群聊
    private void disbandTheGroup(String id) {
        MenuPopWindow3.getInstance(getContext()).disMiss();
        TipDialogFragment fragment = new TipDialogFragment();
        fragment.setMsgStr("确定解散群组吗？");
        fragment.setDetermineClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.dismiss();
                LoadingDialog2 dialog2 = LoadingDialog2.show(getContext(), "发送中...");
                RCManager.getInstance().deleteGroup(id, false, (success, errDescription, data) -> {
                    dialog2.dismiss();
                    String message = success == true ? "删除成功" : errDescription;
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    onResume();
                });

                RCManager.getInstance().extendCommand(Global.createExtDisbandTheGroup(id, 0), new OnSimpleCallback<Boolean>() {
                    @Override
                    public void onCallback(boolean success, String errDescription, Boolean data) {

                    }
                });
            }
        });
        fragment.show(getChildFragmentManager(), "tag");
    }

    //删除群聊
    private void deleteThisPerson(String grouid) {
        MenuPopWindow3.getInstance(getContext()).disMiss();
        TipDialogFragment fragment = new TipDialogFragment();
        fragment.setMsgStr("删除后，将不再接收此群消息");
        fragment.setDetermineClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.dismiss();
                LoadingDialog2 dialog2 = LoadingDialog2.show(getContext(), "发送中...");
                String[] ss = {RCManager.getInstance().getUser().getUid()};
                RCManager.getInstance().deleteMemberFromGroup(grouid, ss, false, (success, errDescription, data) -> {
                    dialog2.dismiss();
                    String message = success == true ? "删除成功" : errDescription;
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    onResume();
                });

                RCManager.getInstance().extendCommand(Global.createExtExitGroup(grouid, 0), new OnSimpleCallback<Boolean>() {
                    @Override
                    public void onCallback(boolean success, String errDescription, Boolean data) {

                    }
                });

            }
        });
        fragment.show(getChildFragmentManager(), "tag");
    }

    private void unsubscribe(int position, boolean isFous, String groupID, int isFocusByVendor) {

        MenuPopWindow2.getInstance(getContext()).show(mRecyclerView.findViewHolderForPosition(position).itemView, "取消关注", new MenuPopWindow2.OnItemClick() {

            @Override
            public void onItemClick(int index) {
                switch (index) {
                    case 0:
                    case 1:
                    case 2:
                        break;
                    case MenuPopWindow2.copy:
                        if (isFocusByVendor == 1) {
                            //定制群组不能取消关注
                            toast("定制群组，不能取消关注。");
                            return;
                        }

                        RCManager.getInstance().focusOperation(groupID, !isFous, new OnSimpleCallback<Boolean>() {
                            @Override
                            public void onCallback(boolean success, String errDescription, Boolean data) {
                                if (success) {
                                    for (YLConversation conversation : conversationAdapter.getYLConversations()) {
                                        if (conversation.getYlGroup() != null && TextUtils.equals(groupID, conversation.getYlGroup().getGroupId())) {
                                            conversationAdapter.getYLConversations().remove(conversation);
                                            conversationAdapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }

                                    toast("已取消");
                                } else {
                                    toast(errDescription);
                                }
                            }
                        });
                        break;
                }
            }
        });
    }

    ConversationAdapter.OnItemLongClick OnItemLongClick = new ConversationAdapter.OnItemLongClick() {
        @Override
        public void onCallItemLongClick(View view, YLConversation conversation, int pos) {
            if (conversation.getYlGroup() != null && RCManager.getInstance().getUser().getUid().equals(conversation.getYlGroup().getCreatorRyId())) {
                //解散群聊
                FrameLayout disBand = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.menu_pop_window3, null);
                TextView item1 = disBand.findViewById(R.id.item1);
                TextView item2 = disBand.findViewById(R.id.item2);
                item2.setVisibility(View.GONE);
                item1.setText("解散该群组");
                item1.setOnClickListener(v -> disbandTheGroup(conversation.getYlGroup().getGroupId()));
                if (view != null) {
                    MenuPopWindow3.getInstance(getContext()).show(view, disBand, 1);
                }
            } else if (conversation.getYlGroup() != null) {
                //删除群聊
                FrameLayout delete = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.menu_pop_window3, null);
                TextView item1 = delete.findViewById(R.id.item1);
                TextView item2 = delete.findViewById(R.id.item2);
                item1.setOnClickListener(v -> deleteThisPerson(conversation.getYlGroup().getGroupId()));
                item2.setVisibility(View.GONE);
                item1.setText("退出该群组");
                if (view != null) {
                    MenuPopWindow3.getInstance(getContext()).show(view, delete, 1);
                }
            } else {
                //删除会话
                FrameLayout delete = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.menu_pop_window3, null);
                TextView item1 = delete.findViewById(R.id.item1);
                TextView item2 = delete.findViewById(R.id.item2);
                item1.setOnClickListener(v -> donTShowThisChat(conversation.getTargetId()));
                item2.setOnClickListener(v -> deleteThisChat(conversation.getTargetId()));
                item1.setText("隐藏该聊天");
                item2.setText("删除该聊天");
                if (view != null) {
                    MenuPopWindow3.getInstance(getContext()).show(view, delete, 2);
                }
            }
        }
    };

    ArrayList<YLConversation> groupSortList = new ArrayList<>();

    private void groupSort() {
        if (conversationSets == null) {
            return;
        }
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        groupSortList.clear();
        for (YLConversation conversation : conversationSets.smartConversations) {
            if (conversation.isContainTerminal() && conversation.getYlGroup().getGroupType() == YLGroup.GROUP_TYPE_COMMON) {
                groupSortList.add(conversation);
            }
        }
        conversationAdapter.updateListView(groupSortList);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("fx_onReceive", "state-->" + intent.getBooleanExtra("EXTRA_NETWORK_STATE", false));
            if ("com.sybeto.yidingdong.ACTION_NETWORK_CONNECTIONS".equals(intent.getAction())) {
                if (networkUnavailable != null) {
                    networkUnavailable.setVisibility(intent.getBooleanExtra("EXTRA_NETWORK_STATE", false) ? View.GONE : View.VISIBLE);
                }
            }

            if ("EXTEND_TYPE_DELETE_CONVERSATION".equals(intent.getAction())) {
                String id = intent.getStringExtra("groupId");
                boolean isClearMsg = intent.getBooleanExtra("IS_CLEAR_MSG", false);
                if (TextUtils.isEmpty(id)) {
                    return;
                }
                if (isClearMsg) {
                    clearConversationAndMessage(id);
                } else {
                    clearConversation(id);
                }
            }
            if ("EXTEND_TYPE_CREATE_EXT_DISBAND_GROUP".equals(intent.getAction()) || "EXTEND_TYPE_CREATE_EXT_EXIT_GROUP".equals(intent.getAction())) {
                String id = intent.getStringExtra("groupId");
                if (TextUtils.isEmpty(id)) {
                    return;
                }
                onResume();

            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (titleGroup == null) {
            return;
        }

        if (titleGroup.getCheckedRadioButtonId() == R.id.privateGroup || titleGroup.getCheckedRadioButtonId() == R.id.groupSort) {
            obtainData();
        }

        if (titleGroup.getCheckedRadioButtonId() == R.id.followedGroup) {
            obtainPublicGroups4Follow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeMessages(WHAT_OBTAIN_DATA);
    }

    private void toast(String str) {
        Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //收到消息
    public void receiveFromActivity(String targetId, ChatMessage message) {
        if (conversationSets == null) {
            return;
        }
        boolean needFetchThemFromSever = true;
        ArrayList<YLConversation> conversations = new ArrayList<>();
        conversations.addAll(conversationSets.baseConversations);
        conversations.addAll(conversationSets.smartConversations);
        for (YLConversation conversation : conversations) {
            if (TextUtils.equals(targetId, conversation.getTargetId())) {
                //会话已存在  更新消息。  添加未读
                conversation.setChatMessage(message);
                conversation.increaseUnreadMessageCount();
                if (mRootView != null) {
                    mRootView.post(() -> {
                        conversationAdapter.notifyDataSetChangedAfterSort(titleGroup.getCheckedRadioButtonId()==R.id.privateGroup);

                    });
                }
                needFetchThemFromSever = false;
                if (onUnreadMessagesChanged != null) {
                    updateSetAndUnreadMessage(conversationSets);
                }
                break;
            }
        }
        if (needFetchThemFromSever) {
            //会话不存在 延时重新拉取列表
            mHandler.removeMessages(WHAT_OBTAIN_DATA);
            mHandler.sendEmptyMessageDelayed(WHAT_OBTAIN_DATA, 1000);
        }
    }

    //收到会议消息
    public void receiveFromActivity(MeetingLifeExtraInfo extraInfo) {
        if (conversationSets == null) {
            return;
        }
        for (int i = 0; i < conversationAdapter.getYLConversations().size(); i++) {
            if (conversationAdapter.getYLConversations().get(i).getYlGroup() != null &&
                    conversationAdapter.getYLConversations().get(i).getYlGroup().getGroupId().equals(extraInfo.groupId)) {
                conversationAdapter.getYLConversations().get(i).getYlGroup().setRoomIsUsed(extraInfo.type == MeetingLifeExtraInfo.TYPE_MEETING_RUNNING);
                conversationAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * 获取会话列表  刷新
     */
    private void obtainData() {
        Log.i(TAG, "obtainData 刷新数据");
        {
            progressBar.setVisibility(View.VISIBLE);
            RCManager.getInstance().obtainConversations2(new RIMConversationCallback2() {
                @Override
                public void onCallback(boolean success, String errDescription, YLConversationSets data) {
                    progressBar.setVisibility(View.GONE);
                    if (success) {
                        if (RCManager.getInstance().getUser().getManagerYunbang() == 1) {
                            showGroupSort();
                        } else {
                            hideGroupSort();
                        }
                        conversationSets = data;
                        updateSetAndUnreadMessage(data);
                    }
                }
            });
        }

        //顶部公司 logo 和名称
        RCManager.getInstance().getManagerGroupsUserInfo((success, errDescription, data) -> {
            if (success) {
                try {
                    if (isDetached()) {
                        return;
                    }
                    Glide.with(getContext()).load(data.companyLogo).into(frontCoverImageView);
                    name.setText(data.companyName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showGroupSort() {
        mRootView.findViewById(R.id.groupSort).setVisibility(View.VISIBLE);
        if (!(mRootView.findViewById(R.id.groupSort).getParent() instanceof QBadgeView.BadgeContainer)) {
            return;
        }
        QBadgeView.BadgeContainer badgeContainer = (QBadgeView.BadgeContainer) mRootView.findViewById(R.id.groupSort).getParent();
        badgeContainer.setVisibility(View.VISIBLE);
    }

    private void hideGroupSort() {
        mRootView.findViewById(R.id.groupSort).setVisibility(View.GONE);
        if (!(mRootView.findViewById(R.id.groupSort).getParent() instanceof QBadgeView.BadgeContainer)) {
            return;
        }
        QBadgeView.BadgeContainer badgeContainer = (QBadgeView.BadgeContainer) mRootView.findViewById(R.id.groupSort).getParent();
        badgeContainer.setVisibility(View.GONE);
    }

    private void updateSetAndUnreadMessage(YLConversationSets data) {
        if (onUnreadMessagesChanged != null) {
            mRootView.findViewById(R.id.dataempty).setVisibility(View.GONE);
            mRootView.findViewById(R.id.infoHolder).setVisibility(View.GONE );
            int privateUnread = 0;
            for (YLConversation conversation : data.baseConversations) {
                privateUnread += conversation.getUnreadMessageCount();
            }
            if (titleGroup.getCheckedRadioButtonId() == R.id.privateGroup) {
                conversationAdapter.updateListView(data.baseConversations);
            }
            int groupSortUnread = 0;
            for (YLConversation conversation : data.smartConversations) {
                groupSortUnread += conversation.getUnreadMessageCount();
            }
            if (titleGroup.getCheckedRadioButtonId() == R.id.groupSort) {
                conversationAdapter.updateListView(data.smartConversations);
                if ( data.smartConversations.size() > 0) {
                    mRootView.findViewById(R.id.dataempty).setVisibility(View.GONE);
                    mRootView.findViewById(R.id.infoHolder).setVisibility(View.VISIBLE);
                } else {
                    mRootView.findViewById(R.id.dataempty).setVisibility(View.VISIBLE);
                    mRootView.findViewById(R.id.infoHolder).setVisibility(View.GONE);
                    mRootView.findViewById(R.id.commit).setVisibility(View.GONE);
                }
            }
            setPrivateGroupBadgeText(privateUnread);
            setGroupSortBadgeText(groupSortUnread);
            onUnreadMessagesChanged.onBadgeChanged(privateUnread + groupSortUnread);
        }
    }

    public void obtainPublicGroups4Follow() {
        //获取关注的公众号会话列表
        progressBar.setVisibility(View.VISIBLE);
        RCManager.getInstance().obtainConversations4FollowPublic(new RIMConversationCallback() {
            @Override
            public void onCallback(boolean success, String errDescription, ArrayList<YLConversation> data) {
                progressBar.setVisibility(View.GONE);
                if (success) {
                    conversationAdapter.updateListView(data);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == ScanQRCode) {
            String result = data.getStringExtra("SCAN_RESULT");
            Log.d(TAG, "SCAN_RESULT:" + result);
            if (!TextUtils.isEmpty(result)) {
                String[] str = result.split("=", 3);
                if (str.length > 2) {
                    String[] scanStr = str[1].split("&", 2);
                    Log.d(TAG, "SCAN_RESULT pronum:" + scanStr[0] + "  ,str[2]=" + str[2]);
                    BindingForGroupActivity.newInstance(getContext(), scanStr[0], str[2]);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.commit) {
            //交换位置，设置会话排序
            orderGroup();
        }
    }

    private void orderGroup() {
        if(conversationAdapter.getYLConversations().size() == 0){
            return;
        }
        ArrayList<String> list = new ArrayList<>();
        for (YLConversation conversation : conversationAdapter.getYLConversations()) {
            list.add(conversation.getYlGroup().getGroupId());
        }
        LoadingDialog2 dialog2 = LoadingDialog2.show(getContext(), "发送中...");
        RCManager.getInstance().orderGroup(list, new OnSimpleCallback<Boolean>() {
            @Override
            public void onCallback(boolean success, String errDescription, Boolean data) {
                dialog2.dismiss();
                if (success) {
                    mRootView.findViewById(R.id.commit).setVisibility(View.GONE);
                    new TipsDialog(getContext()).setMessage("请留意云棒上更新后的群组排序。", "", "知道了").show();
                }

            }
        });
    }

    public void onDoubleTap() {
        if (mRecyclerView.getLayoutManager() == null || conversationAdapter.getYLConversations() == null) {
            return;
        }
        int currentPosition = (((LinearLayoutManager) mRecyclerView.getLayoutManager())).findFirstVisibleItemPosition();
        int[] array = new int[conversationAdapter.getYLConversations().size()];
        for (int i = 0; i < conversationAdapter.getYLConversations().size(); i++) {
            if (conversationAdapter.getYLConversations().get(i).getUnreadMessageCount() > 0) {
                array[i] = i;
            } else {
                array[i] = -1;
            }
        }
        int result = getNextUnreadPos(array, currentPosition);
        ( (LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(result, 0);
        Log.i("fx_index", "currentPosition-->" + currentPosition + "\tresult---" + getNextUnreadPos(array, currentPosition));
    }

    //返回第一条未读的位置；没有未读时返回 start，列表为空时返回 0
    private int getNextUnreadPos(int[] ints, int start) {
        int result = 0;
        for (int i = 0; i < ints.length; i++) {
            if (ints[i] > -1) {
                return i;
            }
            result = start;
        }
        return result;
    }

}
