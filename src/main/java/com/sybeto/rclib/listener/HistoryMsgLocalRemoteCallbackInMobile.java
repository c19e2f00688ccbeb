/*
 * Adapts a RongIMClient history query into one onCallback with ChatMessage lists. A non-empty
 * result is converted, its media handed to RCManager for upload, reversed, enriched with upload
 * info on a pool thread and delivered on the main thread. An empty or null result may first
 * trigger one remote fetch through InvokeRemoteHistoryMessages, in which case no callback is made
 * for that result. Errors go straight to onCallback on the calling thread.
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

/**
 * _@desc: 手机端获取历史消息封装
 */
public abstract class HistoryMsgLocalRemoteCallbackInMobile extends RongIMClient.ResultCallback<List<Message>> {

    private final String TAG = "HistoryMsgLRCallback";

    private InvokeRemoteHistoryMessages invokeRemoteHistoryMessages;

    /**
     * Set once a remote fetch has been started, so a later empty result on this same instance is
     * delivered as an empty list instead of fetching again.
     */
    private boolean hasInvokeRemote = false;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public void setInvokeRemoteHistoryMessages(InvokeRemoteHistoryMessages invokeRemoteHistoryMessages) {
        this.invokeRemoteHistoryMessages = invokeRemoteHistoryMessages;
    }

    @Override
    public final void onSuccess(List<Message> messages) {
        Log.d(TAG, "1 onSuccess hasInvokeRemote:" + hasInvokeRemote);
        ArrayList<ChatMessage> chatMessages = new ArrayList<>();
        if (messages == null || messages.size() == 0) {
            Log.w(TAG, "2 onSuccess messages is NULL");
            if (invokeRemoteHistoryMessages != null && !hasInvokeRemote) {
                // Returning true from invokeRemoteMsg suppresses the callback here; returning
                // false falls through and delivers the empty list.
                if (invokeRemoteHistoryMessages.invokeRemoteMsg()) {
                    Log.i(TAG, "3 onSuccess invokeRemoteHistoryMessages");
                    this.hasInvokeRemote = true;
                    return;
                }
            }
        } else {
            Log.d(TAG, "5 onSuccess 解析Messages");
            for (Message message : messages) {
                ChatMessage chatMessage = ChatFactory.rimMsg2chatMsg(message);
                if (chatMessage != null) {
                    // Each converted message is passed to uploadMediaMessage before being added;
                    // messages the factory cannot convert are logged and skipped.
                    RCManager.getInstance().uploadMediaMessage(chatMessage);
                    chatMessages.add(chatMessage);
                    Log.d(TAG, chatMessage.toString());
                } else {
                    Log.w(TAG, "" + message);
                }
            }
            // Reverses the received order, e.g. [m3, m2, m1] becomes [m1, m2, m3].
            Collections.reverse(chatMessages);

            beforeCallback4Success(chatMessages);
            return;
        }

        Log.d(TAG, "4 onSuccess onCallback hasInvokeRemote:" + hasInvokeRemote);
        beforeCallback4Success(chatMessages);
    }

    private void beforeCallback4Success(final ArrayList<ChatMessage> chatMessages) {
        Log.d(TAG, "6 beforeCallback4Success");
        FixThreadPoolExecutors.execute(new Runnable() {
            @Override
            public void run() {
                // queryYBUploadInfo is called on a pool thread, once per message keyed by its
                // contentId, and its result may be null.
                if (invokeRemoteHistoryMessages != null) {
                    for (ChatMessage msg : chatMessages) {
                        msg.setUploadYBInfo(invokeRemoteHistoryMessages.queryYBUploadInfo(msg.getContentId()));
                    }
                }

                // Posting to the main looper means onCallback for successes always runs on the
                // main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onCallback(true, null, chatMessages);
                    }
                });
            }
        });

    }

    @Override
    public final void onError(RongIMClient.ErrorCode errorCode) {
        onCallback(false, errorCode.getMessage(), null);
    }

    public abstract void onCallback(boolean isSuccess, String errorMsg, ArrayList<ChatMessage> chatMessage);

    public interface InvokeRemoteHistoryMessages {
        /**
         * 触发 获取 远程 历史消息，返回 true 时本次不再进回调
         *
         * @return 是否已经发起远程请求
         */
        boolean invokeRemoteMsg();

        /**
         * @param id 根据本地文件id 得到已经保存下来的已本地上传文件值
         * @return 可能为null
         */
        YBUploadInfo queryYBUploadInfo(String id);
    }

}
