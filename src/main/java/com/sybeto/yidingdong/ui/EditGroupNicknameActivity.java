/*
 * Edits the current user's nickname inside one group. newInstance passes the group and the current
 * group nickname, and onCreate closes unless a YLGroup is present. It then shows the group's
 * combined avatar and fills the field with the passed nickname. A watcher enables the complete
 * button only for non-empty text. Complete sends the text through RCManager for that group id; on
 * success it returns it under "tvGroupNickname" and closes, and both outcomes toast a message.
 */
package com.sybeto.yidingdong.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.sybeto.common.base.BaseActivity;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.YLGroup;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.listener.OnTextChangedListener;
import com.sybeto.yidingdong.view.MultiPlayerAvatarImageGroup;
import com.sybeto.yidingdong.view.MultiPlayerAvatarImageGroupWithScreen;
import com.yl.filemodule.dialog.LoadingDialog2;
import com.yl.filemodule.utils.StatusBarUtil;

public class EditGroupNicknameActivity extends BaseActivity {

    public final static int CODE_GROUP_MANAGER_ACTIVITY = 127;

    /**
     * Shares its key string with EditGroupNameActivity, so the group extra is written and read the
     * same way in both screens.
     */
    public static final String EXTRA_GROUP = "EXTRA_GROUP_NAME";
    public static final String EXTRA_GROUP_NICKNAME = "EXTRA_GROUP_NICKNAME";

    /**
     * tvNickname may be null; the field then starts empty.
     */
    public static void newInstance(Activity context, YLGroup group,String tvNickname, int requestCode) {
        Intent intent = new Intent(context, EditGroupNicknameActivity.class);
        intent.putExtra(EXTRA_GROUP, group);
        intent.putExtra(EXTRA_GROUP_NICKNAME, tvNickname);
        context.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, 0xFFFFFFFF);
        setContentView(R.layout.activity_edit_group_nickname);

        // The nickname is read only when the group extra is valid; otherwise the screen finishes
        // below and the value is not needed.
        if (getIntent().getSerializableExtra(EXTRA_GROUP) instanceof YLGroup) {
            group = (YLGroup) getIntent().getSerializableExtra(EXTRA_GROUP);
            nickName = getIntent().getStringExtra(EXTRA_GROUP_NICKNAME);
        }

        if (group == null) {
            finish();
            return;
        }

        // Same avatar choice as the group-name screen: value 1 selects the screen variant, and
        // both get the combined image URLs.
        if (group.getIsContainSmartDevice() == 1) {
            headPortrait = new MultiPlayerAvatarImageGroupWithScreen(this, null);
            ((MultiPlayerAvatarImageGroupWithScreen) headPortrait).setImageList(group.getGroupCombineUrls());
        } else {
            headPortrait = new MultiPlayerAvatarImageGroup(this, null);
            ((MultiPlayerAvatarImageGroup) headPortrait).setImageList(group.getGroupCombineUrls());
        }
        headPortrait.setBackground(getResources().getDrawable(R.drawable.shape_8f8f8f));
        bindTarget(headPortrait);


        findViewById(R.id.nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final EditText nameEt = findViewById(R.id.name_et);
        // Unlike the group-name screen, there is no byte limit and the cursor is not moved to the
        // end.
        nameEt.setText(nickName);

        findViewById(R.id.clear_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEt.setText("");
            }
        });
        // Registered before completeBtn is assigned; safe because it fires only on edits made
        // after onCreate.
        nameEt.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                completeBtn.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });

        completeBtn = findViewById(R.id.complete_btn);
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(nameEt.getText())) {
                    toast("昵称不能为空。");
                    return;
                }
                final LoadingDialog2 dialog2 = LoadingDialog2.show(EditGroupNicknameActivity.this, "发送中...");

                // Only the group id and the new text are sent; the member is not named here.
                RCManager.getInstance()
                        .modifyMemberNickNameInGroup(group.getGroupId(),
                                nameEt.getText().toString()
                                , new OnSimpleCallback<String>() {
                            @Override
                            public void onCallback(boolean success, String error, String userId) {
                                dialog2.dismiss();
                                if (success) {
                                    // The success text replaces the error so the shared toast
                                    // below reports success; on failure the server error is shown
                                    // and the screen stays open.
                                    error = "修改成功！";
                                    Intent intent = new Intent();
                                    intent.putExtra("tvGroupNickname", nameEt.getText().toString());
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                                toast(error);
                            }
                        });
            }
        });

    }

    private Button completeBtn;


    ViewGroup headPortrait;
    YLGroup group;
    String nickName;

    public void bindTarget(final View targetView) {
        FrameLayout frameLayout = findViewById(R.id.imageHolder);
        frameLayout.addView(targetView);
    }

}
