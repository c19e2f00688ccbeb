/*
 * Drives the calling side of a one-to-one call. sendSingleCall asks RCManager to place the call;
 * if the remote user can take it, it stores the returned chat id, room id and both uids and moves
 * the state from IDLE to CALLING. endCall then cancels a ringing call or ends a connected one
 * through operateCall. The inherited callState gates each step: sendSingleCall runs only from
 * IDLE, and endCall only from CALLING or CONNECTED, which calleeAnswer sets. Each result reaches
 * the given listener, and a null listener is skipped.
 */
package com.sybeto.rclib.agora.single;

import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSendCallListener;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.listener.OnSingleCallOptListener;
import com.sybeto.rclib.model.meeting.OperateCallResult;
import com.sybeto.rclib.model.meeting.SingleCallResult;

import java.io.Serializable;

/**
 *  创造者
 * */
public class CallerProcessor extends SingleCallProcessor implements Serializable {

    /**
     * Package-private, so instances come from SingleCallProcessor.createCaller, which fills in
     * both person records first.
     */
    CallerProcessor() {
    }

    /**
     * 发送邀请
     */
    public void sendSingleCall(final OnSendCallListener callCallback){
        // Blocks a second invitation: any state other than IDLE, such as CALLING after a first
        // successful send, is rejected with the current state in the message.
        if(callState != CallState.IDLE) {
            if (callCallback == null) return;
            callCallback.onError("不允许调用 "+callState);
            return;
        }
        RCManager.getInstance().sendSingleCall(remotePersonInfo.userId, callType, new OnSimpleCallback<SingleCallResult>() {
            @Override
            public void onCallback(boolean success, String errorReason, SingleCallResult singleCallResult) {
                if(success){
                    // A userCalledState of 0 means the remote user can be called; any other value
                    // is reported as the remote user being busy, and the state stays IDLE.
                    if(singleCallResult.userCalledState == 0){
                        chatId = singleCallResult.chatId;
                        roomId = singleCallResult.roomId;
                        localPersonInfo.uid = singleCallResult.localUid;
                        remotePersonInfo.uid = singleCallResult.remoteUid;
                        // Set only after chatId is stored, because endCall in CALLING sends the
                        // cancel through operateCall, which uses chatId.
                        callState = CallState.CALLING;
                        if(callCallback != null) {
                            callCallback.onSuccess(singleCallResult.userCalledState);
                        }
                    }else {
                        if(callCallback != null) {
                            callCallback.onError("对方通话中");
                        }
                    }
                }else {
                    if(callCallback != null) {
                        callCallback.onError(errorReason);
                    }
                }
            }
        });
    }

    @Override
    public void endCall(final OnSingleCallOptListener listener) {
        // CALLING is cancelled with OPT_CANCEL and CONNECTED is ended with OPT_END; on failure the
        // state is left as it was, so endCall can be called again.
        if (callState == CallState.CALLING) {
            operateCall(OPT_CANCEL, new OnSimpleCallback<OperateCallResult>() {
                @Override
                public void onCallback(boolean success, String errorReason, OperateCallResult operateCallResult) {
                    if (success) {
                        callState = CallState.DESTROY;
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(errorReason);
                        }
                    }
                }
            });
        }else if(callState == CallState.CONNECTED) {
            operateCall(OPT_END, new OnSimpleCallback<OperateCallResult>() {
                @Override
                public void onCallback(boolean success, String errorReason, OperateCallResult operateCallResult) {
                    if (success) {
                        callState = CallState.DESTROY;
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(errorReason);
                        }
                    }
                }
            });
        }else {
            if(listener == null) return;
            listener.onError("不允许调用 "+callState);
        }
    }
}
