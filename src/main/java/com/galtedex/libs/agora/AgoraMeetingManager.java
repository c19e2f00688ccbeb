/*
 * Runs the media side of one meeting. The constructor counts the local member as online and
 * registers for engine events. joinRoom then enters the channel. Engine callbacks and server
 * member lists update the members kept by MemberManager and the online count kept by
 * MemberCounter, and each change reaches the UI through eventCallback. Server calls go through
 * RCManager, keyed by the processor's meeting id. releaseRoom sets isEnable false and unregisters;
 * after that, member and media events are dropped, but the join and leave handlers do not check
 * the flag.
 */
package com.galtedex.libs.agora;

import android.util.Log;

import com.sybeto.rclib.MeetingProcessor;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.meeting.MeetingState;
import com.sybeto.rclib.voip.model.MeetingMember;
import com.galtedex.libs.agora.listener.OnCloseMeetingCallback;
import com.galtedex.libs.agora.listener.OnJoinChannelCallback;
import com.galtedex.libs.agora.listener.OnLeaveRoomCallback;
import com.galtedex.libs.agora.listener.OnMeetingEventCallback;
import com.galtedex.libs.agora.listener.OnRefreshMeetingMembersCallback;
import com.galtedex.libs.agora.model.AgoraMemeber;
import com.galtedex.libs.agora.model.LocalAgoraMember;
import com.galtedex.libs.agora.model.MemberCounter;
import com.galtedex.libs.agora.rtc.EventHandler;

import java.util.ArrayList;

import io.agora.rtc2.IRtcEngineEventHandler;

/**
 * 群组视频会议的音视频业务类：成员分页由 MemberManager 处理，会议请求经 MeetingProcessor 与 RCManager 发出
 */
public class AgoraMeetingManager implements EventHandler {

    private final String TAG = "AgoraMeetingManager";

    /**
     * Stands in whenever no callback is set, so eventCallback is never null and the many calls on
     * it need no check.
     */
    private final DefaultSingleCallEventCallback DEFAULT_EVENT_CALLBACK = new DefaultSingleCallEventCallback();

    private final MeetingProcessor processor;
    private final MemberManager memberManager;
    /**
     * The online count is the local member plus each remote member that setOnline has turned
     * online; the invite count is set only from the server.
     */
    private final MemberCounter memberCounter = new MemberCounter();

    private OnMeetingEventCallback eventCallback = DEFAULT_EVENT_CALLBACK;
    /**
     * Set by joinRoom before the join request, so the success event finds it whenever it arrives.
     */
    private OnJoinChannelCallback onJoinChannelCallback;

    /**
     * Cleared by releaseRoom and never set back, so a released instance ignores member and media
     * events for good.
     */
    private boolean isEnable = true;

    public AgoraMeetingManager(MeetingProcessor processor) {
        this.processor = processor;
        memberManager = new MemberManager(processor.getUid());
        // The local member starts online
        memberCounter.addOne();
        // Engine events reach this instance from construction until releaseRoom unregisters it.
        AgoraInstance.registerEventHandler(this);
    }

    public boolean isMeetingOwner() {
        return processor.isMeetingOwner();
    }

    public void setEventCallback(OnMeetingEventCallback eventCallback) {
        this.eventCallback = (eventCallback == null ? DEFAULT_EVENT_CALLBACK : eventCallback);
    }

    public void setPageCount(int count) {
        memberManager.setPageCount(count);
    }

    public LocalAgoraMember getLocalMember() {
        return memberManager.getLocalMember();
    }

    public AgoraMemeber getMainMember() {
        return memberManager.getMainMember();
    }

    public void setMainMember(AgoraMemeber member) {
        memberManager.setMainMember(member);
    }

    public AgoraMemeber postAsMainMember(AgoraMemeber member) {
        return memberManager.postAsMainMember(member);
    }

    public MemberResult getCurrentPageMembers() {
        return memberManager.getCurrentPageMembers();
    }

    public MemberResult getPreviewPageMembers() {
        return memberManager.getPreviewPageMembers();
    }

    public MemberResult getNextPageMembers() {
        return memberManager.getNextPageMembers();
    }

    public void joinRoom(String agoraToken, final OnJoinChannelCallback callback) {
        Log.i(TAG, "joinRoom" + " roomId:" + processor.getRoomId() + "\tuid:" + processor.getUid() + "\tagoraToken:" + agoraToken);
        onJoinChannelCallback = callback;
        // Publishes a low-resolution stream beside the high one, so receivers can subscribe to the
        // smaller one.
        AgoraInstance.rtcEngine().enableDualStreamMode(true);
        // 1 = 主播角色
        AgoraInstance.rtcEngine().setClientRole(1);
        int joinRet = AgoraInstance.joinChannel(agoraToken, processor.getRoomId(), processor.getUid());
        // A non-zero code means the request was refused at once and only onError is called; on 0,
        // success is reported later by onJoinChannelSuccess.
        if (joinRet != 0) {
            callback.onError("joinChannel error:" + joinRet);
        }
    }

    /**
     * 从服务器刷新会议成员：状态 1 为已加入会议
     */
    public void getMeetingMembers(final OnRefreshMeetingMembersCallback callback) {
        RCManager.getInstance().getMeetingMembers(processor.getMeetingId(), new OnSimpleCallback<ArrayList<MeetingMember>>() {
            @Override
            public void onCallback(boolean isSuccess, String errorMessage, ArrayList<MeetingMember> members) {
                if (!isSuccess) {
                    callback.onError(errorMessage);
                    return;
                }
                for (MeetingMember meetingMember : members) {
                    // This loop only ever sets members online, and setOnline changes the count
                    // only when a flag flips, so a refresh can raise the online count but never
                    // lower it.
                    AgoraMemeber member = memberManager.appendMember(meetingMember.uid, meetingMember, false);
                    if (meetingMember.status == 1) {
                        setOnline(member, true);
                    }
                }
                // Runs after the whole list is merged; every online change in the loop has already
                // fired onRefreshMemberCount.
                callback.onRefreshFinish();
            }
        });
    }

    /**
     * 邀请人数从服务器获取，在线人数本地统计
     */
    public void refreshMemberCount() {
        RCManager.getInstance().getMeetingInviteCount(processor.getMeetingId(), new OnSimpleCallback<Integer>() {
            @Override
            public void onCallback(boolean isSuccess, String errorMessage, Integer count) {
                // On failure the previously stored invite count is reported again, so the UI still
                // gets the current online count.
                if (isSuccess) {
                    memberCounter.setMeetingInviteCount(count);
                }
                eventCallback.onRefreshMemberCount(memberCounter.getMeetingInviteCount(), memberCounter.getOnlineCount());
            }
        });
    }

    /**
     * 离开频道成功后再通知服务器退出会议
     */
    public void leaveRoom(final OnLeaveRoomCallback callback) {
        // The channel is left first, and a refused leave returns before the server is asked to
        // exit the meeting.
        int leaveRet = AgoraInstance.rtcEngine().leaveChannel();
        if (leaveRet != 0) {
            callback.onError("leaveChannel error:" + leaveRet);
            return;
        }
        RCManager.getInstance().exitMeetingRoom(processor.getMeetingId(), new OnSimpleCallback<MeetingState>() {
            @Override
            public void onCallback(boolean isSuccess, String errorMessage, MeetingState meetingState) {
                if (isSuccess) {
                    callback.onSuccess();
                } else {
                    callback.onFailed(errorMessage);
                }
            }
        });
    }

    public void closeMeeting(final OnCloseMeetingCallback callback) {
        // Only the server request is made; the engine channel is left untouched here.
        RCManager.getInstance().closeMeeting(processor.getMeetingId(), new OnSimpleCallback<Boolean>() {
            @Override
            public void onCallback(boolean isSuccess, String errorMessage, Boolean data) {
                if (isSuccess) {
                    callback.onSuccess();
                } else {
                    callback.onError(errorMessage);
                }
            }
        });
    }

    /**
     * Like AbsSingleCallManager.release: later engine events are ignored
     */
    public void releaseRoom() {
        // The flag drops before unregistering, so an event already on its way is ignored. Unlike
        // leaveRoom, the leaveChannel result is ignored and the server is not told.
        isEnable = false;
        AgoraInstance.removeEventHandler(this);
        AgoraInstance.rtcEngine().leaveChannel();
    }

    private void setOnline(AgoraMemeber member, boolean online) {
        // Skipping unchanged flags moves the count by exactly one per real transition, so a
        // repeated join or leave of the same member object cannot make it drift.
        if (member.isOnline() == online) {
            return;
        }
        member.setOnline(online);
        if (online) {
            memberCounter.addOne();
        } else {
            memberCounter.subOne();
        }
        eventCallback.onRefreshMemberCount(memberCounter.getMeetingInviteCount(), memberCounter.getOnlineCount());
    }

    /**
     * 加入频道时的回调，只通知一次
     */
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        if (onJoinChannelCallback != null) {
            onJoinChannelCallback.onSuccess();
            onJoinChannelCallback = null;
        }
    }

    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        // This reaches eventCallback even after releaseRoom had set isEnable false, because this
        // handler does not check the flag.
        eventCallback.onLocalUserLeave();
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        if (!isEnable) {
            return;
        }
        // The member is appended with no MeetingMember and shown to the UI at once, before any
        // server details arrive.
        final AgoraMemeber member = memberManager.appendMember(uid, null, false);
        setOnline(member, true);
        eventCallback.onRemoteUserJoined(member);
        // Each join of a member with no server details starts one full member refresh.
        if (member.getMeetingMember() == null) {
            // 新成员的昵称头像从服务器的会议成员中获取
            getMeetingMembers(new OnRefreshMeetingMembersCallback() {
                @Override
                public void onRefreshFinish() {
                    // Fired whether or not the refresh contained this uid; the same refresh also
                    // marks status-1 members online.
                    eventCallback.onRefreshRemoteUserInfo(member);
                }

                @Override
                public void onError(String msg) {
                    Log.w(TAG, "onUserJoined getMeetingMembers " + msg);
                }
            });
        }
    }

    /**
     * 也由会议变更消息调用（成员已离开）
     */
    @Override
    public void onUserOffline(int uid, int reason) {
        if (!isEnable) {
            return;
        }
        // An unknown uid is ignored, so a leave for someone never appended changes no count.
        AgoraMemeber member = memberManager.getMember(uid);
        if (member != null) {
            setOnline(member, false);
            eventCallback.onRemoteUserLeave(member, reason);
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        if (!isEnable) {
            return;
        }
        AgoraMemeber member = memberManager.getMember(uid);
        if (member != null) {
            // A decoded first frame shows the camera is sending, so both flags are set before
            // notifying.
            member.setHasCamera(true);
            member.setVideoMute(false);
            eventCallback.onRemoteUserVideoDecoded(member);
        }
    }

    @Override
    public void onRemoteAudioStateChanged(int uid, IRtcEngineEventHandler.REMOTE_AUDIO_STATE state, IRtcEngineEventHandler.REMOTE_AUDIO_STATE_REASON reason, int elapsed) {
        if (!isEnable) {
            return;
        }
        AgoraMemeber member = memberManager.getMember(uid);
        if (member == null) {
            return;
        }
        // Any other reason leaves the audio mute flag unchanged and sends no callback.
        if (reason == IRtcEngineEventHandler.REMOTE_AUDIO_STATE_REASON.REMOTE_AUDIO_REASON_REMOTE_MUTED) {
            member.setAudioMute(true);
            eventCallback.onRemoteAudioMute(member, true);
        } else if (reason == IRtcEngineEventHandler.REMOTE_AUDIO_STATE_REASON.REMOTE_AUDIO_REASON_REMOTE_UNMUTED) {
            member.setAudioMute(false);
            eventCallback.onRemoteAudioMute(member, false);
        }
    }

    @Override
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
        if (!isEnable) {
            return;
        }
        AgoraMemeber member = memberManager.getMember(uid);
        if (member == null) {
            return;
        }
        // reason 5: 远端关闭视频; reason 6: 远端打开视频
        if (reason == 5) {
            member.setVideoMute(true);
            eventCallback.onRemoteVideoMute(member, true);
        } else if (reason == 6) {
            member.setVideoMute(false);
            eventCallback.onRemoteVideoMute(member, false);
        }
    }

    @Override
    public void onAudioRouteChanged(int routing) {
        if (!isEnable) {
            return;
        }
        // The routing value is forwarded as the engine's raw int.
        eventCallback.onAudioRouteChanged(routing);
    }
}
