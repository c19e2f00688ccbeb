/*
 * Lets the user edit a nickname passed in by the caller and save it to the server. onCreate reads
 * the edit mode, the original text and a token from the launching intent, and fills the field only
 * in nickname mode. It also installs an input filter, plus a watcher that greys out the save
 * button while the text equals the original. Save sends a non-empty, changed name through
 * RCManager with the token. On success the new name goes back to the caller under the nickname key
 * and the screen closes; otherwise the server's error is toasted.
 */
package com.sybeto.yidingdong.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.http.model.ReqParamUser;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.yidingdong.R;
import com.yl.filemodule.dialog.LoadingDialog2;
import com.yl.filemodule.utils.StatusBarUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *修改昵称
 */

public class EditDPNickNameActivity extends AppCompatActivity {

    private ImageView backText;

    private TextView save_btn;

    private EditText editText;

    /**
     * Passed unchanged into the save request, so a missing "token" extra sends a null token.
     */
    private String token;
    public static final String ACTION_USERNAME = "nickname";
    public static final String ACTION_COMPANY = "unit";
    public static final String ACTION_JOB = "job";
    public static final String ACTION_DEPT = "dept";
    public static final String ACTION_PIC = "pic";

    String param;
    /**
     * The empty default is overwritten by getStringExtra, which gives null when the caller sent no
     * "edittext" extra; TextUtils.equals below treats null safely.
     */
    String paramValue ="";

    private TextView tvTips;
    String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, 0xFF000000);
        setContentView(R.layout.acticity_edit_userinfo);

        backText = findViewById(R.id.nav);
        save_btn = findViewById(R.id.save);
        editText = findViewById(R.id.editText);
        tvTips = findViewById(R.id.tv_tip);

        Intent intent = getIntent();
        if (intent != null){
            param = intent.getStringExtra("edit");
            paramValue = intent.getStringExtra("edittext"); //原始昵称
            token = intent.getStringExtra("token");
        }

        // Only the "nickname" mode fills the field. This runs before the watcher is attached, so
        // the save button's first look comes from the layout, not from afterTextChanged.
        if (!TextUtils.isEmpty(param)){
            if (ACTION_USERNAME.equals(param)){
                editText.setText(paramValue);
                editText.setHint("请输入昵称");
            }
        }

        /*
         * 正则过滤的是特殊字符和中文符号
         * */

        InputFilter emojiFilter  = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The filter sees each inserted chunk as a whole. If any character of it matches,
                // the whole chunk is dropped, so pasting "ab!c" inserts nothing; returning null
                // keeps the input as typed.
                String string =  "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                Pattern emoji = Pattern.compile(string);

                Matcher emojiMatcher = emoji.matcher(source.toString());//如果有直接清空
                if ( emojiMatcher.find()){
                    return "";
                }

                return null;
            }
        };
        // setFilters replaces the whole filter array, including any length limit given in the
        // layout.
        editText.setFilters(new InputFilter[]{emojiFilter});

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The comparison runs on every change, so typing back the original text greys the
                // button again; the click handler repeats this check, so the colour is only a
                // hint.
                if (TextUtils.equals(editText.getText().toString(), paramValue)) {
                    //按钮置灰
                    save_btn.setBackgroundResource(R.drawable.shape_e1e1e1);
                    save_btn.setTextColor(ContextCompat.getColor(EditDPNickNameActivity.this, R.color.gray_7f7f7f));
                } else {
                    //按钮高亮
                    save_btn.setBackgroundResource(R.drawable.green_07c160);
                    save_btn.setTextColor(Color.WHITE);
                }
            }
        });

        findViewById(R.id.nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final  String name = editText.getText().toString();
                // Empty and unchanged names fall through both branches, so the click does nothing.
                if (TextUtils.isEmpty(name)) {
                } else {
                    if (TextUtils.equals(name, paramValue)) {
                    } else {


                        // The dialog is dismissed in the callback on both outcomes; it does not
                        // close itself.
                        final LoadingDialog2 dialog2 = LoadingDialog2.show(EditDPNickNameActivity.this, "保存中...");
                        ReqParamUser reqParamUser = new ReqParamUser();
                        reqParamUser.setNickName(name);

                        reqParamUser.setToken(token);
                        RCManager.getInstance().modifyUserInfo4TV(reqParamUser, new OnSimpleCallback<String>() {
                            @Override
                            public void onCallback(boolean success, final String error, final String userId) {
                                dialog2.dismiss();
                               if (success){
                                   Intent intent = new Intent();
                                   // The caller reads the saved name under the "nickname" key. The
                                   // name is the final local captured at click time, not whatever
                                   // the field holds when the callback arrives.
                                   intent.putExtra(ACTION_USERNAME,name);
                                   setResult(RESULT_OK, intent);
                                   finish();
                               } else {
                                   Toast.makeText(EditDPNickNameActivity.this, error, Toast.LENGTH_SHORT).show();
                               }
                            }
                        });

                    }
                }
            }
        });

    }
}
