/*
 * Sends a contact invitation to the user passed in as a serialized Friend, with a message the user
 * can edit. onCreate shows the target's name and picture and prefills the message with the current
 * user's name; the edit button sends the request and leaves the screen on success.
 */
package com.sybeto.yidingdong.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.Friend;
import com.sybeto.yidingdong.R;
import com.yl.filemodule.dialog.LoadingDialog2;
import com.yl.filemodule.utils.StatusBarUtil;

public class AddBigScreenActivity extends AppCompatActivity {

  Friend friend;

  String jsonStr;

  TextView name;

  EditText editTextTextPersonName;
  ImageView head;

  /**
   * Unlike FriendInfoActivity.newInstance, this puts the whole Friend object under the friend
   * extra, which onCreate reads back with getSerializableExtra.
   */
  public static void newInstance(Activity activity, Friend friend, int code){
    Intent intent = new Intent(activity, AddBigScreenActivity.class);
    intent.putExtra("friend",friend);
    activity.startActivityForResult(intent,code);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    StatusBarUtil.setColor(this,0xFFFFFFFF);
    setContentView(R.layout.activity_add_big_screen);
    name = findViewById(R.id.name);
    findViewById(R.id.nav).setOnClickListener(v -> onBackPressed());
    head = findViewById(R.id.head);
    editTextTextPersonName = findViewById(R.id.editTextTextPersonName);
    if (getIntent() != null){
      friend = (Friend) getIntent().getSerializableExtra("friend");
    }
    editTextTextPersonName.setText("我是"+RCManager.getInstance().getUser().getName());
    findViewById(R.id.edit).setOnClickListener(v -> scanCodeToAdd());
    name.setText(friend.getDisplayName());
    Glide.with(this).load(friend.getPic()).into(head);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Needs a target and a non-empty message, toasting in the empty case. addInvite takes the user
   * id and message text; success goes back and toasts success, failure toasts the server reason.
   */
  private void scanCodeToAdd() {
    if (friend == null)
      return;
    if (TextUtils.isEmpty(editTextTextPersonName.getText())){
      toast("申请内容为必填项");
      return;
    }
    LoadingDialog2 dialog = LoadingDialog2.show(this,"正在发送...");
    RCManager.getInstance().addInvite(friend.getUserId(),editTextTextPersonName.getText().toString(), new OnSimpleCallback<String>() {
      @Override
      public void onCallback(boolean success, String result, String data) {
        if (null != dialog){
          dialog.dismiss();
        }
        if (success){
          onBackPressed();
          result = "发送成功";
        }
        toast(result);
      }
    });
  }

  private void toast(String msg){
    Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
  }
}
