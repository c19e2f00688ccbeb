/*
 * Turns RTC engine events for a one-to-one call into state changes on a local and a remote member,
 * then forwards them to a replaceable event callback. The public constructor registers the
 * instance with AgoraInstance and builds both members from the processor's person info. Each
 * handler that receives a uid first checks isEnable, then acts only when the uid matches the
 * remote member's. Calling release() disables those handlers, stops the tone, unregisters the
 * instance and leaves the channel. Subclasses supply the tone and elapsed-time hooks.
 */
package com.galtedex.libs.agora;

import com.sybeto.rclib.agora.single.CallerProcessor;
import com.sybeto.rclib.agora.single.PersonInfo;
import com.sybeto.rclib.agora.single.SingleCallProcessor;
import com.sybeto.rclib.voip.model.MeetingMember;
import com.galtedex.libs.agora.listener.OnJoinChannelCallback;
import com.galtedex.libs.agora.listener.OnSingleCallEventCallback;
import com.galtedex.libs.agora.model.AgoraMemeber;
import com.galtedex.libs.agora.model.LocalAgoraMember;
import com.galtedex.libs.agora.model.RemoteAgoraMember;
import com.galtedex.libs.agora.rtc.EventHandler;

import io.agora.rtc2.IRtcEngineEventHandler;

/**
 * 单聊音视频通话的音视频业务抽象基类
 *
 */
public abstract class AbsSingleCallManager implements EventHandler {
    /**
     * Uses the runtime subclass name, so log tags tell the concrete managers apart.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Fallback callback that keeps eventCallback non-null, so the handlers can call it without a
     * null check.
     */
    private final DefaultSingleCallEventCallback DEFAULT_EVENT_CALLBACK = new DefaultSingleCallEventCallback();

    protected SingleCallProcessor processor;

    protected OnSingleCallEventCallback eventCallback = DEFAULT_EVENT_CALLBACK;

    protected LocalAgoraMember localAgoraMember;
    private RemoteAgoraMember remoteAgoraMember;

    /**
     * Gate for the uid-based handlers and onAudioRouteChanged. Only release() changes it, setting
     * it to false, and nothing here sets it back.
     */
    private boolean isEnable = true;

    public AbsSingleCallManager(SingleCallProcessor processor){
        // Chains to the private constructor so registration happens before processor and the
        // members are assigned. During that window remoteAgoraMember may still be null, which is
        // why the handlers check it for null.
        this();
        this.processor = processor;
        // Each member is keyed by its uid, and a MeetingMember built from the same PersonInfo
        // fields is attached to it.
        PersonInfo localPersonInfo = processor.getLocalPersonInfo();
        localAgoraMember = new LocalAgoraMember(localPersonInfo.uid);
        localAgoraMember.setMeetingMember(new MeetingMember(localPersonInfo.uid, localPersonInfo.userId, localPersonInfo.nickName, localPersonInfo.avatar, localPersonInfo.userType));
        PersonInfo remotePersonInfo = processor.getRemotePersonInfo();
        remoteAgoraMember = new RemoteAgoraMember(remotePersonInfo.uid);
        remoteAgoraMember.setMeetingMember(new MeetingMember(remotePersonInfo.uid, remotePersonInfo.userId, remotePersonInfo.nickName, remotePersonInfo.avatar, remotePersonInfo.userType));
    }
    private AbsSingleCallManager(){
        AgoraInstance.registerEventHandler(this);
    }

    public SingleCallProcessor getProcessor() {
        return processor;
    }

    public String getChatId(){
        return processor.getChatId();
    }
    public boolean isCaller(){
        // The call role comes only from the runtime type of the processor passed in.
        return processor instanceof CallerProcessor;
    }
    public LocalAgoraMember getLocalAgoraMember() {
        return localAgoraMember;
    }
    public RemoteAgoraMember getRemoteAgoraMember() {
        return remoteAgoraMember;
    }

    public void setEventCallback(OnSingleCallEventCallback eventCallback) {
        // Passing null restores the default callback instead of storing null.
        this.eventCallback = (eventCallback == null ? DEFAULT_EVENT_CALLBACK : eventCallback);
    }

    public void release(){
        // isEnable is cleared first so remote events arriving during teardown are ignored. The
        // handler is then unregistered before leaveChannel is requested.
        isEnable = false;
        stopTone();
        AgoraInstance.removeEventHandler(this);
        AgoraInstance.rtcEngine().leaveChannel();
    }

    /**
     * 离开频道时的回调
     */
    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats){
        // This handler does not check isEnable, so the local-leave notification still reaches the
        // current callback whenever the engine delivers it to this handler.
        stopTone();
        eventCallback.onLocalUserLeave();
    }

    private OnJoinChannelCallback onJoinChannelCallback;
    protected void setOnJoinChannelCallback(OnJoinChannelCallback onJoinChannelCallback){
        this.onJoinChannelCallback = onJoinChannelCallback;
    }
    /**加入频道时的回调，只通知一次
     * */
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        // One-shot: the callback is cleared after firing, so a later join stays silent unless
        // setOnJoinChannelCallback is called again.
        if (onJoinChannelCallback != null) {
            onJoinChannelCallback.onSuccess();
            onJoinChannelCallback = null;
        }
    }


    @Override
    public void onUserOffline(int uid, int reason) {
        if (!isEnable) {
            return;
        }
        RemoteAgoraMember remoteMember = remoteAgoraMember;
        // Only the single remote member is tracked, so an event for any other uid leaves
        // agoraMember null and is dropped.
        AgoraMemeber agoraMember = remoteMember != null && remoteMember.getUid() == uid ? remoteAgoraMember : null;

        if (agoraMember != null) {
            // Pairs with startElapsedTime in onUserJoined: the call timer runs only while the
            // remote user is in the channel.
            stopElapsedTime();
            agoraMember.setOnline(false);
            eventCallback.onRemoteUserLeave(agoraMember, reason);
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        if (!isEnable) {
            return;
        }
        RemoteAgoraMember remoteMember = remoteAgoraMember;
        AgoraMemeber agoraMember = remoteMember != null && remoteMember.getUid() == uid ? remoteAgoraMember : null;

        if (agoraMember != null) {
            // A decoded remote frame proves the camera is on, so both the camera and video-mute
            // flags are updated together.
            agoraMember.setHasCamera(true);
            agoraMember.setVideoMute(false);
            eventCallback.onRemoteUserVideoDecoded(agoraMember);
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        if (!isEnable) {
            return;
        }
        RemoteAgoraMember remoteMember = remoteAgoraMember;
        AgoraMemeber agoraMember = remoteMember != null && remoteMember.getUid() == uid ? remoteAgoraMember : null;

        if (agoraMember != null) {
            // The remote user joining ends the tone and starts the call timer before listeners are
            // told.
            stopTone();
            startElapsedTime();
            agoraMember.setOnline(true);
            eventCallback.onRemoteUserJoined(agoraMember);
        }
    }


    @Override
    public void onRemoteAudioStateChanged(int uid, IRtcEngineEventHandler.REMOTE_AUDIO_STATE state, IRtcEngineEventHandler.REMOTE_AUDIO_STATE_REASON reason, int elapsed) {
        if (!isEnable) {
            return;
        }
        RemoteAgoraMember remoteMember = remoteAgoraMember;
        AgoraMemeber agoraMember = remoteMember != null && remoteMember.getUid() == uid ? remoteAgoraMember : null;

        if (agoraMember == null) {
            return;
        }
        // Only the remote mute and unmute reasons change state; every other reason is ignored
        // without notifying the callback.
        if (reason == IRtcEngineEventHandler.REMOTE_AUDIO_STATE_REASON.REMOTE_AUDIO_REASON_REMOTE_MUTED) {
            agoraMember.setAudioMute(true);
            eventCallback.onRemoteAudioMute(agoraMember, true);
        } else if (reason == IRtcEngineEventHandler.REMOTE_AUDIO_STATE_REASON.REMOTE_AUDIO_REASON_REMOTE_UNMUTED) {
            agoraMember.setAudioMute(false);
            eventCallback.onRemoteAudioMute(agoraMember, false);
        }
    }

    @Override
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
        if (!isEnable) {
            return;
        }
        RemoteAgoraMember remoteMember = remoteAgoraMember;
        AgoraMemeber agoraMember = remoteMember != null && remoteMember.getUid() == uid ? remoteAgoraMember : null;

        if (agoraMember == null) {
            return;
        }
        // reason 5: 远端关闭视频; reason 6: 远端打开视频
        if (reason == 5) {
            agoraMember.setVideoMute(true);
            eventCallback.onRemoteVideoMute(agoraMember, true);
        } else if (reason == 6) {
            agoraMember.setVideoMute(false);
            eventCallback.onRemoteVideoMute(agoraMember, false);
        }
    }

    @Override
    public void onAudioRouteChanged(int routing) {
        if (!isEnable) {
            return;
        }
        // The routing value is passed through unchanged, with no member lookup.
        eventCallback.onAudioRouteChanged(routing);
    }
    
    /**
     * These hooks are package-private, so a subclass must live in this package. In the code shown,
     * only stopTone and the two elapsed-time hooks are called.
     */
    abstract void playTone();
    abstract void stopTone();
    abstract void startElapsedTime();
    abstract void stopElapsedTime();

}
