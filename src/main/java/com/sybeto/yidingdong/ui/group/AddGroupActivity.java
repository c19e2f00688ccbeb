/*
 * Lets the current user join a group identified by a JSON payload from the launch intent. Each
 * resume parses the groupid, fetches the group and rebuilds the avatar view and title; the
 * complete button then adds the current user to that group and opens its chat. The group field and
 * id are shared between load and join, so joining does nothing until a load has succeeded.
 */
package com.sybeto.yidingdong.ui.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.YLGroup;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.ui.chat.ChatActivity;
import com.sybeto.yidingdong.view.MultiPlayerAvatarImageGroup;
import com.sybeto.yidingdong.view.MultiPlayerAvatarImageGroupWithScreen;
import com.yl.filemodule.dialog.LoadingDialog2;
import com.yl.filemodule.utils.StatusBarUtil;

import org.json.JSONObject;

public class AddGroupActivity extends AppCompatActivity {

  /**
   * Set only after a successful obtainGroupInfo; scanCodeToAddGroup checks it before sending.
   */
  YLGroup group;

  String jsonStr;

  /**
   * The avatar view currently inside imageHolder, kept so the next load can remove it before
   * adding a new one.
   */
  ViewGroup headPortrait;

  private String id;

  public static void newInstance(Context activity,String jsonStr){
    Intent intent = new Intent(activity, AddGroupActivity.class);
    intent.putExtra("friend",jsonStr);
    activity.startActivity(intent);
  }

  TextView name;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    StatusBarUtil.setColor(this,0xFFFFFFFF);
    setContentView(R.layout.activity_add_group);
    name = findViewById(R.id.name);
    findViewById(R.id.nav).setOnClickListener(v -> onBackPressed());
    if (getIntent() != null){
      jsonStr = getIntent().getStringExtra("friend");
    }
    findViewById(R.id.complete_btn).setOnClickListener(v -> scanCodeToAddGroup());
  }

  @Override
  protected void onResume() {
    super.onResume();
    // A JSON parse failure is caught below and logged before any loading dialog appears; a failed
    // fetch only dismisses the dialog.
    if (jsonStr != null){
      try {
        id = new JSONObject(jsonStr).optString("groupid");
        LoadingDialog2 loadingDialog2 = LoadingDialog2.show(this,"发送中...");
        RCManager.getInstance().obtainGroupInfo(id, (success, result, data) -> {
          loadingDialog2.dismiss();
          if (success){
            group = data;
            // Removing the old avatar first keeps repeated resumes from stacking several views in
            // the holder.
            if (headPortrait != null) ((ViewGroup) findViewById(R.id.imageHolder)).removeView(headPortrait);
            // A flag of 1 selects the avatar variant with a screen; both variants get the same
            // combined image URLs.
            if (data.getIsContainSmartDevice() == 1){
              MultiPlayerAvatarImageGroupWithScreen imageGroup = new MultiPlayerAvatarImageGroupWithScreen(AddGroupActivity.this, null);
              imageGroup.setImageList(data.getGroupCombineUrls());
              headPortrait = imageGroup;
            }else{
              MultiPlayerAvatarImageGroup imageGroup = new MultiPlayerAvatarImageGroup(AddGroupActivity.this, null);
              imageGroup.setImageList(data.getGroupCombineUrls());
              headPortrait = imageGroup;
            }
            headPortrait.setBackground(getResources().getDrawable(R.drawable.shape_8f8f8f));
            bindTarget(this.headPortrait);
            // Name followed by member count, so a group Team with 5 members reads Team(5).
            name.setText(data.getGroupCombineName()+"("+data.getMemberCount()+")");
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void scanCodeToAddGroup() {
    if (group == null)
      return;
    LoadingDialog2 dialog = LoadingDialog2.show(this,"正在发送...");
    // The member list holds just the current user's uid, converted to text by string
    // concatenation.
    String[] ids =new String[1];
    ids[0] = RCManager.getInstance().getUser().getUid()+"";
    // Success opens the group chat by group id and finishes; failure toasts the server reason.
    RCManager.getInstance().addMember2Group(id, ids, 2, new OnSimpleCallback<String>() {
      @Override
      public void onCallback(boolean success, String result, String data) {
        dialog.dismiss();
        if (success){
          ChatActivity.newInstance(AddGroupActivity.this,group.getGroupId(),null);
          finish();
          result = "添加成功";
        }
        toast(result);
      }
    });
  }

  private void toast(String msg){
    Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
  }


  /**
   * Only adds the view to the imageHolder frame; onResume removes any previous avatar itself.
   */
  public void bindTarget(final View targetView) {
    final FrameLayout parentView = findViewById(R.id.imageHolder);
    parentView.addView(targetView);
  }
}
