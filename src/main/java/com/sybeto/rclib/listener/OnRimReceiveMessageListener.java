/*
 * Base listener for Rong connection status and incoming messages; the shared onChanged only logs
 * each status, and onReceived is left to subclasses.
 */
package com.sybeto.rclib.listener;

import android.util.Log;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public abstract class OnRimReceiveMessageListener  implements
        RongIMClient.ConnectionStatusListener {

    private final String TAG = "RCManager-Listener";

    /**
     * 连接状态变化监听
     *
     * @param connectionStatus 连接状态
     */
    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        // Logs the status name and its message for every change.
        Log.i(TAG, "--> onChanged ConnectionStatus:" + connectionStatus.name() + " message:" + connectionStatus.getMessage());
        // Every case, and any status not listed, only breaks, so no reconnect or logout handling
        // happens here; subclasses must override onChanged to react.
        switch (connectionStatus) {
            case CONNECTED://连接成功。
                break;

            case CONN_USER_BLOCKED://用户被封禁
                break;

            case SIGN_OUT://该用户退出登录
                break;

            case KICKED_OFFLINE_BY_OTHER_CLIENT://用户账户在其他设备登录，本机会被踢掉线

                break;

            case NETWORK_UNAVAILABLE://当前网络不可用。
                break;

            case CONNECTING: // 正在连接

                break;

            case TOKEN_INCORRECT: // token 不正确
            case TIMEOUT: // 请求融云服务超时
            case SUSPEND: // 连接挂起
            case UNCONNECTED: // 融云无法连接

                break;
        }

    }

    /**
     * 单聊消息接受
     *
     * @param message 单聊消息 及其他未知类型的消息
     */
    public abstract void onReceived(Message message);

}
