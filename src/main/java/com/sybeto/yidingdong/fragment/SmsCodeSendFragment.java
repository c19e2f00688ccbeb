/*
 * Collects a phone number, checks it is non-empty and a valid mobile number, and hands it to the
 * host activity to send the code.
 */
package com.sybeto.yidingdong.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sybeto.common.base.BaseFragment;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.util.RegexUtils;

/**
 * Phone step of the SMS login: the host sends the code and then shows SmsCodeVerifyFragment.
 */
public class SmsCodeSendFragment extends BaseFragment {

    /**
     * The host activity itself; the cast throws ClassCastException when the host does not
     * implement OnSmsSendCallback.
     */
    private OnSmsSendCallback onSmsSendCallback;

    public interface OnSmsSendCallback {

        void executeSms(View view, String phone);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onSmsSendCallback = (OnSmsSendCallback) context;
    }

    /**
     * Both overloads store the same host, so whichever one the platform calls leaves the callback
     * set.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 兼容api23以前的方法
        onSmsSendCallback = (OnSmsSendCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sms_code_send, container, false);
        final EditText phoneEt = view.findViewById(R.id.phone_et);
        view.findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so input of only spaces counts as empty and gets the empty-input
                // message, not the format one.
                String phone = phoneEt.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入手机号");
                    return;
                }
                if (!RegexUtils.isMobile(phone)) {
                    showToast("请输入符合规则的手机号");
                    return;
                }
                // The tapped button is passed along with the number.
                onSmsSendCallback.executeSms(v, phone);
            }
        });
        return view;
    }
}
