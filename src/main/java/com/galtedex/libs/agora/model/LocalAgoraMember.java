/*
 * Represents the local user, whose mute flags follow the engine. The inherited setters are
 * overridden to only log a warning. Mute state changes only through muteLocalVideo and
 * muteLocalAudio, and only after the engine call returns 0. Speakerphone and camera calls go
 * straight to the engine and report success as a boolean.
 */
package com.galtedex.libs.agora.model;

import android.util.Log;

import com.galtedex.libs.agora.AgoraInstance;

public class LocalAgoraMember extends AgoraMemeber {

    public LocalAgoraMember(long uid) {
        super(uid, true);
        // Calls the base setter directly because the override ignores changes, so local video
        // starts unmuted.
        super.setVideoMute(false);
    }

    @Override
    public void setAudioMute(boolean audioMute) {
        Log.w(TAG, "setAudioMute 无效");
    }

    @Override
    public void setVideoMute(boolean videoMute) {
        Log.w(TAG, "setVideoMute 无效");
    }

    public boolean muteLocalVideo(boolean mute) {
        int i = AgoraInstance.rtcEngine().muteLocalVideoStream(mute);
        // 成功才能进行修改，否则不改
        if (i == 0) {
            super.setVideoMute(mute);
            return true;
        }
        return false;
    }

    public boolean muteLocalAudio(boolean mute) {
        int i = AgoraInstance.rtcEngine().muteLocalAudioStream(mute);
        // A nonzero engine result leaves the stored flag and the listener untouched.
        if (i == 0) {
            super.setAudioMute(mute);
            return true;
        }
        return false;
    }

    public boolean setEnableSpeakerphone(boolean enabled) {
        // Sets the default route and the current route; returns true only when both engine
        // calls return 0.
        if (AgoraInstance.rtcEngine().setDefaultAudioRoutetoSpeakerphone(enabled) != 0) {
            return false;
        }
        return AgoraInstance.rtcEngine().setEnableSpeakerphone(enabled) == 0;
    }

    public boolean isEnableSpeakerphone() {
        // Reads the engine on each call; no speakerphone state is cached here.
        return AgoraInstance.rtcEngine().isSpeakerphoneEnabled();
    }

    public boolean switchCamera() {
        return AgoraInstance.rtcEngine().switchCamera() == 0;
    }
}
