/*
 * Edits a group name and returns it to the caller for its request code. The caller supplies the
 * current name, an optional group id and an optional avatar URL. When there is no group id, the
 * edited text goes back at once. When there is one, the rename is sent to the server with the
 * current user's token, and the result intent is set in the response callback. Each path finishes
 * with RESULT_OK and an EXTRA_GROUP_NAME extra. On server failure that extra holds the original
 * name. The complete button is enabled only while the text field is non-empty.
 */
package com.sybeto.yidingdong.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sybeto.common.base.BaseActivity;
import com.sybeto.common.http.YLCallbackHandler;
import com.sybeto.rclib.RCManager;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.http.HttpUtils;
import com.sybeto.yidingdong.listener.OnTextChangedListener;

import org.json.JSONObject;

public class ModifyGroupNameActivity extends BaseActivity {
    /**
     * The same key carries the name into this screen and the chosen name back out in the result.
     */
    public static final String EXTRA_GROUP_NAME = "EXTRA_GROUP_NAME";
    public static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";
    private static final String EXTRA_AVATAR_URL = "EXTRA_AVATAR_URL";

    private String groupName;
    private String groupId;
    private Button completeBtn;

    /**
     * The avatar extra is added only when non-empty, so onCreate sees it as missing and shows the
     * bundled logo instead.
     */
    public static void newInstance(Activity context, String groupName, String groupid, String avatarUrl, int requestCode) {
        Intent intent = new Intent(context, ModifyGroupNameActivity.class);
        intent.putExtra(EXTRA_GROUP_NAME, groupName);
        intent.putExtra(EXTRA_GROUP_ID, groupid);
        if(!TextUtils.isEmpty(avatarUrl)) intent.putExtra(EXTRA_AVATAR_URL, avatarUrl);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_group_name);
        findViewById(R.id.nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final ImageView avatarImgView = (ImageView) findViewById(R.id.avatar_imgview);
        final EditText nameEt = findViewById(R.id.name_et);
        findViewById(R.id.clear_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameEt.setText("");
            }
        });
        // completeBtn is still unassigned here. The first call comes from setText near the end of
        // onCreate, after assignment, so the initial enabled state follows the passed name, and a
        // null or empty name starts the button disabled.
        nameEt.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                completeBtn.setEnabled(!TextUtils.isEmpty(editable.toString()));
            }
        });
        completeBtn = findViewById(R.id.complete_btn);
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty group id means no server call: the typed text is returned
                // straight away.
                if (TextUtils.isEmpty(groupId)) {
                    String s = nameEt.getText().toString();
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_GROUP_NAME, s);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // The token comes from the user held by RCManager, not from the launching
                    // intent.
                    HttpUtils.changeGroupName(RCManager.getInstance().getUser().getToken(), groupId, nameEt.getText().toString(), new YLCallbackHandler() {

                        @Override
                        public void onFailure(int statusCode, int errorCode, String reason) {
                            showToast("修改失败！");
                            Intent intent = new Intent();
                            intent.putExtra(EXTRA_GROUP_NAME, groupName);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onSuccess(JSONObject json) {
                            Log.i("wqm" ," json="+json.toString());
                            // The text is read when the response arrives, so edits made while the
                            // request was pending are what the caller receives.
                            String s = nameEt.getText().toString();
                            Intent intent = new Intent();
                            intent.putExtra(EXTRA_GROUP_NAME, s);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            }
        });

        // These fields are set before any click can happen, so the complete button's listener sees
        // the group id by the time it runs.
        groupName = getIntent().getStringExtra(EXTRA_GROUP_NAME);
        String avatarUrl = getIntent().getStringExtra(EXTRA_AVATAR_URL);
        groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
        nameEt.setText(groupName);
        // An empty or absent avatar URL shows the bundled group logo; otherwise Glide loads the
        // URL into the view.
        if(TextUtils.isEmpty(avatarUrl)){
            avatarImgView.setImageResource(R.mipmap.group_logo);
        } else {
            Glide.with(mActivity).load(avatarUrl).into(avatarImgView);
        }
    }
}
