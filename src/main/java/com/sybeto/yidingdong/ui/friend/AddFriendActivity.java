/*
 * Sends a friend request to one known user. The caller passes a Friend in the intent, and the
 * screen shows that Friend's display name and picture and pre-fills the request text. The send
 * button posts the text through RCManager.addInvite while a loading dialog is shown. The callback
 * dismisses the dialog, goes back on success and toasts either a success text or the server's
 * message.
 */
package com.sybeto.yidingdong.ui.friend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.Friend;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.view.RoundRectImageView;
import com.yl.filemodule.dialog.LoadingDialog2;
import com.yl.filemodule.utils.StatusBarUtil;

public class AddFriendActivity extends AppCompatActivity {

    EditText editTextTextPersonName;
    RoundRectImageView head;
    TextView name;
    /**
     * The target user, read from the "friend" extra in onCreate. onCreate dereferences it for the
     * name and picture, so the caller must supply a Friend.
     */
    Friend info;
    String jsonStr;

    /**
     * Starts the screen for a result, with the Friend stored under the "friend" key that onCreate
     * reads back through getSerializableExtra.
     */
    public static void newInstance(Activity activity, Friend info, int reqCode) {
        Intent intent = new Intent(activity, AddFriendActivity.class);
        intent.putExtra("friend", info);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, Color.WHITE);
        setContentView(R.layout.activity_add_friend);
        name = findViewById(R.id.name);

        findViewById(R.id.nav).setOnClickListener(v -> {
            onBackPressed();
        });

        head = findViewById(R.id.head);
        editTextTextPersonName = findViewById(R.id.editTextTextPersonName);

        if (getIntent() != null) {
            info = (Friend) getIntent().getSerializableExtra("friend");
        }

        // The request text starts as a fixed prefix plus the signed-in user's name from RCManager,
        // so the field is not empty by default.
        editTextTextPersonName.setText("我是" + RCManager.getInstance().getUser().getName());


        findViewById(R.id.edit).setOnClickListener(v -> {
            scanCodeToAdd();
        });
        name.setText(info.getDisplayName());
        Glide.with(this).load(info.getPic()).into(head);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Checks the request text before any network call: an empty field toasts and stops. A null
     * info returns silently without showing the dialog.
     */
    private void scanCodeToAdd() {
        if (TextUtils.isEmpty(editTextTextPersonName.getText())) {
            toast("申请内容为必填项");
            return;
        }

        if (info == null) {
            return;
        }

        LoadingDialog2 dialog = LoadingDialog2.show(this, "正在发送...");

        RCManager.getInstance().addInvite(info.getUserId(),
                editTextTextPersonName.getText().toString(), new OnSimpleCallback<String>() {
                    @Override
                    public void onCallback(boolean isSuc, String msg, String friendId) {
                        // The dialog is dismissed first in every callback, so it closes whether
                        // the request succeeded or failed.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // On success the server message is replaced by a fixed success text. On
                        // failure the callback's message is shown unchanged.
                        if (isSuc) {
                            onBackPressed();
                            msg = "发送成功";
                        }
                        toast(msg);
                    }
                });
    }

    private void toast(String message) {
        Toast.makeText(AddFriendActivity.this, message, Toast.LENGTH_SHORT).show();
    }

}
