/*
 * Listener contract for the engine events that AgoraEventHandler relays; implementations run on
 * the main thread, in registration order, with the engine's arguments, the remote audio enums
 * rebuilt from their names.
 */
package com.galtedex.libs.agora.rtc;

import io.agora.rtc2.IRtcEngineEventHandler;

public interface EventHandler {

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats);

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onRemoteAudioStateChanged(int uid, IRtcEngineEventHandler.REMOTE_AUDIO_STATE state, IRtcEngineEventHandler.REMOTE_AUDIO_STATE_REASON reason, int elapsed);

    void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed);

    void onAudioRouteChanged(int routing);
}
