/*
 * Edits a group's name and saves it through RCManager. newInstance packs the group into the
 * intent, and onCreate closes at once unless a YLGroup comes back out. The group's combined avatar
 * is drawn into a holder frame, and the name field is capped at 60 bytes by a watcher that also
 * enables the complete button. Complete sends the new name with the group's existing picture. On
 * success it returns the name under "name", toasts a success message and closes; on failure it
 * toasts the error.
 */
package com.sybeto.yidingdong.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.sybeto.common.base.BaseActivity;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.YLGroup;
import com.sybeto.rclib.utils.ChatFactory;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.listener.OnTextChangedListener;
import com.sybeto.yidingdong.view.MultiPlayerAvatarImageGroup;
import com.sybeto.yidingdong.view.MultiPlayerAvatarImageGroupWithScreen;
import com.yl.filemodule.dialog.LoadingDialog2;
import com.yl.filemodule.utils.StatusBarUtil;

public class EditGroupNameActivity extends BaseActivity {

    public final static int CODE_GROUP_MANAGER_ACTIVITY = 126;

    public static final String EXTRA_GROUP = "EXTRA_GROUP_NAME";

    /**
     * The caller must handle the result in onActivityResult under the request code it passes here;
     * the class constant is one value a caller may use.
     */
    public static void newInstance(Activity context, YLGroup group, int requestCode) {
        Intent intent = new Intent(context, EditGroupNameActivity.class);
        intent.putExtra(EXTRA_GROUP, group);
        context.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, 0xFFFFFFFF);
        setContentView(R.layout.activity_edit_group_name);

        // The instanceof test also rejects a missing extra, so group stays null and the activity
        // finishes before any view work that reads it.
        if (getIntent().getSerializableExtra(EXTRA_GROUP) instanceof YLGroup) {
            group = (YLGroup) getIntent().getSerializableExtra(EXTRA_GROUP);
        }

        if (group == null) {
            finish();
            return;
        }

        // Only the value 1 picks the screen variant of the avatar view; any other value uses the
        // plain one. Both are fed the same combined image URLs.
        if (group.getIsContainSmartDevice() == 1) {
            headPortrait = new MultiPlayerAvatarImageGroupWithScreen(this, null);
            ((MultiPlayerAvatarImageGroupWithScreen) headPortrait).setImageList(group.getGroupCombineUrls());
        } else {
            headPortrait = new MultiPlayerAvatarImageGroup(this, null);
            ((MultiPlayerAvatarImageGroup) headPortrait).setImageList(group.getGroupCombineUrls());
        }

        headPortrait.setBackground(getResources().getDrawable(R.drawable.shape_8f8f8f));


        // The avatar view is built in code and added to the layout's holder frame; nothing else
        // keeps it.
        bindTarget(headPortrait);


        findViewById(R.id.nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final EditText nameEt = findViewById(R.id.name_et);
        nameEt.setText(group.getGroupName());
        // Puts the cursor after the prefilled name. setText here runs before the watcher is
        // registered, so it neither trims the name nor touches the button.
        nameEt.setSelection(nameEt.getText().length());

        findViewById(R.id.clear_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEt.setText("");
            }
        });

        // completeBtn is assigned only after this registration. That is fine because the watcher
        // fires on later edits, after onCreate has finished.
        nameEt.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    // The limit is 60 bytes. When it is exceeded, the text is cut to its longest
                    // prefix of whole characters that fits. Example: 21 Chinese chars are 63 bytes,
                    // so they are cut to 20 chars (60 bytes). 61 ASCII chars are cut to 60. The
                    // setText below fires this watcher again, but the shorter text passes.
                    if (s.toString().getBytes().length > 60) {
                        //按字节数限制：符号和数字是1个字节，
                        //而中文是3个字节
                        String text = ChatFactory.cutToBytes(s.toString(), 60);
                        Log.i("fx_afterTextChanged", text);
                        nameEt.setText(text);
                        nameEt.setSelection(nameEt.getText().length());
                    }
                }
                // Runs after any trimming, so the button follows the final text; clearing the
                // field disables it.
                completeBtn.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });

        // Disabling on empty text is only done in the watcher, so the button starts in whatever
        // state the layout gives it.
        completeBtn = findViewById(R.id.complete_btn);
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(nameEt.getText())) {
                    toast("群组名称不能为空。");
                    return;
                }
                final LoadingDialog2 dialog2 = LoadingDialog2.show(EditGroupNameActivity.this, "发送中...");

                // The group's current picture is sent back unchanged, so only the name changes.
                RCManager.getInstance()
                        .updateGroupInfo(group.getGroupId(),
                                nameEt.getText().toString()
                                , group.getPic(), new OnSimpleCallback<String>() {
                            @Override
                            public void onCallback(boolean success, String error, String userId) {
                                dialog2.dismiss();
                                // On success the message is swapped before the shared toast below,
                                // so both outcomes toast: success shows the fixed text, failure
                                // shows the server error.
                                if (success) {
                                    error = "修改成功！";
                                    Intent intent = new Intent();
                                    intent.putExtra("name", nameEt.getText().toString());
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

    public void bindTarget(final View targetView) {
        FrameLayout frameLayout = findViewById(R.id.imageHolder);
        frameLayout.addView(targetView);
    }

}
