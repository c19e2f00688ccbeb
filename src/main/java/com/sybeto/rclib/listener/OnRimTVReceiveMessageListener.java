/*
 * TV-side receive listener that splits incoming messages into recall notifications, sent to
 * onMessageRecalled, and all others, sent unconverted to onReceived4TV.
 */
package com.sybeto.rclib.listener;

import io.rong.imlib.model.Message;
import io.rong.message.RecallNotificationMessage;

/**
 * _@desc: 电视端接受消息接口
 */
public abstract class OnRimTVReceiveMessageListener extends OnRimReceiveMessageListener {


    @Override
    public final void onReceived(Message message) {
        // 是否为 撤销消息
        if (message.getContent() instanceof RecallNotificationMessage) {
            // Unlike the phone listener, no conversation-type filter or ChatMessage conversion is
            // applied.
            onMessageRecalled(message);
        } else {
            onReceived4TV(message);
        }
    }

    /**
     * 电视端 消息接受接口
     *
     * @param message 收到的消息
     */
    public abstract void onReceived4TV(Message message);

    /**
     * 撤销消息
     *
     * @param message 撤回通知消息
     */
    public abstract void onMessageRecalled(Message message);

}
