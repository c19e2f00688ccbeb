/*
 * Runs a one-to-one call on top of AbsSingleCallManager. End, agree and refuse requests go to the
 * processor, and agree and refuse take effect only when the processor is a CalleeProcessor.
 * Joining uses dual-stream mode and the broadcaster role. A main-looper Handler delivers the 30 s
 * and 60 s no-answer timeouts and a once-per-second elapsed-time tick to eventCallback. running()
 * starts the ringing once; stopTone cancels the pending timeouts, and stopElapsedTime ends the
 * tick.
 */
package com.galtedex.libs.agora;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.sybeto.rclib.agora.single.CalleeProcessor;
import com.sybeto.rclib.agora.single.SingleCallProcessor;
import com.sybeto.rclib.listener.OnSingleCallOptListener;
import com.galtedex.libs.agora.listener.OnJoinChannelCallback;

public class SingleCallManager extends AbsSingleCallManager {

    private final int WHAT_TIME_OUT_30 = 0x100;
    private final int WHAT_TIME_OUT_60 = 0x101;
    private final int WHAT_ELAPSED_TIME = 0x102;
    /**
     * -1 means the elapsed-time counter has not started. It is never reset, so the counter starts
     * at most once per instance.
     */
    private long startTimeMillis = -1;
    private final Handler mHandler;

    public SingleCallManager(SingleCallProcessor processor) {
        super(processor);

        // Bound to the main looper, so all timeouts and ticks reach eventCallback on the main
        // thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Timeouts are reported only on the caller side; on the callee side the messages
                // are consumed silently.
                if (msg.what == WHAT_TIME_OUT_30 && isCaller()) {
                    //超时未被接听
                    eventCallback.onCallTimeOut(30);
                } else if (msg.what == WHAT_TIME_OUT_60 && isCaller()) {
                    //超时未被接听
                    eventCallback.onCallTimeOut(60);
                } else if (msg.what == WHAT_ELAPSED_TIME) {
                    //已经通话的时间
                    int second = (int) ((System.currentTimeMillis() - startTimeMillis) / 1000);
                    eventCallback.onElapsedTime(second);
                    // Schedules the next tick until stopElapsedTime removes it.
                    sendEmptyMessageDelayed(WHAT_ELAPSED_TIME, 1000);
                }
            }
        };
    }

    public void endCall(OnSingleCallOptListener optListener) {
        processor.endCall(optListener);
    }

    public void agreeInvite(final OnSingleCallOptListener optListener) {
        if (processor instanceof CalleeProcessor) {
            ((CalleeProcessor) processor).agreeInvite(optListener);
        }
    }

    public void refuseInvite(final OnSingleCallOptListener optListener) {
        if (processor instanceof CalleeProcessor) {
            // Ringing and the pending timeouts stop before the refusal is sent.
            stopTone();
            ((CalleeProcessor) processor).refuseInvite(optListener);
        }
    }

    /**
     * Set by the first running() call; nothing shown here clears it.
     */
    private boolean isRunning = false;//打电话的全周期

    public void joinRoom(String agoraToken, final OnJoinChannelCallback callback) {
        Log.i(TAG, "执行peer2peer" + " roomId:" + processor.getRoomId() + "\tuid:" + localAgoraMember.getUid() + "\tagoraToken:" + agoraToken);
        setOnJoinChannelCallback(callback);
        AgoraInstance.rtcEngine().enableDualStreamMode(true);
        // 1 = 主播角色
        AgoraInstance.rtcEngine().setClientRole(1);
        // A non-zero return means the join failed and is reported through callback.onError.
        int joinRet = AgoraInstance.joinChannel(agoraToken, processor.getRoomId(), localAgoraMember.getUid());
        if (joinRet != 0) {
            callback.onError("joinChannel error:" + joinRet);
        }
    }

    public void running() {
        if (!isRunning) {
            isRunning = true;
            playTone();
        }
    }

    private boolean isPlaying = false;//判断振铃是否被启动过

    @Override
    void playTone() {
        Log.d(TAG, "playTone() called");
        // Timeouts are queued on every call. The ring-start event fires only on the first call
        // since the last stopTone.
        mHandler.sendEmptyMessageDelayed(WHAT_TIME_OUT_30, 30 * 1000);
        mHandler.sendEmptyMessageDelayed(WHAT_TIME_OUT_60, 60 * 1000);
        if (!isPlaying) {
            isPlaying = true;
            eventCallback.onCallRingStart();
        }
    }

    @Override
    void stopTone() {
        Log.d(TAG, "stopTone() called");
        mHandler.removeMessages(WHAT_TIME_OUT_30);
        mHandler.removeMessages(WHAT_TIME_OUT_60);
        if (isPlaying) {
            isPlaying = false;
            eventCallback.onCallRingStop();
        }
    }

    @Override
    void startElapsedTime() {
        Log.d(TAG, "startElapsedTime() called");
        // The guard keeps the start time fixed; removing pending ticks first leaves only one tick
        // chain running.
        if (startTimeMillis == -1) {
            startTimeMillis = System.currentTimeMillis();
            mHandler.removeMessages(WHAT_ELAPSED_TIME);
            mHandler.sendEmptyMessage(WHAT_ELAPSED_TIME);
        }
    }

    @Override
    void stopElapsedTime() {
        Log.d(TAG, "stopElapsedTime() called");
        // The start time stays set, so a later startElapsedTime does not restart the counter.
        mHandler.removeMessages(WHAT_ELAPSED_TIME);
    }
}
