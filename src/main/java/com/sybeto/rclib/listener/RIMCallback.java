/*
 * Turns a RongIMClient message-list result into ChatMessages for onCallback. On success every
 * convertible message is queued for media upload via RCManager, the list is reversed, optionally
 * enriched with upload info on a pool thread, then delivered on the main thread with a null error
 * code. On error the code is delivered at once, on the calling thread, with an empty list.
 */
package com.sybeto.rclib.listener;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.rclib.model.YBUploadInfo;
import com.sybeto.rclib.utils.ChatFactory;
import com.sybeto.rclib.utils.FixThreadPoolExecutors;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class RIMCallback extends RongIMClient.ResultCallback<List<Message>> {

    private final static String TAG = "RIMCallback";


    @Override
    public final void onSuccess(List<Message> messages) {
        Log.i(TAG, "RIMCallback onSuccess size:" + (messages == null ? "null" : messages.size()));
        ArrayList<ChatMessage> list = new ArrayList<>();
        // A null result is treated like an empty one, so the callback still fires with an empty
        // list.
        if (messages != null) {
            for (Message message : messages) {
                ChatMessage chatMessage = ChatFactory.rimMsg2chatMsg(message);
                if (chatMessage != null) {
                    RCManager.getInstance().uploadMediaMessage(chatMessage);
                    list.add(chatMessage);
                }
            }
        }
        // Reverses the received order, e.g. [m3, m2, m1] becomes [m1, m2, m3].
        Collections.reverse(list);

        beforeCallback4Success(list);
    }

    private void beforeCallback4Success(final ArrayList<ChatMessage> chatMessages) {
        Log.d(TAG, "6 beforeCallback4Success");
        FixThreadPoolExecutors.execute(new Runnable() {
            @Override
            public void run() {
                // The listener is read on the pool thread when the result arrives, so it must be
                // set before the query completes to take effect.
                if (onExtraQueryListener != null) {
                    for (ChatMessage msg : chatMessages) {
                        msg.setUploadYBInfo(onExtraQueryListener.queryYBUploadInfo(msg.getContentId()));
                    }
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onCallback(null, chatMessages);
                    }
                });
            }
        });
    }

    @Override
    public final void onError(RongIMClient.ErrorCode errorCode) {
        Log.w(TAG, "RIMCallback onError errorCode:" + errorCode);
        // Passes an empty list rather than null, so onCallback can iterate chatMessages without a
        // null check.
        onCallback(errorCode, new ArrayList<ChatMessage>());
    }

    public abstract void onCallback(RongIMClient.ErrorCode errorCode, ArrayList<ChatMessage> chatMessages);

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private OnExtraQueryListener onExtraQueryListener;

    public void setOnExtraQueryListener(OnExtraQueryListener onExtraQueryListener) {
        this.onExtraQueryListener = onExtraQueryListener;
    }

    public interface OnExtraQueryListener {
        /**
         * @param id 根据本地文件id 得到已经保存下来的已本地上传文件值
         * @return 可能为null
         */
        YBUploadInfo queryYBUploadInfo(String id);
    }

}
