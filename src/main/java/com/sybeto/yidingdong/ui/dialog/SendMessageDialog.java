/*
 * Shows a full-screen invitation preview and hands the same text to the phone's SMS app. Callers
 * set topic, inviter and contacts before showing. onCreateView builds the message into
 * `smsStringBuilder`, styles a display copy line by line and blocks both back and outside-touch
 * dismissal, leaving the close button as the way out. The commit button calls sendSms, which reads
 * that builder, so the view must have been created first. A caller-supplied callback then fires.
 */
package com.sybeto.yidingdong.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.sybeto.yidingdong.R;

public class SendMessageDialog extends DialogFragment {
    /**
     * Recipient string placed after "smsto:". Null or empty blocks sending with a toast.
     */
    private String contacts;
    
    private String topic; // 群组名称
    public void setTopic(String topic) {
        this.topic = topic;
    }

    private String inviter; // 邀请人
    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fullscreen no-action-bar theme; the window is also set to MATCH_PARENT below.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Window dialogWindow = getDialog().getWindow();
        View view = inflater.inflate(R.layout.send_message, container, false);
        view.findViewById(R.id.close).setOnClickListener(v -> dismiss());
        TextView contentTv = view.findViewById(R.id.content);
        View commit = view.findViewById(R.id.commit);
        commit.setOnClickListener(v -> {
            sendSms(contacts);
        });
        //点击对话框外侧 不消失对话框
        getDialog().setCanceledOnTouchOutside(false);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Returning true for BACK consumes the key, so the dialog cannot be closed with back, only
        // with the close button.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        // If setTopic or setInviter was never called, StringBuilder.append writes the literal text
        // null into the message.
        String subjectStr = topic;
        String nickname = inviter;

        smsStringBuilder = new StringBuilder("邀请您加入下述群组：").append("\n\n");
        smsStringBuilder.append("群组名称：").append(subjectStr).append("\n");
        smsStringBuilder.append("邀 请 人：").append(nickname).append("\n\n");
        smsStringBuilder.append("加入方式：").append("\n");
        smsStringBuilder.append("请先点击链接https://downloads.example/app.apk，下载安装大屏微视APP，注册成为大屏微视用户，登录成功后完成加入。").append("\n").append("\n");
        smsStringBuilder.append("电话咨询：400-000-0000");

        // Only the displayed copy is converted; the SMS body stays unconverted. Span offsets from
        // the unconverted split still fit because ToDBC replaces characters one for one and keeps
        // the length.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(ToDBC(smsStringBuilder.toString()));
        String[] split = smsStringBuilder.toString().split("\n");

        int index = 0;
        for (int i = 0; i < split.length; i++) {
            String str = split[i];

            switch (i) {
                case 0:
                    spannableStringBuilder.setSpan(new RelativeSizeSpan(1.2f), index, index + str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                case 2:
                case 3:
                    spannableStringBuilder.setSpan(new RelativeSizeSpan(1.5f), index, index + str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                case 5:
                case 9:
                    spannableStringBuilder.setSpan(new RelativeSizeSpan(1.1f), index, index + str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                case 6:
                case 10:
                    spannableStringBuilder.setSpan(new YLNumberSpan(50, 0xFF333333, "(1)"), index, index + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case 7:
                case 11:
                    spannableStringBuilder.setSpan(new YLNumberSpan(50, 0xFF333333, "(2)"), index, index + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
            }

            index += str.length() + 1;
        }

        contentTv.setText(spannableStringBuilder);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        return view;
    }

    /**
     * Full-width to half-width conversion. The ideographic space 12288 becomes an ASCII space, and
     * chars 65281–65374 shift down by 65248 into ASCII 33–126. Example: full-width colon 65306
     * becomes 58, ':'.
     */
    private String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375) c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    private StringBuilder smsStringBuilder;

    /**
     * An empty contact list shows a toast and returns before the callback. Otherwise it opens the
     * SMS app with the body in the "sms_body" extra. The callback fires right after startActivity,
     * not when the user actually sends.
     */
    private void sendSms(String contacts) {
        if (TextUtils.isEmpty(contacts)) {
            Toast.makeText(getContext(), "选择联系人", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contacts));
        sendIntent.putExtra("sms_body", smsStringBuilder.toString());
        startActivity(sendIntent);
        if (onCallback != null) {
            onCallback.callback();
        }
    }

    private OnCallback onCallback;
    public void setOnCallback(OnCallback onCallback) {
        this.onCallback = onCallback;
    }
    /**
     * Notified once per successful hand-off to the SMS app.
     */
    public interface OnCallback {
        void callback();
    }
}
