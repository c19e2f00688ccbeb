/*
 * Callbacks tracking one outgoing ChatMessage as it sends: progress against a total with deltas,
 * then success or failure.
 */
package com.sybeto.rclib.listener;

import com.sybeto.rclib.model.ChatMessage;

/**
 * _@desc: 消息发送过程回调 ，未接收其他人发送的消息
 */
public interface RCMessageCallback {

    void callbackProgress(ChatMessage chatMessage, String url, long progress, long total, long deltaTotal, long deltaTime);

    void callbackSuccess(ChatMessage chatMessage);

    void callbackFailure(ChatMessage chatMessage);

}
