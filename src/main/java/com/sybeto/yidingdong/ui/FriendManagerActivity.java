/*
 * Shows a friend's profile and lets the user edit the display name or clear the chat with that
 * friend. Callers start it through newInstance with a serialized ContactInfo, and onCreate fills
 * the views from that contact's Friend. Editing opens EditInfoActivity with request code 112, and
 * onActivityResult copies the returned display name into both name views. Clearing removes remote
 * and then local private messages and reports back through a result extra.
 */
package com.sybeto.yidingdong.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.Friend;
import com.sybeto.yidingdong.Global;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.model.ContactInfo;
import com.sybeto.yidingdong.ui.dialog.TipDialogFragment;
import com.sybeto.yidingdong.ui.friend.EditInfoActivity;
import com.yl.filemodule.dialog.LoadingDialog2;
import com.yl.filemodule.utils.StatusBarUtil;

public class FriendManagerActivity extends AppCompatActivity
{
    TextView nickName;
    TextView name;
    TextView dingdong;
    TextView tv_group_name;
    TextView location;
    ContactInfo info;
    ImageView gender;
    ImageView head;

    /**
     * Starts for a result, so the caller's onActivityResult receives, under reqCode, the extras
     * set by clearChatHistory or backToHomepage.
     */
    public static void newInstance(Activity activity, ContactInfo info, int reqCode)
    {
        Intent intent = new Intent(activity, FriendManagerActivity.class);
        intent.putExtra("friend", info);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, Color.parseColor("#EDEDED"));
        setContentView(R.layout.activity_friend_manager);
        name = findViewById(R.id.name);
        nickName = findViewById(R.id.nickName);
        findViewById(R.id.nav).setOnClickListener(view -> onBackPressed());
        dingdong = findViewById(R.id.dingdong);
        tv_group_name = findViewById(R.id.tv_group_name);
        head = findViewById(R.id.head);
        location = findViewById(R.id.location);
        if(getIntent() != null){
            info = (ContactInfo) getIntent().getSerializableExtra("friend");
            if(info != null){
                // The display name goes to both the header and tv_group_name; both are refreshed
                // after an edit.
                name.setText(info.getFriend().getDisplayName());
                nickName.setText("昵称："+info.getFriend().getNickName());
                dingdong.setText("叮咚号："+info.getFriend().getYddnumber());
                location.setText("地区："+info.getFriend().getHomeAddress());
                tv_group_name.setText(info.getFriend().getDisplayName());
                Glide.with(this).load(info.getFriend().getPic()).into(head);
            }
        }
        gender = findViewById(R.id.gender);
        // Sex code 0 shows the female icon; any other value, such as 1, shows the male icon.
        gender.setImageResource(info.getFriend().getUserSex() == 0 ? R.mipmap.female : R.mipmap.male);
        findViewById(R.id.setting_layout).setOnClickListener(view -> EditInfoActivity.newInstance(this, info.getFriend(), 112));
        findViewById(R.id.clear_layout).setOnClickListener(view -> clearChatHistory());
    }

    /**
     * Asks for confirmation first. The confirm button runs the two clears in sequence, so local
     * messages are cleared only after the remote call answers.
     */
    private void clearChatHistory() {
        TipDialogFragment tipDialogFragment = new TipDialogFragment();
        tipDialogFragment.setMsgStr("确定删除和\""+info.getFriend().getDisplayName()+"\"的聊天记录么？");
        tipDialogFragment.setDetermineClick(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                tipDialogFragment.dismiss();
                LoadingDialog2 dialog2 = LoadingDialog2.show(FriendManagerActivity.this, "清除中...");
                RCManager.getInstance().clearRemotePrivateMessages(info.getFriend().getUserId(), new OnSimpleCallback<Boolean>() {
                    @Override
                    public void onCallback(boolean status, String message, Boolean data)
                    {
                        // The remote call's status is not checked: the local clear runs after
                        // either outcome, and only its own status decides success.
                        RCManager.getInstance().clearPrivateMessages(info.getFriend().getUserId(), new OnSimpleCallback<Boolean>() {
                            @Override
                            public void onCallback(boolean status, String message, Boolean data)
                            {
                                dialog2.dismiss();
                                if(status){
                                    Intent intent = new Intent();
                                    // The caller can recognise a cleared history by the
                                    // "clearChatHistory" extra key.
                                    FriendManagerActivity.this.setResult(RESULT_OK,intent.putExtra("clearChatHistory","clearChatHistory"));
                                    // Also sends an extension command built from this friend's
                                    // user id and 0; its callback is empty, so its outcome does
                                    // not affect this screen.
                                    RCManager.getInstance().extendCommand(Global.createExtClearTheChatHistoryOfAFriend(info.getFriend().getUserId(), 0), new OnSimpleCallback<Boolean>() {
                                        @Override
                                        public void onCallback(boolean status, String s, Boolean aBoolean) {

                                        }
                                    });
                                    finish();
                                    // Reassigns the callback parameter so the toast below shows
                                    // the success text; on failure it shows the message returned
                                    // by the local clear.
                                    message = "删除成功";
                                }
                                Toast.makeText(FriendManagerActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        });
        tipDialogFragment.show(getSupportFragmentManager(), "tag");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only results from the edit screen started with 112, which must return the
        // updated Friend under "friend".
        if (RESULT_OK == resultCode && requestCode == 112)
        {
            Friend friend = (Friend) data.getSerializableExtra("friend");
            name.setText(friend.getDisplayName());
            tv_group_name.setText(friend.getDisplayName());
        }

    }

    /**
     * Closes with RESULT_OK and a "backToHomepage" extra, which the starter can tell apart from
     * the cleared-history extra.
     */
    public void backToHomepage(){
        setResult(RESULT_OK, new Intent().putExtra("backToHomepage","backToHomepage"));
        finish();
    }
}
