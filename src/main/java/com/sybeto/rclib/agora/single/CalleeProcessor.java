package com.sybeto.rclib.agora.single;

import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.listener.OnSingleCallOptListener;
import com.sybeto.rclib.model.meeting.OperateCallResult;

import java.io.Serializable;

/**
 * Processor for the invited side. It starts in CALLING because it is created only once an invite
 * has arrived, so IDLE is never used here.
 */
public class CalleeProcessor extends SingleCallProcessor implements Serializable {

    CalleeProcessor() {
        callState = CallState.CALLING;
    }

    /**
     * 同意邀请
     */
    public void agreeInvite(final OnSingleCallOptListener listener) {
        // Only a pending invite can be agreed to. In any other state the listener gets the error
        // and no request is sent.
        if (callState != CallState.CALLING) {
            if (listener == null) return;
            listener.onError("不允许调用 " + callState);
            return;
        }
        operateCall(OPT_AGREE, new OnSimpleCallback<OperateCallResult>() {
            @Override
            public void onCallback(boolean success, String errorReason, OperateCallResult operateCallResult) {
                // The room id is known only from a successful agree. On failure the state stays
                // CALLING, so agreeInvite or refuseInvite can be called again.
                if (success) {
                    roomId = operateCallResult.roomId;
                    callState = CallState.CONNECTED;
                    if(listener != null){
                        listener.onSuccess();
                    }
                } else {
                    if (listener != null) {
                        listener.onError(errorReason);
                    }
                }
            }
        });
    }

    /**
     * 拒绝邀请
     */
    public void refuseInvite(final OnSingleCallOptListener listener) {
        if (callState != CallState.CALLING) {
            if (listener == null) return;
            listener.onError("不允许调用 " + callState);
            return;
        }
        operateCall(OPT_REFUSE, new OnSimpleCallback<OperateCallResult>() {
            @Override
            public void onCallback(boolean success, String errorReason, OperateCallResult operateCallResult) {
                if (listener == null) return;
                if (success) {
                    callState = CallState.DESTROY;
                    listener.onSuccess();
                } else {
                    listener.onError(errorReason);
                }
            }
        });
    }

    @Override
    public void endCall(final OnSingleCallOptListener listener) {
        // Only a connected call can be ended here. A pending invite is declined through
        // refuseInvite instead.
        if (callState != CallState.CONNECTED) {
            if (listener == null) return;
            listener.onError("不允许调用 " + callState);
            return;
        }
        operateCall(OPT_END, new OnSimpleCallback<OperateCallResult>() {
            @Override
            public void onCallback(boolean success, String errorReason, OperateCallResult operateCallResult) {
                if (listener == null) return;
                if (success) {
                    callState = CallState.DESTROY;
                    listener.onSuccess();
                } else {
                    listener.onError(errorReason);
                }
            }
        });
    }
}
