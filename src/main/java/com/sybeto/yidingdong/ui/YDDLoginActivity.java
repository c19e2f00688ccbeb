/*
 * Runs a two-step phone login. A send fragment collects the number and calls executeSms, which
 * requests an SMS code and, on success, stacks a verify fragment that calls verifyCode with the
 * entered code. The number is kept in phone, saved across recreation and handed back to the
 * fragments through getPhone. A successful login opens MineActivity and finishes this screen.
 * While the screen is open it also measures the soft keyboard height and stores it in shared
 * preferences for the chat view.
 */
package com.sybeto.yidingdong.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.sybeto.common.base.BaseActivity;
import com.sybeto.common.http.YLCallbackHandler;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnLoginCallback;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.fragment.SmsCodeSendFragment;
import com.sybeto.yidingdong.fragment.SmsCodeVerifyFragment;
import com.sybeto.yidingdong.http.HttpUtils;
import com.sybeto.yidingdong.view.ChatHolderViewGroup;
import com.yl.filemodule.dialog.LoadingDialog2;
import com.yl.filemodule.utils.StatusBarUtil;

import org.json.JSONObject;

public class YDDLoginActivity extends BaseActivity implements SmsCodeSendFragment.OnSmsSendCallback, SmsCodeVerifyFragment.OnSmsCodeVerifyCallback {
    private String phone;
    /**
     * Created together with the activity, but added to the container only when there is no saved
     * state.
     */
    private SmsCodeSendFragment smsCodeFragment = new SmsCodeSendFragment();

    public static void newInstanceInNewTask(Context context) {
        Intent intent = new Intent(context, YDDLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void newInstance(Context context) {
        context.startActivity(new Intent(context, YDDLoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ydd_login);
        // After recreation the fragment manager restores the fragments itself, so only phone has
        // to be read back.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container,smsCodeFragment).commitNowAllowingStateLoss();
        } else {
            phone = savedInstanceState.getString("phone");
        }
        //记录软键盘高度，供聊天界面使用
        final int[] mWindowHeight = {0};
        // The first layout pass records the visible frame height as the baseline, and the
        // one-element array lets the listener keep it. A later pass with a different height takes
        // the keyboard height as baseline minus current height minus status bar: a baseline of
        // 2000, 1200 visible and a 60 status bar give 740. Only values above 500 are stored, so
        // smaller layout changes don't overwrite the saved height.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int h = r.height();
                if (mWindowHeight[0] == 0) {
                    mWindowHeight[0] = h;
                } else {
                    if (mWindowHeight[0] != h) {
                        int softKeyboardHeight = mWindowHeight[0] - h - StatusBarUtil.getStatusBarHeight(getBaseContext());
                        if (softKeyboardHeight > 500){
                            getSharedPreferences(ChatHolderViewGroup.ChatHolderPreference,MODE_PRIVATE)
                                    .edit()
                                    .putInt("height",softKeyboardHeight)
                                    .apply();
                        }
                        System.out.println("SoftKeyboard height = " + softKeyboardHeight);
                    }
                }
            }
        });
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
        // The dialog is dismissed on both callbacks. On failure the reason is shown as a toast and
        // the verify screen stays open for another try.
        LoadingDialog2 loadingDialog2 = LoadingDialog2.show(mActivity,"正在登录...");

        RCManager.getInstance().loginByMobile(phone, code, new OnLoginCallback() {
            @Override
            public void onFailure(int statusCode, int errorCode, String reason) {
                showToast(reason);
                loadingDialog2.dismiss();
            }

            @Override
            public void onSuccess() {
                loadingDialog2.dismiss();
                // Finishing removes the login screen, so Back from MineActivity doesn't return to
                // it.
                MineActivity.newInstance(mActivity,100);
                finish();
            }
        });
    }

    @Override
    public void executeSms(View view, String phone) {
        view.setEnabled(false);
        this.phone = phone;
        LoadingDialog2 loadingDialog2 = LoadingDialog2.show(mActivity,"正在获取验证码...");
        HttpUtils.getCode(phone, 1, new YLCallbackHandler() {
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
                // The verify fragment is pushed onto the back stack, so Back returns to number
                // entry. commitAllowingStateLoss lets the commit go through even if the callback
                // arrives after state was saved.
                getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.container,new SmsCodeVerifyFragment()).commitAllowingStateLoss();
            }
        });
    }
}
