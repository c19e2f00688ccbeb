/*
 * Lets the user set a new password without entering the old one; ModifPasswordSendMessageActivity
 * opens this screen once the SMS code check succeeds. The user types the new password twice.
 * onCreate routes the back and save buttons to onClick and adds watchers that only change letter
 * spacing. On save, onClick checks both entries in a fixed order and stops at the first failure
 * with a toast. Only when both entries pass and match does it send the MD5 hash to
 * RCManager.resetPwd, closing the screen when the reset succeeds.
 */
package com.sybeto.yidingdong.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sybeto.common.utils.encrypt.MD5Util;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.yidingdong.R;

public class MissPasswordActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView backText;
    private TextView save_btn;
    private TextView yidingdongname;
    private EditText new_password1,new_password2;
    /**
     * Accepts 8 to 16 ASCII letters or digits, and the two lookaheads reject input made only of
     * digits or only of letters: "abc12345" passes, while "12345678" and "abcdefgh" both fail.
     */
    String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miss_password);
        backText = findViewById(R.id.nav);//返回按钮
        save_btn = findViewById(R.id.save);//保存按钮
        yidingdongname = findViewById(R.id.yidingdongname);
        // Shows the current user's number from RCManager, so a logged-in user must exist before
        // this screen opens.
        yidingdongname.setText(RCManager.getInstance().getUser().getYddNumber());
        new_password1 = findViewById(R.id.new_password1);//新密码
        new_password2 = findViewById(R.id.new_password2);//在次确认新密码
        backText.setOnClickListener(this);
        save_btn.setOnClickListener(this);
        // The watchers below only change how the text looks. Spacing widens to 0.4 em while a
        // field holds text and goes back to 0 once it is cleared.
        new_password1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {if(s.length()>0){
                new_password1.setLetterSpacing(0.4f);
            }else{
                new_password1.setLetterSpacing(0f);
            }


            }
        });
        new_password2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {if(s.length()>0){
                new_password2.setLetterSpacing(0.4f);
            }else{
                new_password2.setLetterSpacing(0f);
            }


            }
        });

    }


    @Override
    public void onClick(View view) {
        // Each failed check ends with break, so only one toast shows per tap and no later check or
        // request runs.
        switch (view.getId()){
            case R.id.nav ://返回
                finish();
                break;
            case R.id.save ://保存修改后的密码
                if (TextUtils.isEmpty(new_password1.getText().toString())){
                    toast("新密码不能为空");
                    break;
                }
                // Runs before the regex so wrong-length input gets the length message: a
                // 7-character "abc1234" stops here, not at the format check.
                if (new_password1.getText().toString().length()>16||new_password1.getText().toString().length()<8){
                    toast("密码必须是8~16位");
                    break;
                }
                if (!new_password1.getText().toString().matches(regex)){
                    toast("密码必须是数字、字符组合（不能是纯数字）");
                    break;
                }
                // The confirmation field gets the same empty, length and format checks as the
                // first field before the two are compared.
                if (TextUtils.isEmpty(new_password2.getText().toString())){
                    toast("再次确认密码不能为空");
                    break;
                }
                if (new_password2.getText().toString().length()>16||new_password2.getText().toString().length()<8){
                    toast("密码必须是8~16位");
                    break;
                }
                if (!new_password2.getText().toString().matches(regex)){
                    toast("密码必须是数字、字符组合（不能是纯数字）");
                    break;
                }
                // TextUtils.equals compares the exact strings and is case-sensitive, so "Abc12345"
                // and "abc12345" count as different.
                if (!TextUtils.equals(new_password1.getText().toString(),new_password2.getText().toString())){
                    toast("两次新密码不一致");
                    break;
                }else{
                    // Only the MD5 hash of the new password reaches RCManager. The callback's
                    // reason text is added to the failure toast.
                    RCManager.getInstance().resetPwd(MD5Util.md5(new_password1.getText().toString()),new OnSimpleCallback(){
                        @Override
                        public void onCallback(boolean success, String reason, Object data) {
                            if (success){
                                // On success the screen closes and the toast confirms the change.
                                // On failure the screen stays open so the user can retry.
                                finish();
                                toast("修改成功");
                            }else{
                                toast("修改失败，"+reason);
                            }
                        }
                    });
                }
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Short toast bound to this activity, used for every validation and result message.
     */
    private void toast(String str) {
        Toast.makeText(this,str,Toast.LENGTH_SHORT).show();
    }
}
