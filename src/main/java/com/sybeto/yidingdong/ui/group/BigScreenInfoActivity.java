/*
 * Shows a contact's profile, fetched by the account string passed in the "friend" extra, and sets
 * its buttons by the relationship code the server returns. onCreate binds the views and stores the
 * extra in info. Each onResume with a non-empty info refetches through RCManager, stores the
 * result in friend and calls updateInterface. The edit, delete and message actions all read the
 * friend field, so they rely on a fetch having succeeded first. Deleting and re-adding also go
 * through RCManager, and a successful re-add calls onResume again to refetch and redraw.
 */
package com.sybeto.yidingdong.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.Friend;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.ui.chat.ChatActivity;
import com.sybeto.yidingdong.ui.dialog.TipDialogFragment;
import com.sybeto.yidingdong.ui.friend.AddFriendActivity;
import com.sybeto.yidingdong.view.RoundRectImageView;
import com.yl.filemodule.dialog.LoadingDialog2;

public class BigScreenInfoActivity extends AppCompatActivity {

    TextView dingdong;
    TextView name;
    TextView nickName;
    /**
     * Account key from the "friend" extra, used for every getFriendInfo call; when it is empty,
     * onResume fetches nothing.
     */
    String info;
    RoundRectImageView head;
    TextView location;
    TextView sendMessage;
    TextView tv_group_name;
    /**
     * Set only by a successful fetch in onResume and null until then; the edit button passes
     * whatever value it holds at click time.
     */
    Friend friend;

    /**
     * The extra under "friend" here is a String, while EditBigScreenInfoActivity puts a Friend
     * object under the same key.
     */
    public static void newInstance( Activity activity, String information, int reqCode){
        Intent intent = new Intent(activity, BigScreenInfoActivity.class);
        intent.putExtra("friend", information);
        activity.startActivityForResult(intent, reqCode);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_screen_info);
        name =findViewById(R.id.name);
        nickName =findViewById(R.id.nickName);
        findViewById(R.id.nav).setOnClickListener(v -> onBackPressed());
        dingdong = findViewById(R.id.dingdong);
        head =findViewById(R.id.head);
        location = findViewById(R.id.location);
        tv_group_name = findViewById(R.id.tv_group_name);
        sendMessage = findViewById(R.id.sendMessage);
        if (getIntent() != null){
            info = getIntent().getStringExtra("friend");
        }

        // Request code 112 matches the check in onActivityResult, which shows the name from the
        // returned Friend.
        findViewById(R.id.edit).setOnClickListener(v -> EditBigScreenInfoActivity.newInstance(BigScreenInfoActivity.this, friend, 112));
        findViewById(R.id.deleteAndExit).setOnClickListener(v -> {
            deleteAndExit();
        });

    }

    /**
     * Only the dialog's confirm button deletes. On success the activity finishes and the toast
     * shows the fixed success text; otherwise it shows the server's message.
     */
    private void deleteAndExit() {
        TipDialogFragment tipDialogFragment = new TipDialogFragment();
        tipDialogFragment.setMsgStr("将联系人\"" + friend.getDisplayName() + "\"删除,将同时删除与该联系人的聊天记录");
        tipDialogFragment.setDetermineClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialogFragment.dismiss();
                // This loading dialog is dismissed in the callback whether or not the delete
                // succeeded.
                LoadingDialog2 dialog2 = LoadingDialog2.show(BigScreenInfoActivity.this, "发送中...");
                RCManager.getInstance().deleteFriend(friend.getAccount(), new OnSimpleCallback<Boolean>() {

                    @Override
                    public void onCallback(boolean success, String msg, Boolean data) {
                        dialog2.dismiss();
                        if (success){
                            // finish() does not end this callback, so the assignment below still
                            // changes the toast text.
                            finish();
                            msg = "删除成功";
                        }
                        Toast.makeText(BigScreenInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        tipDialogFragment.show(getSupportFragmentManager(), "tag");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the edit screen are handled; onResume runs after this and refetches
        // anyway.
        if (RESULT_OK == resultCode && requestCode == 112){
            Friend friend = (Friend) data.getSerializableExtra("friend");
            name.setText(friend.getDisplayName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first after onCreate and returns from the edit or
        // add screens, so the view follows the server state.
        if (TextUtils.isEmpty(info))
            return;
        LoadingDialog2 loadingDialog2 = LoadingDialog2.show(this, "请求中...");
        RCManager.getInstance().getFriendInfo(info, new OnSimpleCallback<Friend>() {
            @Override
            public void onCallback(boolean success, String msg, Friend data) {
                loadingDialog2.dismiss();
                if (success){
                    friend = data;
                    updateInterface(msg);
                }else {
                    Toast.makeText(getBaseContext(), "操作失败,请重试。", Toast.LENGTH_SHORT).show();
                    // On failure the screen closes after the toast, so no action can use a null
                    // friend.
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Fills the views from friend, then picks button visibility and the sendMessage action by msg.
     * The listener set first opens a chat, and each case replaces it. For example, "2" hides edit
     * and delete and makes sendMessage resend a friend request, while "0" and "3" both invite but
     * differ in showing edit and delete. Any msg outside "0" to "3" keeps the chat action and the
     * current visibility.
     */
    private void updateInterface(String msg) {
        name.setText(friend.getDisplayName());
        nickName.setText("昵称：" + friend.getNickName());
        dingdong.setText("叮咚号：" + friend.getYddnumber());
        location.setText("地区：" + friend.getHomeAddress());
        tv_group_name.setText(friend.getRemark());
        Glide.with(this).load(friend.getPic()).into(head);
        sendMessage.setOnClickListener(v -> {
            ChatActivity.newInstance(BigScreenInfoActivity.this, null, friend.getUserId());
            finish();
        });
        // msg 为接口返回的好友关系状态
        switch (msg){
            case "0":
                findViewById(R.id.edit).setVisibility(View.GONE);
                findViewById(R.id.deleteAndExit).setVisibility(View.GONE);
                sendMessage.setText("邀请成为好友");
                sendMessage.setOnClickListener(v -> {
                    // User types 1 and 2 go to AddBigScreenActivity and all others to
                    // AddFriendActivity. Both use request code 120, which onActivityResult does
                    // not check.
                    if (friend.getUserType() == 1 || friend.getUserType() == 2){
                        AddBigScreenActivity.newInstance(BigScreenInfoActivity.this, friend,120 );
                    }else {
                        AddFriendActivity.newInstance(BigScreenInfoActivity.this, friend,120 );
                    }
                });
                break;
            case "1":
                findViewById(R.id.edit).setVisibility(View.VISIBLE);
                findViewById(R.id.deleteAndExit).setVisibility(View.VISIBLE);
                sendMessage.setText("发送私聊消息");
                sendMessage.setOnClickListener(v -> {
                    ChatActivity.newInstance(BigScreenInfoActivity.this, null, friend.getUserId());
                    finish();
                });
                break;
            case "2":
                findViewById(R.id.edit).setVisibility(View.GONE);
                findViewById(R.id.deleteAndExit).setVisibility(View.GONE);
                sendMessage.setText("重新添加成为好友");
                sendMessage.setOnClickListener(v -> reAddAsAFriend());
                break;
            case "3":
                findViewById(R.id.edit).setVisibility(View.VISIBLE);
                findViewById(R.id.deleteAndExit).setVisibility(View.VISIBLE);
                sendMessage.setText("邀请成为好友");
                sendMessage.setOnClickListener(v -> {
                    if (friend.getUserType() == 1 || friend.getUserType() == 2){
                        AddBigScreenActivity.newInstance(BigScreenInfoActivity.this, friend, 120 );
                    }else {
                        AddFriendActivity.newInstance(BigScreenInfoActivity.this, friend,120 );
                    }
                });
                break;
        }
    }

    /**
     * Sends a friend request for friend's account with 0 as the second argument. On success it
     * calls onResume directly, which shows a new loading dialog, refetches and redraws the buttons
     * for the new relationship code.
     */
    private void reAddAsAFriend() {
        LoadingDialog2 dialog = LoadingDialog2.show(BigScreenInfoActivity.this,"正在发送...");
        RCManager.getInstance().addFriend(friend.getAccount(), 0, new OnSimpleCallback<Friend>() {
            @Override
            public void onCallback(boolean success, String msg, Friend data) {
                if (dialog != null){
                    dialog.dismiss();
                }
                if (success){
                    onResume();
                    msg = "发送成功";
                }
                toast(msg);
            }
        });
    }
    private void toast(String str){
        Toast.makeText(BigScreenInfoActivity.this, str, Toast.LENGTH_SHORT).show();
    }
}
