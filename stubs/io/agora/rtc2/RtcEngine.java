// Stand-in for io.agora.rtc2.RtcEngine of the Agora RTC SDK (served only with native libraries for
// Android devices, which cannot load on the JVM). A plain stand-in for the media engine: nothing is
// captured, sent or received. Every call is accepted (0 = success); joining and leaving a channel
// and changing the audio route are reported to the event handler, and a video view stays a plain view.
package io.agora.rtc2;

import android.content.Context;

import io.agora.rtc2.video.VideoCanvas;

public class RtcEngine {

    private final IRtcEngineEventHandler handler;
    private boolean speakerphoneEnabled = true;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public static void destroy() {
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        handler.onJoinChannelSuccess(channelName, uid, 0);
        return 0;
    }

    public int leaveChannel() {
        handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        speakerphoneEnabled = defaultToSpeaker;
        // 3 = speakerphone, 1 = earpiece
        handler.onAudioRouteChanged(defaultToSpeaker ? 3 : 1);
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphoneEnabled;
    }

    public int enableVideo() {
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    public int setClientRole(int role) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int setRemoteVideoStreamType(int uid, int streamType) {
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }
}
