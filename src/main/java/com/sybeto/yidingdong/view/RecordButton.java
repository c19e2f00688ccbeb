/*
 * Tracks whether a press on the button is a short or a long recording, from touch events alone,
 * and only logs the changes. Every event is still passed to the superclass, so normal pressed
 * state and click handling go on.
 */
package com.sybeto.yidingdong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageButton;

public class RecordButton extends AppCompatImageButton {

    private final String TAG = "RecordButton";
    /**
     * The hex values serve only as distinct state tags.
     */
    private final int STATE_SHORT_RECORDING = 0x100;//短按录音
    private final int STATE_LONG_RECORDING = 0x200;//长按录音

    private final int STATE_NONE = 0x300;//未录音
    private int mCurrentState = STATE_NONE;//当前状态

    /**
     * Set by a second press during a long recording; it lets the next ACTION_UP end that
     * recording.
     */
    private boolean cancelLongRecording = false;

    public RecordButton(Context context) {
        super(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A first press starts a short recording; a press during a long recording only
                // arms cancellation.
                if (mCurrentState == STATE_NONE) {
                    //当前状态属于 短录音
                    mCurrentState = STATE_SHORT_RECORDING;
                    Log.i(TAG, "当前属于 短 录音");
                } else if (mCurrentState == STATE_LONG_RECORDING) {
                    //当前操作属于 长录音的结束
                    cancelLongRecording = true;
                    Log.d(TAG, "当前属于 长 录音， 抬起手便可取消长录音");
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //属于 短录音 录音，需要互转
                if (mCurrentState == STATE_SHORT_RECORDING && (event.getY() < 0) && (Math.abs(event.getY()) > 120)) {
                    mCurrentState = STATE_LONG_RECORDING;
                    Log.w(TAG, "短 转 长 录音");

                }
                break;
            case MotionEvent.ACTION_UP:
                // A long recording survives its first release. For example, press, drag up 150 px
                // and lift: the state stays long. Press and lift again, and it returns to none.
                if (mCurrentState == STATE_LONG_RECORDING && cancelLongRecording) {
                    mCurrentState = STATE_NONE;
                    Log.i(TAG, "取消 长 录音");
                } else if (mCurrentState == STATE_SHORT_RECORDING) {
                    mCurrentState = STATE_NONE;
                    Log.d(TAG, "取消 短 录音");

                }
                // Cleared on every release so that an armed cancel never carries over.
                cancelLongRecording = false;
                break;
        }
        return super.onTouchEvent(event);
    }
}
