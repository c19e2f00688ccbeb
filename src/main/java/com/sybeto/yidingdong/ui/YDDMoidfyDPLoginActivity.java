/*
 * Reuses the login layout and the same SMS send and verify fragments for a screen titled for
 * binding a large screen. It also keeps an optional macaddress taken from the launching intent.
 * executeSms requests a code and, on success, stacks the verify fragment. phone is kept, saved and
 * restored across recreation in the same way as on the login screen.
 */
package com.sybeto.yidingdong.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sybeto.common.base.BaseActivity;
import com.sybeto.common.http.YLCallbackHandler;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.fragment.SmsCodeSendFragment;
import com.sybeto.yidingdong.fragment.SmsCodeVerifyFragment;
import com.sybeto.yidingdong.http.HttpUtils;
import com.yl.filemodule.dialog.LoadingDialog2;

import org.json.JSONObject;

public class YDDMoidfyDPLoginActivity extends BaseActivity implements SmsCodeSendFragment.OnSmsSendCallback, SmsCodeVerifyFragment.OnSmsCodeVerifyCallback {
    private String phone;
    private TextView title;
    private String macaddress;
    private SmsCodeSendFragment smsCodeFragment = new SmsCodeSendFragment();

    /**
     * Only this launcher supplies macaddress. newInstance starts the screen without it, so the
     * field stays null.
     */
    public static void newInstanceInNewTask(Context context,String macaddress) {
        Intent intent = new Intent(context, YDDMoidfyDPLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("macaddress",macaddress);
        context.startActivity(intent);
    }

    public static void newInstance(Context context) {
        context.startActivity(new Intent(context, YDDMoidfyDPLoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ydd_login);
        Intent intent = getIntent();
        if (intent != null){
            // Null when the launching intent carries no macaddress extra.
            macaddress = intent.getStringExtra("macaddress");
        }
        title = findViewById(R.id.title);
        title.setText("亿叮咚 大屏 捆绑");
        // Only a fresh start adds the send fragment. After recreation the fragment manager
        // restores it, and only phone is read back.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container,smsCodeFragment).commitNowAllowingStateLoss();
        } else {
            phone = savedInstanceState.getString("phone");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("phone", phone);
    }

    @Override
    public String getPhone() {
        return phone;
    }

    @Override
    public void verifyCode(String code) {
        LoadingDialog2.show(mActivity,"正在登录...");
    }

    @Override
    public void executeSms(View view, String phone) {
        view.setEnabled(false);
        this.phone = phone;
        LoadingDialog2 loadingDialog2 = LoadingDialog2.show(mActivity,"正在获取验证码...");
        HttpUtils.getCode(phone, 4, new YLCallbackHandler() {
            @Override
            public void onFailure(int statusCode, int errorCode, String reason) {
                view.setEnabled(true);
                showToast(reason);
                loadingDialog2.dismiss();
            }
            @Override
            public void onSuccess(JSONObject jsonObject) {
                loadingDialog2.dismiss();
                view.setEnabled(true);
                getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.container,new SmsCodeVerifyFragment()).commitAllowingStateLoss();
            }
        });
    }
}
