/*
 * Shows a dialog that the back key and outside taps cannot close, with a message, the meeting
 * caller's name, the invited count and the current count, plus confirm and cancel buttons.
 * setMessage always stores its values. Once onCreate has bound the views, setMessage also writes
 * them into the views; before that, onCreate applies the stored values itself. Each button runs
 * its optional listener and then dismisses. Confirm disables itself when tapped, and onStart
 * enables it again for the next show.
 */
package com.sybeto.yidingdong.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sybeto.yidingdong.R;

public class MeetingTipsDialog extends Dialog {
    private String message = null;

    private String nickName;
    private int all_number;
    private int curr_number;
    private TextView messageTV;
    private TextView meeting_ower;
    private TextView meeting_all_number;
    private TextView meeting_current_number;
    private View.OnClickListener cancelListener;
    private View.OnClickListener confirmListener;

    public MeetingTipsDialog(Context context) {
        super(context, R.style.setting_dialog);
    }

    /**
     * Counts are written after a fixed label. Example: all_number 5 shows the invited-count label
     * followed by 5. A null nickName is written into the caller label as the text "null".
     */
    public MeetingTipsDialog setMessage(String message,String nickName ,int all_number,int curr_number) {
        this.message = message;
        this.nickName = nickName;
        this.all_number = all_number;
        this.curr_number = curr_number;
        if (messageTV != null) {
            messageTV.setText(message);
        }
        if (meeting_ower != null) {
            meeting_ower.setText("会议召集人: " + nickName);
        }
        if (meeting_all_number != null) {
            meeting_all_number.setText("召集人数：" + all_number);
        }
        if (meeting_current_number != null) {
            meeting_current_number.setText("参会人数：" + curr_number);
        }

        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_meeting_tips_layout);
        setCancelable(false);
        messageTV = findViewById(R.id.message_textview);
        meeting_ower = findViewById(R.id.meeting_ower);
        meeting_all_number = findViewById(R.id.meeting_all_number);
        meeting_current_number = findViewById(R.id.meeting_current_number);
        // An empty message or name keeps the layout's own text. The counts are always written, so
        // they show 0 if setMessage was never called.
        if (!TextUtils.isEmpty(message)) {
            messageTV.setText(message);
        }
        if (!TextUtils.isEmpty(nickName)) {
            meeting_ower.setText("会议召集人: " + nickName);
        }
        meeting_all_number.setText("召集人数：" + all_number);
        meeting_current_number.setText("参会人数：" + curr_number);

        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dismiss();
            }
        });

        findViewById(R.id.confirm_button).requestFocus();
        findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button before the listener runs keeps a quick second tap from
                // calling confirmListener twice while the dialog is dismissing.
                v.setEnabled(false);
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
                dismiss();
            }

        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each show starts with the confirm button enabled again.
        View confirmButton = findViewById(R.id.confirm_button);
        if (confirmButton != null) {
            confirmButton.setEnabled(true);
        }
    }

    public MeetingTipsDialog setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public MeetingTipsDialog setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
        return this;
    }
}
