/*
 * Adapts the Rong IM send-message callback to a single abstract onCallback, logging each stage.
 * Attachment only logs; success reports true with the message and a null error code, and failure
 * reports false with the message and the ErrorCode. The three listener methods are final, so
 * subclasses react only through onCallback.
 */
package com.sybeto.rclib.listener;

import android.util.Log;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * 融云发消息回调接口
 */

public abstract class RIMSendMsgCallback implements IRongCallback.ISendMessageCallback {
    private final String TAG = "RCManager";

    /**
     * 消息发送前的回调，仅记录日志。
     *
     * @param message 待发送的消息
     */
    @Override
    public final void onAttached(final Message message) {
        Log.d(TAG, "RIMSendMsgCallback onAttached ---> " + message);
    }

    /**
     * 消息发送成功。
     *
     * @param message 已发送成功的消息
     */
    @Override
    public final void onSuccess(Message message) {
        Log.i(TAG, "RIMSendMsgCallback onSuccess ---> " + message);
        onCallback(true, message, null);
    }

    /**
     * 消息发送失败。
     *
     * @param message 已发送失败的消息
     * @param rcCode  发送失败的详细原因
     */
    @Override
    public final void onError(Message message, RongIMClient.ErrorCode rcCode) {
        Log.w(TAG, "RIMSendMsgCallback onError ---> ErrorCode:" + rcCode + "\n" + message);
        onCallback(false, message, rcCode);
    }

    /**
     * errorCode is null on success and set only when sending failed.
     */
    public abstract void onCallback(boolean isSuccess, Message message, RongIMClient.ErrorCode errorCode);
}
