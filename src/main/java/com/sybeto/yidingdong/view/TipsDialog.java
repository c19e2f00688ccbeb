/*
 * Shows a dialog that cannot be cancelled by the user. It holds a message text, an owner label, a
 * head image and a confirm button, plus a cancel button that appears only when cancel text is
 * given. Callers chain setMessage and the listener setters before showing it, and onCreate builds
 * the views from the stored fields. A setMessage call made after creation also writes the message
 * and owner label straight into the existing views. Either button runs its listener, if one is
 * set, and then dismisses the dialog.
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

public class TipsDialog extends Dialog {

    private String message = null;
    private String headSrc;
    private String name;
    private String cancel;
    private String commit;
    private View.OnClickListener cancelListener;
    private View.OnClickListener confirmListener;
    /**
     * Like meeting_ower, this is null until onCreate has run, which is why setMessage checks it
     * before writing.
     */
    private TextView messageTV;
    private int all_number;
    private int curr_number;
    private ImageView head;
    private TextView meeting_ower;
    /**
     * Drawable id that onCreate gives to the head image. Only the four-argument setMessage sets
     * it, so after the three-argument one it keeps its earlier value, which is 0 on a fresh
     * dialog.
     */
    private int imageViewHeadID;

    public TipsDialog(Context context) {
        super(context, R.style.setting_dialog);
    }

    /**
     * Button texts are read only in onCreate, so changing them here after the first show does not
     * relabel the buttons.
     */
    public TipsDialog setMessage(String message,String cancel,String commit) {
        this.message = message;
        this.cancel = cancel;
        this.commit = commit;
        if(messageTV != null){
            messageTV.setText(message);
        }
        if(meeting_ower != null){
            meeting_ower.setText(name);
        }
        return this;
    }

    public TipsDialog setMessage(String message,int imageViewHeadID ,String cancel,String commit) {
        this.message = message;
        this.cancel = cancel;
        this.commit = commit;
        this.imageViewHeadID = imageViewHeadID;
        if(messageTV != null){
            messageTV.setText(message);
        }
        if(meeting_ower != null){
            meeting_ower.setText(name);
        }
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_tips_layout);
        this.setCancelable(false);
        messageTV = findViewById(R.id.message_textview);
        head = findViewById(R.id.imageViewHead);
        meeting_ower = findViewById(R.id.meeting_ower);
        head.setImageResource(imageViewHeadID);
        if (!TextUtils.isEmpty(this.message)) {
            messageTV.setText(message);
        }
        if (!TextUtils.isEmpty(this.name)) {
            meeting_ower.setText(name);
        }
        if (!TextUtils.isEmpty(this.headSrc)) {
            // Once Glide finishes loading the image from headSrc, it replaces the resource image
            // set above.
            Glide.with(getContext()).load(headSrc).into(head);
        }

        if (!TextUtils.isEmpty(this.commit)) {
            ((Button) findViewById(R.id.confirm_button)).setText(this.commit);
        }

        if (!TextUtils.isEmpty(this.cancel)) {
            ((Button) findViewById(R.id.cancel_button)).setText(this.cancel);
        }

        // An empty or null cancel text hides the cancel button, which leaves a single-button
        // dialog.
        if (TextUtils.isEmpty(this.cancel)) {
            findViewById(R.id.cancel_button).setVisibility(View.GONE);
        } else {
            findViewById(R.id.cancel_button).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cancelListener != null){
                    cancelListener.onClick(v);
                }
                TipsDialog.this.dismiss();
            }
        });
        findViewById(R.id.confirm_button).requestFocus();
        findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button first stops a second tap from running the confirm listener
                // again before the dismiss takes effect.
                v.setEnabled(false);
                if(confirmListener != null){
                    confirmListener.onClick(v);
                }
                TipsDialog.this.dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate runs only once, but onStart runs on every show. This re-enables a confirm
        // button that the last confirm left disabled, for when the same dialog is shown again.
        findViewById(R.id.confirm_button).setEnabled(true);
    }

    public TipsDialog setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public TipsDialog setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }
}
