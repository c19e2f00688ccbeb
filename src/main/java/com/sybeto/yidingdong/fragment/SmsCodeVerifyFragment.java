/*
 * Shows the phone number being verified, counts down one-second ticks in a label, and passes the
 * entered code to the host. The host must implement OnSmsCodeVerifyCallback: onAttach casts the
 * host to it, onCreateView reads the phone from it, and the code view's completion listener sends
 * the finished code back to it. The countdown is a Handler that reposts one message to itself each
 * second until count runs out, and onDestroy drops any tick still pending.
 */
package com.sybeto.yidingdong.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybeto.common.base.BaseFragment;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.view.SecurityCodeView;

import java.util.Locale;

public class SmsCodeVerifyFragment extends BaseFragment {

    private OnSmsCodeVerifyCallback onSmsCodeVerifyCallback;

    private TextView timerTv;

    private final int WHAT_TIMER = 256;
    /**
     * Seconds left. It is decremented before each display, so the first tick shows 59 and the last
     * shows 0. It is never reset in this class.
     */
    private int count = 60;
    private SecurityCodeView securityCodeView;

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_TIMER) {
                // The pre-decrement ends the loop. When count goes from 0 to -1 the test fails,
                // nothing is reposted, and the label keeps showing 0 seconds.
                if (--count >= 0) {
                    timerTv.setText(String.format(Locale.getDefault(), "获取验证码（%d秒）", count));
                    sendEmptyMessageDelayed(WHAT_TIMER, 1000);
                }
            }
        }
    };

    public interface OnSmsCodeVerifyCallback {

        String getPhone();

        void verifyCode(String code);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnSmsCodeVerifyCallback makes this cast throw
        // ClassCastException.
        onSmsCodeVerifyCallback = (OnSmsCodeVerifyCallback) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 兼容api23以前的方法
        onSmsCodeVerifyCallback = (OnSmsCodeVerifyCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sms_code_verify_layout, container, false);
        TextView phoneTv = (TextView) view.findViewById(R.id.phone_tv);
        // The +86 prefix is fixed, so getPhone is expected to return the number without a country
        // code.
        phoneTv.setText(String.format(Locale.getDefault(), "+86 %s", onSmsCodeVerifyCallback.getPhone()));
        timerTv = (TextView) view.findViewById(R.id.timer_tv);
        // Starts the countdown at once. Each tick writes to timerTv, so the message must not run
        // before timerTv is set.
        mHandler.sendEmptyMessage(WHAT_TIMER);
        securityCodeView = (SecurityCodeView) view.findViewById(R.id.security_view);
        securityCodeView.requestFocus4Input();
        securityCodeView.setInputCompleteListener(new SecurityCodeView.InputCompleteListener() {
            @Override
            public void inputComplete(String code) {
                // The code goes to the host unchecked; any check against the sent SMS is left to
                // verifyCode.
                onSmsCodeVerifyCallback.verifyCode(code);
            }

            @Override
            public void deleteContent(boolean isDelete) {

            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending tick so the self-reposting loop stops and no longer writes to the
        // view after the fragment is destroyed.
        mHandler.removeMessages(WHAT_TIMER);
    }
}
