/*
 * Converts a remote history fetch of Rong messages into ChatMessage objects through
 * ChatFactory.rimMsg2chatMsg and hands them to onCallback. A null or empty result still counts as
 * success with an empty list, and errors report false with the error code's message and a null
 * list.
 */
package com.sybeto.rclib.listener;

import android.util.Log;

import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.rclib.utils.ChatFactory;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络请求聊天记录的回调
 */

public abstract class RemoteCallback extends RongIMClient.ResultCallback<List<Message>> {
    private final String TAG = "RemoteCallback";

    @Override
    public final void onSuccess(List<Message> messages) {
        ArrayList<ChatMessage> list = new ArrayList<>();
        // Success is reported with an empty list rather than null, so callers can iterate the
        // result directly.
        if (messages == null || messages.size() == 0) {
            Log.i(TAG, "messages is NULL");
            onCallback(true, null, list);
            return;
        }
        for (Message m : messages) {
            ChatMessage msg = ChatFactory.rimMsg2chatMsg(m);
            // Messages the factory cannot convert are only logged and dropped, so the list can be
            // shorter than the input.
            if (msg != null) {
                Log.d(TAG, msg.toString());
                list.add(msg);
            } else {
                Log.w(TAG, "" + m);
            }
        }
        onCallback(true, null, list);
    }

    @Override
    public final void onError(RongIMClient.ErrorCode errorCode) {
        onCallback(false, errorCode.getMessage(), null);
    }

    public abstract void onCallback(boolean success, String err, ArrayList<ChatMessage> list);
}
