/*
 * Shows a dialog that the back key and outside taps cannot close, with an owner name, a message, a
 * head image loaded by Glide, and confirm and cancel buttons. setMessage always stores its values.
 * Once onCreate has bound the views, setMessage also writes the values into them; before that,
 * onCreate applies the stored values itself. Each button runs its optional listener and then
 * dismisses. Confirm disables itself when tapped, and onStart enables it again each time the
 * dialog is shown.
 */
package com.sybeto.yidingdong.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sybeto.yidingdong.R;

public class AdminTipsDialog extends Dialog {
    private String message = null;

    private String name;
    private String headSrc;
    private int all_number;
    private int curr_number;
    private String cancel;
    private String commit;
    private TextView messageTV;
    private TextView meeting_ower;
    private ImageView head;

    private View.OnClickListener cancelListener;
    private View.OnClickListener confirmListener;

    public AdminTipsDialog(Context context) {
        super(context, R.style.setting_dialog);
    }

    /**
     * Callable before or after show(). The view fields stay null until onCreate runs, so an early
     * call only stores values. A non-null messageTV is the sign that the content view is set and
     * the button lookups below will find their views.
     */
    public AdminTipsDialog setMessage(String name,String message,String headSrc,String cancel,String commit) {
        this.message = message;
        this.name = name;
        this.headSrc = headSrc;
        this.cancel = cancel;
        this.commit = commit;
        if (messageTV != null) {
            messageTV.setText(message);
        }
        if (meeting_ower != null) {
            meeting_ower.setText(name);
        }
        if (messageTV != null) {
            // An empty commit leaves the confirm label as it was. An empty or null cancel clears
            // the cancel label and hides that button, leaving confirm as the only choice.
            if (!TextUtils.isEmpty(commit)) {
                ((Button) findViewById(R.id.confirm_button)).setText(commit);
            }
            Button cancel_button = findViewById(R.id.cancel_button);
            cancel_button.setText(cancel);
            cancel_button.setVisibility(TextUtils.isEmpty(cancel) ? View.GONE : View.VISIBLE);
        }
        // Unlike onCreate, this loads headSrc even when it is empty, so the head image is always
        // asked to reload once the views exist.
        if (head != null) {
            Glide.with(getContext())
                    .load(headSrc)
                    .into(head);
        }


        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_admin_tips_layout);
        // Only the two buttons can close the dialog.
        setCancelable(false);
        messageTV = findViewById(R.id.message_textview);
        head = findViewById(R.id.head);
        meeting_ower = findViewById(R.id.meeting_ower);
        if (!TextUtils.isEmpty(message)) {
            messageTV.setText(message);
        }
        if (!TextUtils.isEmpty(name)) {
            meeting_ower.setText(name);
        }
        if (!TextUtils.isEmpty(headSrc)) {
            Glide.with(getContext())
                    .load(headSrc)
                    .into(head);
        }
        if (!TextUtils.isEmpty(commit)) {
            Button confirm_button = findViewById(R.id.confirm_button);
            confirm_button.setText(commit);
        }
        if (!TextUtils.isEmpty(cancel)) {
            Button cancel_button = findViewById(R.id.cancel_button);
            cancel_button.setText(cancel);
        }
        // With no cancel text, only confirm is offered, which matches how setMessage treats an
        // empty cancel.
        if (TextUtils.isEmpty(cancel)) {
            findViewById(R.id.cancel_button).setVisibility(View.GONE);
        }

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
        // The same instance can be shown again after a confirm left the button disabled.
        findViewById(R.id.confirm_button).setEnabled(true);
    }

    public AdminTipsDialog setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public AdminTipsDialog setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
        return this;
    }

}
