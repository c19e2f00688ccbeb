/*
 * Base for both sides of a one-to-one call. It holds the shared state: chat and room ids, the two
 * person records and a CallState that starts at IDLE. createCaller builds a caller from the two
 * persons only, and the caller gets its chat id later from sendSingleCall. createCallee also
 * receives an existing chat id. operateCall sends one of the OPT codes for the current chat id,
 * and each subclass's endCall picks the code.
 */
package com.sybeto.rclib.agora.single;

import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.listener.OnSingleCallOptListener;
import com.sybeto.rclib.model.meeting.OperateCallResult;

import java.io.Serializable;

public abstract class SingleCallProcessor implements Serializable {

    /**
     * Sent as optType to RCManager.operateCall together with the chat id.
     */
    protected final int OPT_REFUSE = 0;
    protected final int OPT_AGREE = 1;
    protected final int OPT_END = 2;
    protected final int OPT_CANCEL = 3;

    /**
     * Final and 0, so getCallType returns 0 for every instance and sendSingleCall always sends 0.
     */
    protected final int callType = 0;
    protected String chatId;
    protected String roomId;
    protected LocalPersonInfo localPersonInfo;
    protected RemotePersonInfo remotePersonInfo;
    protected CallState callState = CallState.IDLE;

    public SingleCallProcessor() {
    }

    public static CallerProcessor createCaller(LocalPersonInfo localPersonInfo, RemotePersonInfo remotePersonInfo) {
        CallerProcessor callerProcessor = new CallerProcessor();
        callerProcessor.localPersonInfo = localPersonInfo;
        callerProcessor.remotePersonInfo = remotePersonInfo;
        return callerProcessor;
    }

    public static CalleeProcessor createCallee(String chatId, LocalPersonInfo localPersonInfo, RemotePersonInfo remotePersonInfo) {
        CalleeProcessor calleeProcessor = new CalleeProcessor();
        calleeProcessor.chatId = chatId;
        calleeProcessor.localPersonInfo = localPersonInfo;
        calleeProcessor.remotePersonInfo = remotePersonInfo;
        return calleeProcessor;
    }

    public String getChatId() {
        return chatId;
    }

    public String getRoomId() {
        return roomId;
    }

    public LocalPersonInfo getLocalPersonInfo() {
        return localPersonInfo;
    }

    public RemotePersonInfo getRemotePersonInfo() {
        return remotePersonInfo;
    }

    public int getCallType() {
        return callType;
    }

    /**
     * 结束通话
     */
    public abstract void endCall(OnSingleCallOptListener listener);


    /**
     * Reads chatId, so it needs a chat id already set, either by createCallee or, for a caller, by
     * a successful sendSingleCall.
     */
    void operateCall(int optType, final OnSimpleCallback<OperateCallResult> callCallback) {
        RCManager.getInstance().operateCall(chatId, optType, callCallback);
    }

    /**
     * Sets CONNECTED without checking the current state; for a caller, this is what makes endCall
     * use OPT_END instead of OPT_CANCEL.
     */
    public void calleeAnswer() {
        callState = CallState.CONNECTED;
    }

    @Override
    public String toString() {
        return "SingleCallProcessor{" +
                ", callType=" + callType +
                ", chatId='" + chatId + '\'' +
                ", roomId='" + roomId + '\'' +
                ", localPersonInfo=" + localPersonInfo +
                ", remotePersonInfo=" + remotePersonInfo +
                ", callState=" + callState +
                '}';
    }

    protected enum CallState implements Serializable {
        IDLE,
        CALLING, //创造者：发送邀请后实例化；被創造者：被邀请时实例化
        CONNECTED, //创造者：对方同意；
        DESTROY //结束通话时
    }
}
