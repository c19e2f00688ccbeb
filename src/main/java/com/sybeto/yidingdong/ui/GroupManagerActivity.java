/*
 * Shows and edits the settings of one chat group, which arrives as the serializable "group" extra
 * and is shared by every handler. onCreate only wires the views. Each onResume first fills the
 * header from the cached group fields, then fetches the members asynchronously and rebuilds two
 * grids: userType 0 goes to the friend grid and any other type to the large-screen grid, each
 * followed by add and delete action tiles. Owner-only actions compare the user's id with the
 * group's creator id. Sub-screens are opened for a result, and this screen ends by handing a
 * result intent to its caller, marked as a return home, a cleared history or an updated group
 * name.
 */
package com.sybeto.yidingdong.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.GMember;
import com.sybeto.rclib.model.GMemberResult;
import com.sybeto.rclib.model.YLGroup;
import com.sybeto.yidingdong.Global;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.adapter.GroupMemberAdapter;
import com.sybeto.yidingdong.ui.dialog.TipDialogFragment;
import com.sybeto.yidingdong.ui.friend.FriendInfoActivity;
import com.sybeto.yidingdong.ui.group.BigScreenInfoActivity;
import com.yl.filemodule.dialog.LoadingDialog2;
import com.yl.filemodule.utils.StatusBarUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 群管理
 */
public class GroupManagerActivity extends AppCompatActivity implements View.OnClickListener {
    TextView addFriendsAndBigScreen;
    TextView friendsListTip;
    TextView largeScreenListTip;
    ImageView frontCoverImageView;
    RecyclerView friendsList, largeScreenList;
    /**
     * Set from the intent in onCreate and read by almost every handler and by onBackPressed.
     * onActivityResult also changes its name and picture in place.
     */
    YLGroup group;
    GroupMemberAdapter friendsListAdapter, largeScreenListAdapter;
    /**
     * Rebuilt on each successful member fetch: the real members first, then the action tiles for
     * that grid.
     */
    private ArrayList<GMember> friendsListGMembers;
    private ArrayList<GMember> largeScreenListGMembers;

    private TextView groupName;//群名称
    TextView fee_text;
    TextView tvGroupName;
    TextView tvGroupNickname;
    /**
     * Holds the member list from the most recent successful fetch.
     */
    ArrayList<GMember> data;

    /**
     * Opens the screen for a result, so the caller receives the marker extras set in
     * backToHomepage, clearChatHistory or onBackPressed.
     */
    public static void newInstance(Activity context, YLGroup group, int requestCode) {
        Intent intent = new Intent(context, GroupManagerActivity.class);
        intent.putExtra("group", group);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Copied from the last successful member fetch and passed to PayModeSettingActivity. Both stay
     * 0 until a fetch succeeds.
     */
    int paymode;
    double price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, Color.parseColor("#EDEDED"));
        setContentView(R.layout.activity_group_manager);
        findViewById(R.id.nav).setOnClickListener((v -> {
            onBackPressed();
        }));

        groupName = findViewById(R.id.group_name);
        addFriendsAndBigScreen = findViewById(R.id.addFriendsAndBigScreen);
        addFriendsAndBigScreen.setOnClickListener(this);

        friendsListTip = findViewById(R.id.friendsListTip);
        largeScreenListTip = findViewById(R.id.largeScreenListTip);

        friendsList = findViewById(R.id.friendsList);
        largeScreenList = findViewById(R.id.largeScreenList);

        tvGroupName = findViewById(R.id.tv_group_name);
        tvGroupNickname = findViewById(R.id.nick_name);
        fee_text = findViewById(R.id.fee_text);
        frontCoverImageView = findViewById(R.id.frontCoverImageView);

        findViewById(R.id.frontCover_layout).setOnClickListener(this);
        findViewById(R.id.name_layout).setOnClickListener(this);
        findViewById(R.id.erwei_layout).setOnClickListener(this);
        findViewById(R.id.nickname_layout).setOnClickListener(this);
        findViewById(R.id.clear_layout).setOnClickListener(this);
        findViewById(R.id.disbandGroup).setOnClickListener(this);
        findViewById(R.id.deleteAndExit).setOnClickListener(this);
        findViewById(R.id.fee_layout).setOnClickListener(this);

        if (getIntent() != null) {
            group = (YLGroup) getIntent().getSerializableExtra("group");
        }


        largeScreenListGMembers = new ArrayList<>();

        friendsListGMembers = new ArrayList<>();
        // The friend grid has five columns and the large-screen grid has three.
        friendsList.setLayoutManager(new GridLayoutManager(this, 5));

        // Both divider decorations use the same white drawable and are added to both grids.
        DividerItemDecoration divider1 = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        DividerItemDecoration divider2 = new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL);
        divider1.setDrawable(getResources().getDrawable(R.drawable.shape_ffffff));
        divider2.setDrawable(getResources().getDrawable(R.drawable.shape_ffffff));
        friendsList.addItemDecoration(divider1);
        friendsList.addItemDecoration(divider2);

        friendsListAdapter = new GroupMemberAdapter(this, R.layout.group_member_friend);
        // Action tiles are recognised by their item type, which getGroupMemberInformation sets to
        // the add or delete drawable id. Any other item is treated as a real member, and its
        // profile opens with request code 110, a code that onActivityResult does not handle.
        friendsListAdapter.setOnItemClick(new GroupMemberAdapter.OnItemClick() {
            @Override
            public void onItemClick(GMember gMember, int pos) {
                Log.i("fx_pos", "pos-->" + pos + "friendsListGMembers-->" + friendsListGMembers.size());
                if (gMember.getItemType() == R.mipmap.friend_add) {
                    addFriendsAndBigScreen(true);
                } else if (gMember.getItemType() == R.mipmap.friend_delete) {
                    deleteFriendsAndBigScreen(true);
                } else {
                    FriendInfoActivity.newInstance(GroupManagerActivity.this, gMember.getUserId(), 110);
                }
            }
        });
        friendsList.setAdapter(friendsListAdapter);

        largeScreenList.setLayoutManager(new GridLayoutManager(this, 3));
        largeScreenListAdapter = new GroupMemberAdapter(this, R.layout.group_member_big_screen);
        largeScreenListAdapter.setOnItemClick(new GroupMemberAdapter.OnItemClick() {
            @Override
            public void onItemClick(GMember gMember, int pos) {
                Log.i("fx_pos", "pos-->" + pos + "largeScreenListGMembers-->" + largeScreenListGMembers.size());
                if (gMember.getItemType() == R.mipmap.bigscreen_add) {
                    addFriendsAndBigScreen(false);
                } else if (gMember.getItemType() == R.mipmap.bigscreen_delete) {
                    deleteFriendsAndBigScreen(false);
                } else {
                    BigScreenInfoActivity.newInstance(GroupManagerActivity.this, gMember.getUserId(), 110);
                }
            }
        });
        largeScreenList.setAdapter(largeScreenListAdapter);


        largeScreenList.addItemDecoration(divider1);
        largeScreenList.addItemDecoration(divider2);

    }

    /**
     * 删除好友与大屏弹窗
     */
    private void deleteFriendsAndBigScreen(boolean isFriend) {
        ArrayList<GMember> arr = new ArrayList<>();
        arr.addAll(friendsListAdapter.getCurrentData());
        arr.addAll(largeScreenListAdapter.getCurrentData());

        // A result carrying the backToHomepage marker is passed on by onActivityResult.
        DeleteGroupMemberActivity.newInstance(GroupManagerActivity.this, isFriend, arr, group.getGroupId(), DeleteGroupMemberActivity.CODE_GROUP_MANAGER_ACTIVITY);
    }

    /**
     * 删除选中的人
     */
    private void deleteThisPerson(GMember gMember, int pos) {
        TipDialogFragment tipDialogFragment = new TipDialogFragment();
        tipDialogFragment.setMsgStr("删除后，将不再接收此群消息");
        tipDialogFragment.setDetermineClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialogFragment.dismiss();
                LoadingDialog2 dialog = LoadingDialog2.show(GroupManagerActivity.this, "发送中...");
                String[] arr = new String[1];
                arr[0] = gMember.getUserId();

                RCManager.getInstance().deleteMemberFromGroup(group.getGroupId(), arr, false, new OnSimpleCallback<Boolean>() {
                    @Override
                    public void onCallback(boolean success, String reason, Boolean data) {
                        dialog.dismiss();
                        if (success) {//删除组员

                            // userType 1 or 2 means the item sits in the large-screen grid. Any
                            // other value is taken from the friend grid.
                            if (gMember.getUserType() == 1 || 2 == gMember.getUserType()) {
                                largeScreenListAdapter.noticeDeletePos(pos);
                            } else {
                                friendsListAdapter.noticeDeletePos(pos);
                            }
                            // Rechecked after the removal because the large-screen grid may now be
                            // empty.
                            ifTheNumberOfLargeScreenListsIs0();//大屏列表显示和隐藏
                            reason = "删除成功";
                        }

                        Toast.makeText(GroupManagerActivity.this, reason, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
        tipDialogFragment.show(getSupportFragmentManager(), "tag");

    }

    /**
     * 自己退出群组
     */
    private void deleteThisPerson() {
        TipDialogFragment tipDialogFragment = new TipDialogFragment();
        tipDialogFragment.setMsgStr("删除后，将不再接收此群消息");
        tipDialogFragment.setDetermineClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialogFragment.dismiss();
                LoadingDialog2 dialog = LoadingDialog2.show(GroupManagerActivity.this, "发送中...");

                String[] arr = new String[1];
                arr[0] = RCManager.getInstance().getUser().getUid();

                RCManager.getInstance().deleteMemberFromGroup(group.getGroupId(), arr, false, new OnSimpleCallback<Boolean>() {
                    @Override
                    public void onCallback(boolean success, String reason, Boolean data) {
                        dialog.dismiss();
                        if (success) {//删除组员
                            backToHomepage();
                            reason = "删除成功";
                        }

                        Toast.makeText(GroupManagerActivity.this, reason, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
        tipDialogFragment.show(getSupportFragmentManager(), "tag");

    }

    /**
     * 刷新界面
     */
    private void refreshInterface() {

        if (group.getMemberCount4SmartDevice() > 0) {
            groupName.setText("聊天消息  (" + group.getMemberCount() + "+" + group.getMemberCount4SmartDevice() + ")");
        } else {
            groupName.setText("聊天消息  (" + group.getMemberCount() + ")");
        }

        friendsListTip.setText("好友列表");
        largeScreenListTip.setText("大屏列表  (" + group.getMemberCount4SmartDevice() + ")");

        tvGroupName.setText(group.getGroupName());


        // onActivityResult runs before onResume, so a picture changed in FrontCoverActivity is
        // loaded here on return.
        Glide.with(this).load(group.getPic()).into(frontCoverImageView);

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (group != null && groupName != null) {
            refreshInterface();
            getGroupMemberInformation(group.getGroupId());
        }

        if (isCustomGroup()) {
            fee_text.setTextColor(Color.GRAY);
        } else {
            fee_text.setTextColor(Color.BLACK);
        }
    }

    /**
     * 获取群所有成员
     *
     * @param groupId
     */
    private void getGroupMemberInformation(String groupId) {
        RCManager.getInstance().getGroupMembers(groupId, new OnSimpleCallback<GMemberResult>() {
            @Override
            public void onCallback(boolean success, String reason, GMemberResult data) {
                if (success) {

                    if (data != null) {
                        if (data.data.size() > 0) {
                            if (data.data.get(0).getUserId().equals(RCManager.getInstance().getUser().getUid())) {
                                findViewById(R.id.disbandGroupHolder).setVisibility(View.VISIBLE);
                                findViewById(R.id.deleteAndExit).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.disbandGroupHolder).setVisibility(View.GONE);
                                findViewById(R.id.deleteAndExit).setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // Kept for later use; the lists below are built from the same objects.
                    GroupManagerActivity.this.data = data.data;

                    // Both lists are cleared first so that repeated resumes do not append
                    // duplicates or extra tiles.
                    largeScreenListGMembers.clear();
                    friendsListGMembers.clear();
                    for (int i = 0; i < data.data.size(); i++) {
                        // Each member's group nickname is replaced with the value RCManager
                        // returns for that user in this group.
                        String recentUserName = RCManager.getInstance().getRecentUserName(data.data.get(i).getUserId(), groupId);
                        data.data.get(i).setGroupNickName(recentUserName);

                        // Only type 0 goes to the friend grid. Every other type, not just 1, goes
                        // to the large-screen grid.
                        if (data.data.get(i).getUserType() == 0) {//0-好友  1-讯配设备
                            friendsListGMembers.add(data.data.get(i));
                        } else {
                            largeScreenListGMembers.add(data.data.get(i));
                        }

                        //获取自己的群昵称
                        if (RCManager.getInstance().getUser().getUid().equals(data.data.get(i).getUserId())) {
                            tvGroupNickname.setText(data.data.get(i).getGroupNickName());
                        }


                    }

                    // Counts come from the lists before the tiles are appended. For example, 4
                    // friends and 2 screens give "(4+2)". The choice between the two formats still
                    // depends on the group's cached device count.
                    if (group.getMemberCount4SmartDevice() > 0) {
                        groupName.setText("聊天消息  (" + friendsListGMembers.size() + "+" + largeScreenListGMembers.size() + ")");
                    } else {
                        groupName.setText("聊天消息  (" + friendsListGMembers.size() + ")");
                    }

                    //好友列表添加图片
                    GMember gMemberAdd = new GMember();
                    gMemberAdd.setItemType(R.mipmap.friend_add);
                    friendsListGMembers.add(gMemberAdd);
                    if (("" + RCManager.getInstance().getUser().getId()).equals(group.getCreatorId())) {
                        GMember gMemberDelete = new GMember();
                        gMemberDelete.setItemType(R.mipmap.friend_delete);
                        friendsListGMembers.add(gMemberDelete);
                    }

                    //大屏列表添加图片
                    GMember gMemberAddDevice = new GMember();
                    gMemberAddDevice.setItemType(R.mipmap.bigscreen_add);
                    if (isManagerYunbang()) {
                        largeScreenListGMembers.add(gMemberAddDevice);
                        GMember gMemberDeleteDevice = new GMember();
                        gMemberDeleteDevice.setItemType(R.mipmap.bigscreen_delete);
                        largeScreenListGMembers.add(gMemberDeleteDevice);
                    }

                    friendsListAdapter.updateListView(friendsListGMembers);
                    largeScreenListAdapter.updateListView(largeScreenListGMembers);

                    // Called after the lists are complete, so visibility reflects the tiles too.
                    ifTheNumberOfLargeScreenListsIs0();//大屏列表显示和隐藏

                    paymode = data.payMode;
                    price = data.price;


                    // 当前价格
                    String priceText = new DecimalFormat("0.00").format(data.price);

                    switch (data.payMode) {
                        case 0:
                            fee_text.setText("收费模式：付费模式(" + priceText + ")");
                            break;
                        case 1:
                            fee_text.setText("收费模式：打赏模式(" + priceText + ")");
                            break;
                        case 2:
                            fee_text.setText("收费模式：免费模式(" + priceText + ")");
                            break;
                    }

                } else {
                    Toast.makeText(GroupManagerActivity.this, reason, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * True only when the user created the group and their managerYunbang flag is 1. The numeric id
     * is turned into a string with "" + so it can be compared with the creator id string.
     */
    private boolean isManagerYunbang() {
        return ("" + RCManager.getInstance().getUser().getId()).equals(group.getCreatorId()) && RCManager.getInstance().getUser().getManagerYunbang() == 1;
    }

    /**
     * True when the user is not the creator and the group has at least one smart device. Such
     * groups block the fee setting.
     */
    private boolean isCustomGroup() {
        return !("" + RCManager.getInstance().getUser().getId()).equals(group.getCreatorId()) && group.getMemberCount4SmartDevice() > 0;
    }


    /**
     * 大屏列表显示和隐藏
     */
    private void ifTheNumberOfLargeScreenListsIs0() {

        if (largeScreenListGMembers.isEmpty()) {
            largeScreenListTip.setVisibility(View.GONE);
            largeScreenList.setVisibility(View.GONE);
        } else {
            largeScreenListTip.setVisibility(View.VISIBLE);
            largeScreenList.setVisibility(View.VISIBLE);
        }

        if (isManagerYunbang()) {
            largeScreenListTip.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frontCover_layout:
                //群主能设置
                if (!("" + RCManager.getInstance().getUser().getId()).equals(group.getCreatorId())) {
                    Log.i("fx_disbandGroup", "组员不可点击");
                    Toast.makeText(GroupManagerActivity.this, "非群主不能操作。", Toast.LENGTH_SHORT).show();
                    return;
                }

                // No request code is passed here. The returned picture is matched by
                // FrontCoverActivity.REQUEST_CODE_FROM_MANAGER in onActivityResult.
                FrontCoverActivity.newInstance(this, group.getPic(), "" + group.getGroupType(), group.getGroupId());

                break;

            case R.id.name_layout:
                //群主能设置
                if (!("" + RCManager.getInstance().getUser().getId()).equals(group.getCreatorId())) {
                    Log.i("fx_disbandGroup", "组员不可点击");
                    Toast.makeText(GroupManagerActivity.this, "非群主不能操作。", Toast.LENGTH_SHORT).show();
                    return;
                }

                EditGroupNameActivity.newInstance(this, group, EditGroupNameActivity.CODE_GROUP_MANAGER_ACTIVITY);

                break;

            case R.id.erwei_layout:
                GroupQRCodeBusinessCardActivity.newInstance(this, group, GroupQRCodeBusinessCardActivity.CODE_GROUP_MANAGER_ACTIVITY);
                break;

            case R.id.nickname_layout:
                // The displayed nickname is passed as the starting value, or an empty string if
                // the view has no text.
                EditGroupNicknameActivity.newInstance(this, group,
                        tvGroupNickname.getText() != null ? tvGroupNickname.getText().toString() : "", EditGroupNicknameActivity.CODE_GROUP_MANAGER_ACTIVITY);
                break;

            case R.id.clear_layout:
                clearGroupChatHistory();
                break;

            // The creator cannot leave the group and must disband it instead.
            case R.id.deleteAndExit:
                //群主不能退群
                if (("" + RCManager.getInstance().getUser().getId()).equals(group.getCreatorId())) {
                    Log.i("fx_deleteAndExit", "群主不可点击");
                    Toast.makeText(GroupManagerActivity.this, "群主不能退群。", Toast.LENGTH_SHORT).show();
                    return;
                }

                deleteThisPerson();
                break;

            case R.id.disbandGroup:
                //非群主不能解散
                if (!("" + RCManager.getInstance().getUser().getId()).equals(group.getCreatorId())) {
                    Log.i("fx_disbandGroup", "组员不可点击");
                    Toast.makeText(GroupManagerActivity.this, "非群主不能操作。", Toast.LENGTH_SHORT).show();
                    return;
                }

                disbandGroup();
                break;

            case R.id.fee_layout:

                if (isCustomGroup()) {
                    Toast.makeText(GroupManagerActivity.this, "定制群组，只有管理员才能设置", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Passes the cached mode and price, which are still 0 if no member fetch has
                // succeeded.
                PayModeSettingActivity.newInstance(this, group.getGroupId(), paymode, price);
                break;
        }
    }


    /**
     * 向群组添加好友或者大屏
     */
    private void addFriendsAndBigScreen(boolean isAddFriend) {

        ArrayList<GMember> arr = new ArrayList<>();
        if (isAddFriend) {
            arr.addAll(friendsListAdapter.getCurrentData());
        } else {
            arr.addAll(largeScreenListAdapter.getCurrentData());
        }

        StartGroupActivity.newInstance(GroupManagerActivity.this, isAddFriend, arr,
                group.getGroupId(), RCManager.getInstance().getUser().getUid().equals(group.getCreatorRyId()) ? 0 : 1, StartGroupActivity.CODE_GROUP_MANAGER_ACTIVITY);
    }

    /**
     * 清空聊天记录
     */
    private void clearGroupChatHistory() {
        TipDialogFragment tipDialogFragment = new TipDialogFragment();
        tipDialogFragment.setMsgStr("确定删除本地聊天记录么？");
        tipDialogFragment.setDetermineClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialogFragment.dismiss();
                LoadingDialog2 dialog2 = LoadingDialog2.show(GroupManagerActivity.this, "清除中...");
                RCManager.getInstance().clearRemoteGroupMessages(group.getGroupId(), new OnSimpleCallback<Boolean>() {
                    @Override
                    public void onCallback(boolean success, String reason, Boolean data) {
                        dialog2.dismiss();
                        if (success) {
                            clearChatHistory();

                            // 扩展
                            RCManager.getInstance().extendCommand(Global.createExtClearGroupChatHistory(group.getGroupId(), 0), new OnSimpleCallback<Boolean>() {
                                @Override
                                public void onCallback(boolean success, String reason, Boolean data) {

                                }
                            });

                            reason = "删除成功";

                        }
                        Toast.makeText(GroupManagerActivity.this, reason, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        tipDialogFragment.show(getSupportFragmentManager(), "tag");

    }

    /**
     * 解散群组
     */
    private void disbandGroup() {
        TipDialogFragment tipDialogFragment = new TipDialogFragment();
        tipDialogFragment.setMsgStr("确定解散群组吗？");
        tipDialogFragment.setDetermineClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialogFragment.dismiss();
                LoadingDialog2 dialog = LoadingDialog2.show(GroupManagerActivity.this, "发送中...");

                RCManager.getInstance().deleteGroup(group.getGroupId(), false, (success, reason, data) -> {
                    dialog.dismiss();
                    if (success) {
                        backToHomepage();
                        reason = "删除成功";
                    }
                    Toast.makeText(GroupManagerActivity.this, reason, Toast.LENGTH_SHORT).show();
                });
            }
        });
        tipDialogFragment.show(getSupportFragmentManager(), "tag");

    }

    /**
     * 返回首页
     */
    public void backToHomepage() {
        setResult(RESULT_OK, new Intent().putExtra("backToHomepage", "backToHomepage"));
        finish();
    }

    /**
     * 清除聊天记录，退出聊天界面
     */
    public void clearChatHistory() {
        setResult(RESULT_OK, new Intent().putExtra("clearChatHistory", "clearChatHistory"));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with any code other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == EditGroupNameActivity.CODE_GROUP_MANAGER_ACTIVITY) {
                // Name returned by EditGroupNameActivity. It is written into the group so
                // refreshInterface and onBackPressed use it.
                String name = data.getStringExtra("name");
                // After the name is stored in the group, refreshInterface shows it and
                // onBackPressed returns it.
                group.setGroupName(name);//修改群名称
                refreshInterface();
            } else if (requestCode == DeleteGroupMemberActivity.CODE_GROUP_MANAGER_ACTIVITY) {
                // The delete screen sets this marker when the user's own membership is gone; the
                // marker is then passed further up.
                String backToHomepage = data.getStringExtra("backToHomepage");
                if ("backToHomepage".equals(backToHomepage)) {
                    backToHomepage();
                }
            } else if (requestCode == EditGroupNicknameActivity.CODE_GROUP_MANAGER_ACTIVITY) {
                // The next onResume fetch replaces this with the nickname from getRecentUserName.
                tvGroupNickname.setText(data.getStringExtra("tvGroupNickname"));
            } else if (requestCode == FrontCoverActivity.REQUEST_CODE_FROM_MANAGER) {
                // Without an imageUrl extra, the old picture stays.
                if (data.hasExtra("imageUrl")) {
                    group.setPic(data.getStringExtra("imageUrl"));
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        if (group.getMemberCount4SmartDevice() > 0) {
            intent.putExtra("groupName", tvGroupName.getText().toString() + "  (" + group.getMemberCount() + "+" + group.getMemberCount4SmartDevice() + ")");
        } else {
            intent.putExtra("groupName", tvGroupName.getText().toString() + "  (" + group.getMemberCount() + ")");
        }
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
