/*
 * Phone-side receive listener: onReceived keeps only group and private conversation messages,
 * converts each to a ChatMessage through ChatFactory and passes it to onReceived4Phone. The
 * remaining abstract handlers, for meeting, extension, admin, call, system and recall events, are
 * not called from this class and are left for subclasses and their callers.
 */
package com.sybeto.rclib.listener;

import android.util.Log;

import com.sybeto.lib.media.processor.IMediaProcessorCallback;
import com.sybeto.rclib.http.model.msgext.BaseMsgExt;
import com.sybeto.rclib.model.AdminEventInfo;
import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.rclib.model.ExtraInfo;
import com.sybeto.rclib.model.SingleCallInfo;
import com.sybeto.rclib.utils.ChatFactory;
import com.sybeto.rclib.voip.model.MeetingExtraInfo;
import com.sybeto.rclib.voip.model.MeetingLifeExtraInfo;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * _@desc: 手机端 接受消息 单聊接口 括调用App的管理员事件
 */
public abstract class OnRimPhoneReceiveMessageListener extends OnRimReceiveMessageListener
        implements IMediaProcessorCallback {

    private final static String TAG = "OnRimPhoneReceive";


    /**
     * Final so subclasses cannot bypass the filtering and conversion; messages of other
     * conversation types are dropped without a log.
     */
    @Override
    public final void onReceived(Message message) {

        // 只处理群聊和单聊消息
        if (message.getConversationType() == Conversation.ConversationType.GROUP
                || message.getConversationType() == Conversation.ConversationType.PRIVATE) {

            ChatMessage chatMessage = ChatFactory.rimMsg2chatMsg(message);
            // A null result means ChatFactory could not map the message; it is logged and not
            // forwarded.
            if (chatMessage == null) {
                Log.w(TAG, "onReceived4Phone chatMessage is null");
                return;
            }
            // Only reached with a non-null ChatMessage from a group or private conversation.
            onReceived4Phone(chatMessage);
        }

    }

    /**
     * 接收 {@link ChatMessage} 消息的接口
     *
     * @param chatMessage 手机型端消息
     */
    public abstract void onReceived4Phone(ChatMessage chatMessage);

    /**
     * 处理 会议生命流程中的消息
     *
     * @param meetingLifeMessage 会议消息体
     */
    public abstract void onHandleMeetingLifeMessage(MeetingLifeExtraInfo meetingLifeMessage);


    /**
     * 对扩展消息进行 封装处理
     *
     * @param msgExt 扩展消息
     */
    public abstract void onHandleExtendMsg(BaseMsgExt msgExt);

    /**
     * 处理管理员事件
     *
     * @param adminEventInfo 管理员事件
     */
    public abstract void onHandleAdminEvent(AdminEventInfo adminEventInfo);

    /**
     * 处理会议
     *
     * @param meetingInfo 会议消息体
     */
    public abstract void onHandleMeetingMessage(MeetingExtraInfo meetingInfo);

    /**
     * 处理单聊 端端呼叫 消息
     *
     * @param callInfo 信号消息实例
     */
    public abstract void onHandleSingleCallMessage(SingleCallInfo callInfo);

    /**
     * 接受到 其他信号
     *
     * @param otherInfo 处理其他信号接口
     */
    public abstract void onHandleOtherSystemMsg(ExtraInfo otherInfo);

    /**
     * 撤回消息接口
     *
     * @param recallNotificationInfo 被撤回的消息
     */
    public abstract void onMessageRecalled(ChatMessage recallNotificationInfo);

}
