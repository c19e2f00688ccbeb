/*
 * Login screen for a mobile number plus either an SMS verification code or a password. It starts
 * in code mode, and tapping the sign-in entrance switches the views to password mode. The get-code
 * button checks the number, requests a code through HttpUtils.getCode, and on success runs a
 * countdown driven by Handler messages that keeps the button disabled. Login checks the inputs and
 * calls RCManager.loginByMobile; on success it opens MainActivity and finishes.
 */
package com.sybeto.yidingdong.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sybeto.common.base.BaseActivity;
import com.sybeto.common.http.YLCallbackHandler;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnLoginCallback;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.http.HttpUtils;
import com.sybeto.yidingdong.util.RegexUtils;
import com.sybeto.yidingdong.view.ClearAbleEditText;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
    private View forgetView;
    private Button loginBtn;
    /**
     * passwordEt holds either the SMS code or the password, depending on the mode; only its hint
     * changes.
     */
    private ClearAbleEditText accountEt,passwordEt;
    private TextView verifyCodeTv;
    private View signInView;
    private View eyeView;

    public static void newInstance(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginBtn = findViewById(R.id.btn_login);
        loginBtn.setOnClickListener(this);
        forgetView = findViewById(R.id.tv_forget_pw);
        forgetView.setOnClickListener(this);
        signInView = findViewById(R.id.tv_sign_in_entrance);
        signInView.setOnClickListener(this);
        verifyCodeTv = findViewById(R.id.verify_code_tv);
        verifyCodeTv.setOnClickListener(this);
        eyeView = findViewById(R.id.iv_eye);
        eyeView.setOnClickListener(this);
        passwordEt = findViewById(R.id.et_password);
        accountEt = findViewById(R.id.et_account);

        // The screen opens in verification-code mode.
        usePasswordMode(false);
    }

    /**
     * Views that must keep their space are set INVISIBLE rather than GONE, so the layout does not
     * shift between modes; eyeView and verifyCodeTv are removed with GONE.
     */
    private void usePasswordMode(boolean isPasswordMode){
        if (isPasswordMode){
            //设置密码模式
            forgetView.setVisibility(View.VISIBLE);
            eyeView.setVisibility(View.VISIBLE);
            verifyCodeTv.setVisibility(View.GONE);
            signInView.setVisibility(View.INVISIBLE);
            passwordEt.setHint("请输入密码");
        }else {
            //设置验证码模式
            forgetView.setVisibility(View.INVISIBLE);
            eyeView.setVisibility(View.GONE);
            verifyCodeTv.setVisibility(View.VISIBLE);
            signInView.setVisibility(View.VISIBLE);
            passwordEt.setHint("请输入6位验证码");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_sign_in_entrance){
            usePasswordMode(true);
        }else if (v.getId() == R.id.btn_login){
            executeLogin();
        }else if (v.getId() == R.id.verify_code_tv){
            obtainCode();
        }
    }

    private void obtainCode(){
        String account = accountEt.getText()+"";
        if (TextUtils.isEmpty(account)){
            showToast("请输入手机号");
            return;
        }
        if (!RegexUtils.isMobile(account)){
            showToast("请输入符合规则的手机号");
            return;
        }
        // Disabled before the request so repeated taps cannot send several requests. It is
        // re-enabled on failure or when the countdown ends.
        verifyCodeTv.setEnabled(false);
        HttpUtils.getCode(account,1,new YLCallbackHandler() {
            @Override
            public void onFailure(int statusCode, int errorCode, String reason) {
                verifyCodeTv.setEnabled(true);
                showToast(reason);
            }

            @Override
            public void onSuccess(JSONObject json) {
                // The first message lowers time straight to 59, so the label counts 59 down to 1
                // and resets after about 59 seconds.
                time = 60;
                mHandler.sendEmptyMessage(WHAT_TIME);
            }
        });

    }


    //验证码倒计时
    private final int WHAT_TIME = 0;
    private int time;
    /**
     * Each WHAT_TIME message lowers time by one and reposts itself 1000 ms later until time
     * reaches 0, when the button label and enabled state are restored.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_TIME){
                time--;
                if (time <= 0){
                    verifyCodeTv.setText("获取验证码");
                    verifyCodeTv.setEnabled(true);
                }else {
                    verifyCodeTv.setText("获取验证码("+time+")");
                    sendEmptyMessageDelayed(WHAT_TIME,1000);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops any pending countdown message so the handler stops touching views after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Checks in order that the number is non-empty, that it is a valid mobile number, and that the
     * second field is non-empty. The first failure shows a toast and stops.
     */
    private void executeLogin(){
        String account = accountEt.getText() + "";
        String pwd = passwordEt.getText() + "";

        if (TextUtils.isEmpty(account)){
            showToast("请输入手机号");
            return;
        }
        if (!RegexUtils.isMobile(account)){
            showToast("请输入符合规则的手机号");
            return;
        }
        if (TextUtils.isEmpty(pwd)){
            showToast("请输入验证码");
            return;
        }
        // The second field is sent as pwd whether it holds a code or a password.
        RCManager.getInstance().loginByMobile(account, pwd, new OnLoginCallback() {
            @Override
            public void onFailure(int statusCode, int errorCode, String reason) {
                showToast(reason);
            }

            @Override
            public void onSuccess() {
                // Finishing here means pressing back in MainActivity does not return to the login
                // screen.
                MainActivity.newInstance(mActivity);
                finish();
            }
        });
    }


}
