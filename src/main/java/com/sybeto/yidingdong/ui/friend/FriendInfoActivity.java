/*
 * Shows another user's profile, fetched by id each time the screen resumes, and adapts the action
 * buttons to the relation code the server returns. onResume loads the Friend into the shared
 * friend field, then updateInterface fills the views. The delete, edit, re-add and invite actions
 * all read that field, so they rely on a load having succeeded first.
 */
package com.sybeto.yidingdong.ui.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.Friend;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.ui.chat.ChatActivity;
import com.sybeto.yidingdong.ui.dialog.TipDialogFragment;
import com.sybeto.yidingdong.ui.group.AddBigScreenActivity;
import com.sybeto.yidingdong.view.RoundRectImageView;
import com.yl.filemodule.dialog.LoadingDialog2;

public class FriendInfoActivity extends AppCompatActivity {

  Friend friend;

  TextView name;

  TextView nickName;

  TextView dingdong;

  RoundRectImageView head;

  TextView location;

  TextView tv_group_name;

  TextView sendMessage;

  /**
   * Passes only the user id, as a string under the friend extra, and starts for result so the
   * caller's onActivityResult receives the given request code.
   */
  public static void newInstance(Activity activity,String friend,int code){
    Intent intent = new Intent(activity, FriendInfoActivity.class);
    intent.putExtra("friend",friend);
    activity.startActivityForResult(intent,code);
  }

  /**
   * Read from the launch intent; when empty, onResume skips loading and the views keep their
   * layout defaults.
   */
  String friendId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_friend_info);
    name = findViewById(R.id.name);
    nickName = findViewById(R.id.nickName);
    findViewById(R.id.nav).setOnClickListener(v -> onBackPressed());
    dingdong = findViewById(R.id.dingdong);
    head = findViewById(R.id.head);
    location = findViewById(R.id.location);
    tv_group_name = findViewById(R.id.tv_group_name);
    sendMessage = findViewById(R.id.sendMessage);
    if (getIntent() != null){
      friendId = getIntent().getStringExtra("friend");
    }
    gender = findViewById(R.id.gender);
    findViewById(R.id.edit).setOnClickListener(v -> EditInfoActivity.newInstance(FriendInfoActivity.this,friend,112));
    findViewById(R.id.edit).setOnClickListener(v -> EditInfoActivity.newInstance(FriendInfoActivity.this,friend,112));
    findViewById(R.id.deleteAndExit).setOnClickListener(v -> deleteAndExit());

  }

  /**
   * Asks for confirmation first; deleteFriend is called with the account only after the dialog's
   * confirm button. On success the activity finishes and a success toast replaces the server
   * reason; on failure the callback's reason is shown as is.
   */
  private void deleteAndExit() {
    TipDialogFragment dialogFragment = new TipDialogFragment();

    dialogFragment.setMsgStr("将联系人\""+friend.getDisplayName()+"\"删除,将同时删除与该联系人的聊天记录");
    dialogFragment.setDetermineClick(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialogFragment.dismiss();
        LoadingDialog2 loadingDialog2 = LoadingDialog2.show(FriendInfoActivity.this,"发送中...");
        RCManager.getInstance().deleteFriend(friend.getAccount(), new OnSimpleCallback<Boolean>() {
          @Override
          public void onCallback(boolean success, String reason, Boolean aBoolean) {
            loadingDialog2.dismiss();
            if (success){
              finish();
              reason = "删除成功";
            }
            Toast.makeText(FriendInfoActivity.this,reason,Toast.LENGTH_SHORT).show();
          }
        });
      }
    });
    dialogFragment.show(getSupportFragmentManager(),"tag");
  }

  /**
   * Reloads on every resume, so returning from the edit or invite screens, or a direct call from
   * reAddAsAFriend, refreshes the profile. A failed load shows a toast and leaves the screen.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if (TextUtils.isEmpty(friendId))
      return;
    LoadingDialog2 loadingDialog2 = LoadingDialog2.show(this,"请求中...");
    RCManager.getInstance().getFriendInfo(friendId, new OnSimpleCallback<Friend>() {
      @Override
      public void onCallback(boolean success, String result, Friend data) {
        loadingDialog2.dismiss();
        if (success){
          friend = data;
          updateInterface(result);
        } else {
          Toast.makeText(getBaseContext(),"操作失败,请重试。",Toast.LENGTH_SHORT).show();
          onBackPressed();
        }

      }
    });
  }

  ImageView gender;

  private void updateInterface(String result) {
    name.setText(friend.getDisplayName());
    nickName.setText("昵称："+friend.getNickName());
    dingdong.setText("叮咚号："+friend.getYddnumber());
    location.setText("地区："+friend.getHomeAddress());
    tv_group_name.setText(friend.getRemark());
    ViewGroup.LayoutParams layoutParams = head.getLayoutParams();
    // User type 0 gets a 50 by 50 dp square avatar and any other type an 89 by 50 dp one; at
    // density 2.0 that is 100 by 100 or 178 by 100 pixels.
    if (friend.getUserType()==0){
      layoutParams.width = dip2px(this,50);
      layoutParams.height = dip2px(this,50);
    }else{
      layoutParams.width = dip2px(this,89);
      layoutParams.height = dip2px(this,50);
    }
    head.setLayoutParams(layoutParams);
    Glide.with(this).load(friend.getPic()).into(head);
    // Default action opens a private chat and closes the profile; each case below replaces it, so
    // it stays only when the code matches none of them.
    sendMessage.setOnClickListener(v -> {
      ChatActivity.newInstance(this, null, friend.getUserId());
      finish();
    });
    gender.setImageResource(friend.getUserSex()==0?R.mipmap.female: R.mipmap.male);
    // the relation code comes back as the callback's reason string
    switch (result){
      // Code 1 shows edit and delete, and the button opens the chat.
      case "1":
        findViewById(R.id.edit).setVisibility(View.VISIBLE);
        findViewById(R.id.deleteAndExit).setVisibility(View.VISIBLE);
        sendMessage.setText("发送私聊消息");
        sendMessage.setOnClickListener(v -> {
          ChatActivity.newInstance(this, null, friend.getUserId());
          finish();
        });
        break;
      // Code 2 hides edit and delete, and the button calls reAddAsAFriend.
      case "2":
        findViewById(R.id.edit).setVisibility(View.GONE);
        findViewById(R.id.deleteAndExit).setVisibility(View.GONE);
        sendMessage.setText("重新添加成为好友");
        sendMessage.setOnClickListener(v -> reAddAsAFriend());
        break;
      // Codes 3 and 0 both offer an invite and differ only in whether edit and delete are shown;
      // user types 1 and 2 go to AddBigScreenActivity, others to AddFriendActivity, both with
      // request code 120.
      case "3":
        findViewById(R.id.edit).setVisibility(View.VISIBLE);
        findViewById(R.id.deleteAndExit).setVisibility(View.VISIBLE);
        sendMessage.setText("邀请成为好友");
        sendMessage.setOnClickListener(v -> {
          if (friend.getUserType()==1||friend.getUserType()==2){
            AddBigScreenActivity.newInstance(FriendInfoActivity.this,friend,120);
          }else{
            AddFriendActivity.newInstance(FriendInfoActivity.this,friend,120);
          }
        }
        );
        break;
      case "0":
        findViewById(R.id.edit).setVisibility(View.GONE);
        findViewById(R.id.deleteAndExit).setVisibility(View.GONE);
        sendMessage.setText("邀请成为好友");
        sendMessage.setOnClickListener(v -> {
          if (friend.getUserType()==1||friend.getUserType()==2){
            AddBigScreenActivity.newInstance(FriendInfoActivity.this,friend,120);
          }else{
            AddFriendActivity.newInstance(FriendInfoActivity.this,friend,120);
          }

        }
        );
        break;
    }
    // Runs after the switch so that, on the user's own profile, it overrides what the relation
    // code made visible.
    if (RCManager.getInstance().getUser().getUid().equals(friend.getUserId())){
      findViewById(R.id.edit).setVisibility(View.GONE);
      findViewById(R.id.deleteAndExitHolder).setVisibility(View.GONE);
      nickName.setVisibility(View.GONE);
    }
  }
  /**
   * Converts dp to pixels, rounding to nearest: at density 1.5, 89 dp gives 133.5 + 0.5 = 134.
   */
  public static int dip2px(Context context, float dpValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dpValue * scale + 0.5f);
  }

  /**
   * Sends a friend request by account with 0 as the second argument; on success it calls onResume
   * directly to refetch the relation code, otherwise it toasts the server reason.
   */
  private void reAddAsAFriend() {
    LoadingDialog2 loadingDialog = LoadingDialog2.show(this,"正在发送...");
    RCManager.getInstance().addFriend(friend.getAccount(), 0,new OnSimpleCallback<Friend>() {
      @Override
      public void onCallback(boolean success, String result, Friend data) {
        if (null != loadingDialog){
          loadingDialog.dismiss();
        }
        if (success){
          onResume();
          result = "发送成功";
        }
        toast(result);
      }
    });
  }

  /**
   * Only request code 112, the edit screen, is handled: the returned Friend replaces the field and
   * the name is updated. onResume follows this callback and fetches the profile again.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (Activity.RESULT_OK==resultCode){
      switch (requestCode)
      {
        case 112:{
          friend = (Friend) data.getSerializableExtra("friend");
          name.setText(friend.getDisplayName());
          break;
        }
      }
    }
  }
  private void toast(String msg){
    Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
  }
}
