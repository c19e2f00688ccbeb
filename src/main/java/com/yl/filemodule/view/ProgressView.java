/*
 * Draws a round capture button and turns a single-finger press into photo or video events. onTouch
 * posts delayed messages to a Handler: a release within 300 ms becomes ONTAKEPIC, a longer hold
 * fires ONRECORDSTART, and a release or the 32 s timeout ends the recording. Two chained
 * ValueAnimators drive the drawing, first a 300 ms resize of the circles and then a 30 s arc
 * sweep. onDraw reads animationValue, sweepAngle and isStep2, which the animators and the handler
 * write, and reSet returns them to their resting values.
 */
package com.yl.filemodule.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ProgressView extends View implements View.OnTouchListener {
    private Paint paint;
    private int w;
    private int h;
    /**
     * Runs from 0 to 1 during the first animation and scales the outer circle's growth by outSize
     * and the inner circle's change by innerSize.
     */
    float animationValue;
    int outSize = 20;

    /**
     * Negative, so the inner circle shrinks as animationValue rises.
     */
    int innerSize = -80;

    /**
     * Values used as Message.what; the handler branches on them.
     */
    private int ONTAKEPIC = 0x1;
    private int ONRECORDSTART = 0x2;
    private int ONRECORDEND = 0x3;
    private int ONTIMEOUT = 0x4;
    private float sweepAngle;

    private boolean isStep2;
    /**
     * Gates the handler. It is set on press and cleared when recording ends or times out, so
     * messages handled after that are ignored.
     */
    private boolean isHandleMessage;
    private Handler handler;
    long pressTime;


    /**
     * Not read by the view itself; callers set and query it.
     */
    private boolean isVideoRecording;

    public interface OnEventCallBack {
        void onTouch();

        void onRecordStart();

        void onRecordEnd();

        void onTimeOut();

        void onTakePic();
    }

    private OnEventCallBack onEventCallBack;

    public void setOnEventCallBack(OnEventCallBack onEventCallBack) {
        this.onEventCallBack = onEventCallBack;
    }

    public boolean isVideoRecording() {
        return isVideoRecording;
    }

    public void setVideoRecording(boolean videoRecording) {
        isVideoRecording = videoRecording;
    }

    public ProgressView(Context context) {
        this(context, null);
    }

    /**
     * Only the three-argument constructor creates the paint, the touch listener, the animators and
     * the handler. The one- and two-argument constructors delegate to it.
     */
    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setOnTouchListener(this);

        // The first animator resizes the circles over 300 ms. Its end listener sets isStep2 and
        // starts the 30 s sweep, so the two run one after the other.
        ValueAnimator anm = ValueAnimator.ofFloat(0, 1f);    //属性动画
        anm.setDuration(300);
        anm.addUpdateListener(animator -> {    //绑定监听器
            animationValue = (float) animator.getAnimatedValue();
            invalidate();
        });


        ValueAnimator anm2 = ValueAnimator.ofFloat(0, 1f);    //属性动画
        anm2.setDuration(30000);
        anm2.addUpdateListener(animator -> {
            // Maps the animated value 0..1 to 0..360 degrees, so a value of 0.5 draws a half
            // circle.
            sweepAngle = (float) animator.getAnimatedValue() * 360;
            invalidate();
        });

        anm.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isStep2 = true;
                anm2.start();
            }
        });
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (!isHandleMessage) return;
                Log.i("fx_handleMessage", "" + msg.what);
                if (msg.what == ONTAKEPIC) {
                    Log.i("fx", "ONTAKEPIC");
                    if (onEventCallBack != null) {
                        onEventCallBack.onTakePic();
                    }
                } else if (msg.what == ONRECORDSTART) {
                    Log.i("fx", "ONRECORDSTART");
                    anm.start();

                    if (onEventCallBack != null) {
                        onEventCallBack.onRecordStart();
                    }
                } else if (msg.what == ONRECORDEND) {
                    Log.i("fx", "ONRECORDEND");
                    // Cancelling anm runs its end listener, which sets isStep2 and starts anm2.
                    // That is why anm2 is cancelled after it and isStep2 is cleared last.
                    anm.cancel();
                    anm2.cancel();
                    isStep2 = false;
                    reSet();
                    invalidate();
                    isHandleMessage = false;
                    if (onEventCallBack != null) {
                        onEventCallBack.onRecordEnd();
                    }
                } else if (msg.what == ONTIMEOUT) {
                    // Same teardown as the end of a recording, but it reports onTimeOut instead.
                    anm.cancel();
                    anm2.cancel();
                    reSet();
                    invalidate();
                    isHandleMessage = false;
                    if (onEventCallBack != null) {
                        onEventCallBack.onTimeOut();
                    }
                }
            }
        };
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.w = w;
        this.h = h;
        // The arc box is a square inset 20 px from the width, centred at half the height.
        rect = new RectF(20, h / 2 - w / 2 + 20, w - 20, h / 2 + w / 2 - 20);
    }

    private RectF rect;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        // With w = 300 the outer radius grows from 110 to 130 while animationValue goes from 0 to
        // 1.
        canvas.drawCircle(w / 2, h / 2, Math.max(w / 2 - 40, w / 2 - 40 + animationValue * outSize), paint);
        paint.setColor(Color.WHITE);

        // With w = 300 the inner radius shrinks from 90 to 10.
        canvas.drawCircle(w / 2, h / 2, w / 2 - 60 + animationValue * innerSize, paint);

        // The progress arc is drawn only in the second phase, starting at 270 degrees, the top of
        // the circle, and sweeping clockwise.
        if (isStep2) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(10);
            paint.setColor(Color.parseColor("#00FF7F"));
            canvas.drawArc(rect, 270, sweepAngle, false, paint);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only single-pointer presses start the timers.
            if (event.getPointerCount() == 1) {
                if (onEventCallBack != null) {
                    onEventCallBack.onTouch();
                }
                isHandleMessage = true;
                pressTime = System.currentTimeMillis();
                // Both messages are queued at press time. The timeout falls 1400 ms after a full
                // sweep would finish: 300 ms delay plus 300 ms resize plus 30000 ms sweep is 30600
                // ms.
                handler.sendEmptyMessageDelayed(ONRECORDSTART, 300);
                handler.sendEmptyMessageDelayed(ONTIMEOUT, 32000);
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {

            if (event.getPointerCount() == 1) {
                // A release while the record start is still pending cancels it and takes a picture
                // instead. Any later release ends the recording.
                if (handler.hasMessages(ONRECORDSTART)) {
                    Log.i("fx", "时间小于300取消");
                    handler.removeMessages(ONRECORDSTART);
                    handler.sendEmptyMessage(ONTAKEPIC);
                } else {
                    handler.sendEmptyMessage(ONRECORDEND);
                }
                // Every single-pointer release drops the pending timeout, whichever event it
                // produced.
                handler.removeMessages(ONTIMEOUT);
            }
        }
        // Returning true consumes the gesture, so this listener also receives the later ACTION_UP.
        return true;
    }


    /**
     * Restores every value onDraw reads to its resting state, so the next draw shows the idle
     * button.
     */
    public void reSet() {
        outSize = 20;
        innerSize = -80;
        animationValue = 0;
        sweepAngle = 0;
    }
}
