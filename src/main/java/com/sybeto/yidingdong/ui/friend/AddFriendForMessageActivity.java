/*
 * Invites a person by phone number. The caller passes a phone and a nickname, and the user edits
 * both a request text and an SMS body. Pressing send validates the inputs, shows a loading dialog
 * and calls RCManager.addInvitePhone. The SMS is sent by a background task through SendMessageUtil
 * only after the server accepts the invite; the screen then toasts and finishes. The SMS body is
 * copied into messageContent at click time, and the task reads it from there.
 */
package com.sybeto.yidingdong.ui.friend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.Friend;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.util.SendMessageUtil;
import com.yl.filemodule.dialog.LoadingDialog2;
import com.yl.filemodule.utils.StatusBarUtil;

//根据手机号码添加好友
public class AddFriendForMessageActivity extends AppCompatActivity {

    EditText editTextTextPersonName;
    Friend info;
    EditText editTextTextMessageContent;
    /**
     * Both are read from the intent. phone is checked before sending; nickName is passed to the
     * invite as given.
     */
    String phone, nickName;
    private String messageContent;
    /**
     * Also acts as the first-resume flag in onResume: it stays null until the default SMS text has
     * been built once.
     */
    private StringBuilder smsStringBuilder;
    /**
     * Set by creatProgressDialog right before each send, and dismissed by dissDialog in the invite
     * callback.
     */
    private LoadingDialog2 loadingDialog;

    /**
     * The phone and nickname travel as string extras under "phone" and "nickName", the keys
     * onCreate reads.
     */
    public static void newInstance(Activity activity, String phone, String nickName,int reqCode) {
        Intent intent = new Intent(activity, AddFriendForMessageActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("nickName", nickName);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, Color.WHITE);
        setContentView(R.layout.activity_add_friend_formessage);

        findViewById(R.id.nav).setOnClickListener(v -> {
            onBackPressed();
        });

        editTextTextPersonName = findViewById(R.id.editTextTextPersonName);
        editTextTextMessageContent = findViewById(R.id.editTextTextMessageContent);

        if (getIntent() != null) {
            phone = getIntent().getStringExtra("phone");
            nickName = getIntent().getStringExtra("nickName");
        }

        // Pre-fills the request text with the signed-in user's name from RCManager.
        editTextTextPersonName.setText("我是" + RCManager.getInstance().getUser().getName());

        findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: phone, then request text, then SMS body. The first failure
                // toasts and returns before the dialog is created, so no dialog is left open.
                if (phone == null) {
                    toast("没有获取到好友手机号码");
                    return;
                }
                if (TextUtils.isEmpty(editTextTextPersonName.getText().toString())) {
                    toast("发送添加朋友申请为必填内容");
                    return;
                }

                // Captured here on the main thread so the background task sends exactly the body
                // that was in the box when send was pressed.
                messageContent = editTextTextMessageContent.getText().toString();

                if (TextUtils.isEmpty(messageContent)) {
                    toast("短信内容为必填内容");
                    return;
                }

                creatProgressDialog();

                scanCodeToAdd();

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fills the SMS box with the default text only on the first resume, so an edit is kept
        // when the screen comes back.
        if (smsStringBuilder != null) {
            return;
        }
        smsStringBuilder = new StringBuilder("邀请你加为亿叮咚好友，请在APP”好友“的”新朋友“中确认。\n\n");
        smsStringBuilder.append("或请关注“亿叮咚”微信公众号，下载亿叮咚手机客户端。").append("\n\n");

        editTextTextMessageContent.setText(smsStringBuilder.toString());
    }

    /**
     * Sends the SMS off the main thread. As an inner class it reads phone and messageContent from
     * the enclosing activity, whose fields remain reachable through the task after finish.
     */
    class MyAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            SendMessageUtil.sendSMS(phone, messageContent, "");
            return null;
        }
    }

    private void scanCodeToAdd() {
        RCManager.getInstance().addInvitePhone(phone,
                editTextTextPersonName.getText().toString(), nickName, new OnSimpleCallback<String>() {
                    @Override
                    public void onCallback(boolean isSuc, String msg, String data) {
                        dissDialog();
                        if (isSuc) {
                            // The SMS goes out only after the invite succeeds. The toast and
                            // finish do not wait for the task to complete.
                            new MyAsyncTask().execute();
                            toast("发送成功");
                            finish();
                        } else {
                            // On failure the server message goes only to the log. The user sees a
                            // generic retry toast, and the screen stays open with the dialog
                            // dismissed.
                            Log.i("wqm", "addFriend 失败原因：" + msg);
                            toast("发送申请失败，请重试");
                        }
                    }
                });
    }

    private void creatProgressDialog() {
        loadingDialog = LoadingDialog2.show(this, "正在发送...");
    }

    private void dissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void toast(String message) {
        Toast.makeText(AddFriendForMessageActivity.this, message, Toast.LENGTH_SHORT).show();
    }
}
