/*
 * Receives meeting-wide events, each tied to an AgoraMemeber where one applies: remote joins and
 * leaves with an int reason, audio and video mute flags, audio route changes, decoded remote
 * video, paired member counts and info refreshes. Unlike the result callbacks it has no onError.
 */
package com.galtedex.libs.agora.listener;

import com.galtedex.libs.agora.model.AgoraMemeber;

public interface OnMeetingEventCallback {

    void onLocalUserLeave();

    void onRemoteUserJoined(AgoraMemeber member);

    void onRemoteUserLeave(AgoraMemeber member, int reason);

    void onRemoteAudioMute(AgoraMemeber member, boolean mute);

    void onRemoteVideoMute(AgoraMemeber member, boolean mute);

    void onAudioRouteChanged(int routing);

    void onRemoteUserVideoDecoded(AgoraMemeber member);

    /**
     * Both counts are always delivered together, invite count first.
     */
    void onRefreshMemberCount(int inviteCount, int onlineCount);

    /**
     * 远端用户信息刷新
     */
    void onRefreshRemoteUserInfo(AgoraMemeber member);

}
