/*
 * Fallback single-call event callback that handles no event and only writes each one to the log,
 * tagged with a label marking it as unhandled. Every event is logged at warning level except the
 * audio-route change, which is logged at debug level.
 */
package com.galtedex.libs.agora;

import android.util.Log;

import com.galtedex.libs.agora.listener.OnSingleCallEventCallback;
import com.galtedex.libs.agora.model.AgoraMemeber;

public class DefaultSingleCallEventCallback implements OnSingleCallEventCallback {
    private final String TAG = "DefaultEventCallback";
    /**
     * Prefixed to every message so unhandled events can be filtered out of the log together.
     */
    private final String LABEL = "__AgoraMeetingManager__未处理__";

    @Override
    public void onCallRingStart() {
        Log.w(TAG, LABEL + "onCallRingStart");
    }

    @Override
    public void onCallRingStop() {
        Log.w(TAG, LABEL + "onCallRingStop");
    }

    @Override
    public void onCallTimeOut(int timeOutSec) {
        Log.w(TAG, LABEL + "onCallTimeOut seconds:" + timeOutSec);
    }

    @Override
    public void onElapsedTime(int seconds) {
        Log.w(TAG, LABEL + "onElapsedTime seconds:" + seconds);
    }

    @Override
    public void onRemoteUserVideoDecoded(AgoraMemeber agMber) {
        Log.w(TAG, LABEL + "onRemoteUserVideoDecoded " + agMber);
    }

    @Override
    public void onRemoteUserJoined(AgoraMemeber agMber) {
        Log.w(TAG, LABEL + "onRemoteUserJoined " + agMber);
    }

    @Override
    public void onRefreshRemoteUserInfo(AgoraMemeber agMber) {
        Log.w(TAG, LABEL + "onRefreshRemoteUserInfo " + agMber);
    }

    @Override
    public void onRemoteUserLeave(AgoraMemeber agMber, int reason) {
        // Reason is printed before the member because the member's string form may be long.
        Log.w(TAG, LABEL + "onRemoteUserLeave reason:" + reason + "\t" + agMber);
    }

    @Override
    public void onLocalUserLeave() {
        Log.w(TAG, LABEL + "onLocalUserLeave");
    }

    @Override
    public void onRemoteAudioMute(AgoraMemeber agMber, boolean muted) {
        Log.w(TAG, LABEL + "onRemoteAudioMute mute:" + muted + "\t" + agMber);
    }

    @Override
    public void onRemoteVideoMute(AgoraMemeber agMber, boolean muted) {
        Log.w(TAG, LABEL + "onRemoteVideoMute mute:" + muted + "\t" + agMber);
    }

    @Override
    public void onRefreshMemberCount(int inviteCount, int realCount) {
        Log.w(TAG, LABEL + "onRefreshMemberCount inviteCount:" + inviteCount + "\trealCount:" + realCount);
    }

    @Override
    public void onAudioRouteChanged(int routing) {
        // Logged at debug level, unlike the other events, so it drops out of warning-level
        // filters.
        Log.d(TAG, LABEL + "onAudioRouteChanged routing:" + routing);
    }

}
