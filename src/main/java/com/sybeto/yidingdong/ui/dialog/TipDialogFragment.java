/*
 * Shows a simple message with confirm and cancel buttons. Setters store text, listeners and cancel
 * visibility in fields, and onCreateView reads them all once, so every setter must be called
 * before the view is created. Cancel dismisses by default, while confirm has no default behaviour.
 */
package com.sybeto.yidingdong.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.sybeto.yidingdong.R;

/**
 * 简单弹窗提示
 */
public class TipDialogFragment extends DialogFragment {
    TextView cancel;
    TextView determine;
    TextView msg;
    String msgStr;
    /**
     * Defaults used when setCancelStr or setDetermineStr are not called.
     */
    String cancelStr = "取消";
    String determineStr = "确定";
    View.OnClickListener determineClick;
    View.OnClickListener cancelClick;

    public void setCancelStr(String s) {
        cancelStr = s;
    }

    public void setDetermineStr(String str) {
        determineStr = str;
    }

    public void setMsgStr(String str) {
        msgStr = str;
    }

    public void setDetermineClick(View.OnClickListener listener) {
        determineClick = listener;
    }

    public void setCancelClick(View.OnClickListener listener) {
        cancelClick = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tipdialog, container);
        msg = view.findViewById(R.id.msg);
        cancel = view.findViewById(R.id.cancel);
        // Accepts any View visibility constant, e.g. View.GONE to show a confirm-only dialog.
        cancel.setVisibility(cancelVisibility);
        determine = view.findViewById(R.id.determine);
        msg.setText(msgStr);
        determine.setText(determineStr);
        cancel.setText(cancelStr);
        // A null determineClick leaves confirm without a handler, so pressing it does not dismiss
        // the dialog.
        determine.setOnClickListener(determineClick);
        // A custom cancel listener replaces the default dismiss, so it must dismiss the dialog
        // itself if that is wanted.
        cancel.setOnClickListener(cancelClick == null ? new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        } : cancelClick);
        return view;
    }

    int cancelVisibility = View.VISIBLE;

    public void setCancelVisibility(int v) {
        cancelVisibility = v;
    }
}
