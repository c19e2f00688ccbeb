/*
 * Invites a batch of contacts chosen on another screen. The user edits a request text and an SMS
 * body. Pressing send calls RCManager.dpAddInvitePhone with the intent's token and the static
 * ContactsAdapter_v3.userInfos. On success a background task texts every number in
 * ContactsAdapter_v3.phones, and the screen returns RESULT_OK and finishes. The selection is read
 * from those static ContactsAdapter_v3 fields rather than from the intent, so they must be
 * populated before this screen opens.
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
import com.sybeto.yidingdong.ui.indexbar.ContactsAdapter_v3;
import com.sybeto.yidingdong.util.SendMessageUtil;
import com.yl.filemodule.dialog.LoadingDialog2;
import com.yl.filemodule.utils.StatusBarUtil;

public class AddFriendWithDPForMessageActivity extends AppCompatActivity {

    EditText editTextTextPersonName;
    Friend info;
    EditText editTextTextMessageContent;
    /**
     * token and nickName come from the intent. token is passed unchanged to the invite request,
     * and the empty default of nickName is replaced by the extra.
     */
    String phone, nickName = "", token;
    private String messageContent;
    private StringBuilder smsStringBuilder;
    private LoadingDialog2 loadingDialog;

    /**
     * Only the token and the sender's nickname go in the intent; the user list and phones are read
     * from ContactsAdapter_v3 when sending.
     */
    public static void newInstance(Activity activity, String token, String nickName,int reqCode) {
        Intent intent = new Intent(activity, AddFriendWithDPForMessageActivity.class);
        intent.putExtra("token", token);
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
            token = getIntent().getStringExtra("token");
            nickName = getIntent().getStringExtra("nickName");
        }

        // Unlike the single-phone screen, the default request text uses the nickName passed in,
        // not the signed-in user's name. If that extra is absent, the concatenation yields the
        // literal text null.
        editTextTextPersonName.setText("我是" + nickName);

        findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // There is no phone check, because the numbers come from ContactsAdapter_v3.
                // Validation covers the request text, then the SMS body, and any failure returns
                // before the dialog opens.
                if (TextUtils.isEmpty(editTextTextPersonName.getText().toString())) {
                    toast("发送添加朋友申请为必填内容");
                    return;
                }

                // Captured at click time; the task sends this same body to every number.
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
        // when the screen returns.
        if (smsStringBuilder != null) {
            return;
        }
        smsStringBuilder = new StringBuilder("邀请你加为亿叮咚好友，请在APP”好友“的”新朋友“中确认。\n\n");
        smsStringBuilder.append("或请关注“亿叮咚”微信公众号，下载亿叮咚手机客户端。").append("\n\n");

        editTextTextMessageContent.setText(smsStringBuilder.toString());
    }

    class MyAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Sends one SMS per phone handed to execute, a copy of ContactsAdapter_v3.phones taken
            // on the main thread, which the caller clears on RESULT_OK.
            for (String phone : strings) {
            SendMessageUtil.sendSMS(phone, messageContent, "");
            }
            return null;
        }
    }

    /**
     * Sends one invite request covering every user in ContactsAdapter_v3.userInfos. The SMS batch
     * follows only if the server accepts it.
     */
    private void scanCodeToAdd() {
        RCManager.getInstance().dpAddInvitePhone(token, ContactsAdapter_v3.userInfos,
                editTextTextPersonName.getText().toString(), new OnSimpleCallback<String>() {
                    @Override
                    public void onCallback(boolean isSuc, String msg, String data) {
                        dissDialog();
                        if (isSuc) {
                            // If phones is empty, this yields an empty array, so the task sends no
                            // SMS while the screen still returns RESULT_OK.
                            new MyAsyncTask().execute(ContactsAdapter_v3.phones.toArray(new String[0]));
                            toast("发送成功");
                            Intent intent = new Intent();

                            // The result intent carries no extras; RESULT_OK alone tells the
                            // caller the invite went through.
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // On failure the reason is only logged. The dialog is already
                            // dismissed and the screen stays open, so the user can press send
                            // again.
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
        Toast.makeText(AddFriendWithDPForMessageActivity.this, message, Toast.LENGTH_SHORT).show();
    }
}
