/*
 * Changes the password for an account that knows its current one, and starts the SMS reset flow
 * for one that does not. The user enters the old password once and the new one twice. onClick
 * validates them in a fixed order, then sends MD5 hashes of the new and old passwords to
 * RCManager.modifyPwd and closes on success. The forgot-password link opens a full-screen popup.
 * Its confirm button asks HttpUtils.getCode to text a code to the user's account, and when that
 * succeeds it opens ModifPasswordSendMessageActivity. That screen leads on to
 * MissPasswordActivity.
 */
package com.sybeto.yidingdong.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sybeto.common.http.YLCallbackHandler;
import com.sybeto.common.utils.encrypt.MD5Util;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.http.HttpUtils;

import org.json.JSONObject;

public class ModifPasswordActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView backText;
    private TextView save_btn;
    private TextView yidingdongname;
    private TextView miss_password;
    private EditText old_password,new_password1,new_password2;
    /**
     * Same rule as in MissPasswordActivity: 8 to 16 letters or digits, not all digits and not all
     * letters. For example, "pass1234" passes and "password" fails.
     */
    String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modif_password);
        backText = findViewById(R.id.nav);//返回按钮
        save_btn = findViewById(R.id.save);//保存按钮
        yidingdongname = findViewById(R.id.yidingdongname);
        // Reads the user from RCManager, so this screen needs a logged-in user. The same TextView
        // later anchors the popup window.
        yidingdongname.setText(RCManager.getInstance().getUser().getYddNumber());
        old_password = findViewById(R.id.old_password);//原密码
        new_password1 = findViewById(R.id.new_password1);//新密码
        new_password2 = findViewById(R.id.new_password2);//在次确认新密码
        miss_password = findViewById(R.id.miss_password);//忘记密码
        backText.setOnClickListener(this);
        save_btn.setOnClickListener(this);
        miss_password.setOnClickListener(this);
        // Each of the three watchers widens a field's spacing to 0.4 em while it has text and
        // resets it to 0 when empty. They do not validate anything.
        old_password.addTextChangedListener(new TextWatcher() {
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
                old_password.setLetterSpacing(0.4f);
            }else{
                old_password.setLetterSpacing(0f);
            }


            }
        });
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
        switch (view.getId()){
            case R.id.nav ://返回
                finish();
                break;
            // Opens the confirmation popup rather than a new screen. No code is sent until the
            // user confirms inside it.
            case R.id.miss_password ://忘记密码
                misssPasswordPopupWindow();
                break;
            case R.id.save ://保存修改后的密码
                // The old password must pass the same empty, length and format checks as the new
                // one. An old password that breaks the current rule cannot be submitted from here.
                if (TextUtils.isEmpty(old_password.getText().toString())){
                    toast("原密码不能为空");
                    break;
                }
                if (old_password.getText().toString().length()>16||old_password.getText().toString().length()<8){
                    toast("密码必须是8~16位");
                    break;
                }
                if (!old_password.getText().toString().matches(regex)){
                    toast("密码必须是数字、字符组合（不能是纯数字）");
                    break;
                }
                if (TextUtils.isEmpty(new_password1.getText().toString())){
                    toast("新密码不能为空");
                    break;
                }
                if (new_password1.getText().toString().length()>16||new_password1.getText().toString().length()<8){
                    toast("密码必须是8~16位");
                    break;
                }
                if (!new_password1.getText().toString().matches(regex)){
                    toast("密码必须是数字、字符组合（不能是纯数字）");
                    break;
                }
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
                // Only checked after all three fields pass on their own, so a mismatch message
                // always refers to two well-formed passwords.
                if (!TextUtils.equals(new_password1.getText().toString(),new_password2.getText().toString())){
                    toast("两次新密码不一致");
                    break;
                }else{
                    // The arguments go new hash first, old hash second. Swapping them would send
                    // the old password as the new one. Plain text is never passed on.
                    RCManager.getInstance().modifyPwd(MD5Util.md5(new_password1.getText().toString()) , MD5Util.md5(old_password.getText().toString()), new OnSimpleCallback() {
                        @Override
                        public void onCallback(boolean success, String reason, Object data) {
                            if (success) {
                                // Closes only on success, so on failure the typed fields stay in
                                // place for a retry.
                                finish();
                                toast("修改成功");
                            } else {
                                toast("修改失败，" + reason);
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

    private void toast(String str) {
        Toast.makeText(this,str,Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the popup every time it is called, from a fresh inflate. The PopupWindow and both
     * buttons belong only to this call, and the listeners reach them through captured locals.
     */
    public void misssPasswordPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.modify_password_message, null);
        TextView fail_notic = view.findViewById(R.id.fail_notic);//提示内容

        TextView btn_delete = view.findViewById(R.id.btn_delete);//确定按钮
        TextView btn_delete_cancle = view.findViewById(R.id.btn_delete_cancle);//点击取消  弹窗消失
        // The prompt includes the account returned by getUser().getAccount(). The same value is
        // where the code is sent.
        fail_notic.setText("你的亿叮咚号当前已经绑定手机号，可以通过短信验证码重置亿叮咚号密码，是否发送验证码到"+RCManager.getInstance().getUser().getAccount()+"?");
        // The popup fills the screen and takes focus, so touches on the activity behind it go to
        // the popup until it is dismissed.
        final PopupWindow mPopupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setOutsideTouchable(true);//外面获取焦点
        mPopupWindow.setTouchable(true);//内部获取焦点
        mPopupWindow.setFocusable(true);
        btn_delete.setSelected(true);
        btn_delete.setOnClickListener(new View.OnClickListener() {//点击确定按钮，发送验证码，成功后进入验证码页面

            @Override
            public void onClick(View arg0) {
                // Disabling the button while the request runs stops repeated taps from sending
                // several codes. Both callbacks turn it back on.
                btn_delete.setClickable(false);
                // Type value 3 must match the one ModifPasswordSendMessageActivity passes to
                // checkCode for the same account, or the code check would be made against a
                // different kind of request.
                HttpUtils.getCode(RCManager.getInstance().getUser().getAccount(), 3, new YLCallbackHandler() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        btn_delete.setClickable(true);
                        // The popup is dismissed before the next screen starts, but this activity
                        // stays on the back stack below it.
                        mPopupWindow.dismiss();
                        Intent intent = new Intent(ModifPasswordActivity.this,ModifPasswordSendMessageActivity.class);
                        startActivity(intent);
                    }
                    @Override
                    public void onFailure(int statusCode, int errorCode, String reason) {
                        btn_delete.setClickable(true);
                        // On failure the popup stays open with the button enabled again, so the
                        // user can retry or cancel.
                        toast(reason);
                    }
                });
            }
        });
        btn_delete_cancle.setOnClickListener(new View.OnClickListener() {//点击取消  弹窗消失

            @Override
            public void onClick(View arg0) {
                mPopupWindow.dismiss();
            }
        });
        // The anchor view only supplies the window token. Gravity.CENTER with zero offsets places
        // the popup relative to the whole window.
        mPopupWindow.showAtLocation(yidingdongname, Gravity.CENTER, 0, 0);
    }
}
