package io.rong.imlib;

import io.rong.imlib.model.Message;

/**
 * Stand-in for the IM SDK's IRongCallback: the send-message callback that RIMSendMsgCallback
 * implements. RongIMClient (stand-in) calls it on the main thread.
 */
public interface IRongCallback {

    interface ISendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
