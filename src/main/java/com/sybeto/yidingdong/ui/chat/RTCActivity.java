/*
 * Base screen for one-to-one calls. It gives empty defaults for most call-event callbacks and
 * turns incoming call signalling into abstract hooks that subclasses implement. Messages for
 * another chat are dropped, and the remaining ones are routed by message type and by whether this
 * side placed the call. Timeouts of 30 and 60 go to separate hooks. Subclasses must set
 * callManager before any signalling message arrives, and the back key does nothing on these
 * screens.
 */
package com.sybeto.yidingdong.ui.chat;

import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.sybeto.rclib.model.SingleCallInfo;
import com.galtedex.libs.agora.SingleCallManager;
import com.galtedex.libs.agora.listener.OnSingleCallEventCallback;
import com.galtedex.libs.agora.model.AgoraMemeber;

public abstract class RTCActivity extends AppCompatActivity implements OnSingleCallEventCallback {

    /**
     * Built from the runtime class, so log lines carry the subclass name.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Set by subclasses and dereferenced on every incoming signalling message.
     */
    protected SingleCallManager callManager;

    @Override
    public void onBackPressed() {
        // 通话界面屏蔽返回键
    }

    @Override
    public void onRefreshMemberCount(int allCount, int realCount) {

    }

    /**
     * Called for an exit message whether this side is the caller or the callee.
     */
    protected abstract void onCallExit();


    /**
     * Final, so every subclass keeps the same routing. A refuse or an answer counts only on the
     * caller side, a cancel only on the callee side, and an exit on either side. Any other
     * combination is silently ignored.
     */
    public final void onHandleSingleCallMessage(SingleCallInfo info) {
        // 该消息不属于当前通话
        if (!TextUtils.equals(info.chatId, callManager.getChatId())) {
            Log.w(TAG, "onHandleSingleCallMessage 不处理 " + info);
            return;
        }

        // 主叫处理拒绝和接听消息，被叫处理取消消息
        if (info.type == SingleCallInfo.TYPE_REFUSE_CALL && callManager.isCaller()) {
            onCalleeRefuse();
        } else if (info.type == SingleCallInfo.TYPE_ANSWER_CALL && callManager.isCaller()) {
            // 接通了，调用接口进行一次回传
            callManager.getProcessor().calleeAnswer();
            // 触发一次回调，外层根据需求是否处理
            onCalleeAnswer();
        } else if (info.type == SingleCallInfo.TYPE_CANCEL_CALL && !callManager.isCaller()) {
            onCallerCancel();
        } else if (info.type == SingleCallInfo.TYPE_EXIT_SINGLE_CALL) {
            onCallExit();
        }
    }



    protected abstract void onCalleeRefuse();

    protected abstract void onCalleeAnswer();

    protected abstract void onCallerCancel();

    @Override
    public void onCallRingStart() {

    }

    @Override
    public void onCallRingStop() {

    }

    @Override
    public void onAudioRouteChanged(int audioRoute) {

    }

    @Override
    public final void onCallTimeOut(int callType) {
        // Only 30 and 60 reach a hook. For example, a callType of 45 is ignored.
        if (callType == 30) {
            onCallTimeOut30();
        } else if (callType == 60) {
            onCallTimeOut60();
        }
    }

    protected abstract void onCallTimeOut30();

    protected abstract void onCallTimeOut60();

    @Override
    public void onLocalUserLeave() {

    }

    @Override
    public void onRemoteUserJoined(AgoraMemeber agMember) {

    }

    @Override
    public void onRemoteUserLeave(AgoraMemeber agMember, int state) {


    }

    @Override
    public void onRefreshRemoteUserInfo(AgoraMemeber agMember) {

    }

    @Override
    public void onRemoteAudioMute(AgoraMemeber agMember, boolean muted) {

    }

    @Override
    public void onRemoteVideoMute(AgoraMemeber agMember, boolean muted) {

    }

    @Override
    public void onElapsedTime(int elapsedSecond) {
    }

    @Override
    public void onRemoteUserVideoDecoded(AgoraMemeber agMember) {

    }

}
