/*
 * Manages one recording dialog at a time. showRecordingDialog builds the dialog from a layout and
 * keeps references to its views; the other methods update those views, and dismissDialog closes
 * the dialog and drops it. Every update first checks that the dialog exists and is showing, so
 * calls made before show or after dismiss do nothing. The next show builds a fresh dialog.
 */
package com.sybeto.yidingdong.voice;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.view.WaveView;

import java.util.ArrayList;

/**
 * The dialog shown while the hold-to-talk button records: time, wave, countdown and a hint.
 */
public class DialogManager_v2 {
    private final Context mContext;
    private Dialog mDialog;
    private TextView mTime;
    private WaveView mWaveView;
    private TextView mLast10Seconds;
    private TextView mTip;

    public DialogManager_v2(Context context) {
        mContext = context;
    }

    public void showRecordingDialog() {
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_recorder_v2);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog background.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mTime = mDialog.findViewById(R.id.recorder_time);
        mWaveView = mDialog.findViewById(R.id.waveView);
        mLast10Seconds = mDialog.findViewById(R.id.last10Seconds);
        mTip = mDialog.findViewById(R.id.recorder_tip);
        mDialog.show();
    }

    public void recording() {
        setTip("手指上滑，取消发送", Color.TRANSPARENT);
    }

    public void wantToCancel() {
        // Only this state gives the hint a coloured background; the others set it back to
        // transparent.
        setTip("松开手指，取消发送", Color.parseColor("#C94B4B"));
    }

    public void tooShort() {
        setTip("录音时间过短", Color.TRANSPARENT);
    }

    public void updateVoiceLevel(ArrayList<Double> amplitudes) {
        if (isShowing()) {
            mWaveView.refreshCanvas(amplitudes);
        }
    }

    public void updateTime(int seconds) {
        if (isShowing()) {
            // The trailing double quote marks seconds, so 12 shows as 12".
            mTime.setText(seconds + "\"");
        }
    }

    public void onLast10Seconds(String text) {
        if (isShowing()) {
            // The wave is hidden, not gone, and nothing here shows it again; a new dialog starts
            // with the layout's own visibility.
            mWaveView.setVisibility(View.INVISIBLE);
            mLast10Seconds.setVisibility(View.VISIBLE);
            mLast10Seconds.setText(text);
        }
    }

    public void dismissDialog() {
        if (isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    private boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    private void setTip(String tip, int backgroundColor) {
        if (isShowing()) {
            mTip.setText(tip);
            mTip.setBackgroundColor(backgroundColor);
        }
    }
}
