/*
 * Drives one group's video meeting flow through RCManager requests and turns each asynchronous
 * result into calls on a dedicated listener. The group id is fixed at construction. meetingId,
 * roomId, uid and the owner flag start empty unless they are passed in, and a successful join or
 * invite fills them. acceptInvite, rejectInvite and the heartbeat all read the stored meetingId.
 * They therefore need the three-argument constructor or an earlier successful join or invite.
 * Because the class is Serializable, this state goes with it when it is serialized.
 */
package com.sybeto.rclib;

import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.meeting.InviteResult2;
import com.sybeto.rclib.model.meeting.JoinResult;
import com.sybeto.rclib.model.meeting.MeetingState;
import com.sybeto.rclib.model.meeting.RoomState;
import com.sybeto.rclib.voip.listener.OnAcceptInviteCallback;
import com.sybeto.rclib.voip.listener.OnCheckMeetingStateCallback;
import com.sybeto.rclib.voip.listener.OnInviteCallback;
import com.sybeto.rclib.voip.listener.OnJoinRoomCallback;
import com.sybeto.rclib.voip.listener.OnRejectInviteCallback;
import com.sybeto.rclib.voip.listener.OnRoomStateCallback;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 会议流程处理工具类
 *
 */
public class MeetingProcessor implements Serializable {

    /**
     * 加入会议成功后，会议服务器返回
     */
    private int uid;

    /**
     * 加入会议成功后，会议服务器返回
     */
    private String roomId;

    /**
     * 加入会议成功后，会议服务器返回
     */
    private boolean isMeetingOwner;

    /**
     * 加入会议成功后，会议服务器返回；
     * 邀请别人加入会议后，也会返回；
     * 也可通过构造函数初始化
     */
    private String meetingId;

    /**
     * 进入此类时已确定
     */
    private final String groupId;

    /**
     * Leaves meetingId and roomId null. Call confirmJoinMeeting or an invite method before
     * anything that relies on them.
     */
    public MeetingProcessor(String groupId) {
        this.groupId = groupId;
    }

    /**
     * For a meeting that already exists, so that acceptInvite, rejectInvite and the heartbeat have
     * a meetingId at once. uid stays 0 and the owner flag stays false until a later call sets
     * them.
     */
    public MeetingProcessor(String groupId, String meetingId, String roomId) {
        this.groupId = groupId;
        this.meetingId = meetingId;
        this.roomId = roomId;
    }

    public int getUid() {
        return uid;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public String getRoomId() {
        return roomId;
    }

    public boolean isMeetingOwner() {
        return isMeetingOwner;
    }

    /**
     * 检查是否可以创建房间会议
     *
     * @param callback
     */
    public void checkRoomState(final OnRoomStateCallback callback) {
        // Reports a busy room when isUsed is true and a free room otherwise. Failures go to
        // onError with code 0 and the server message.
        RCManager.getInstance().getGroupMeetingInfo(groupId, new OnSimpleCallback<RoomState>() {
            @Override
            public void onCallback(boolean success, String errMsg, RoomState roomState) {
                if (success) {
                    if (roomState.isUsed) {
                        callback.onRoomIsWorking(roomState);
                    } else {
                        callback.onRoomCreated(roomState);
                    }
                } else {
                    callback.onError(0, errMsg);
                }
            }
        });
    }

    /**
     * 加入当前群聊的会议
     *
     * @param callback
     */
    public void confirmJoinMeeting(final OnJoinRoomCallback callback) {
        RCManager.getInstance().joinMeeting(groupId, new OnSimpleCallback<JoinResult>() {
            @Override
            public void onCallback(boolean success, String errMsg, JoinResult joinResult) {
                if (success) {
                    // All four meeting fields are overwritten before the listener is notified, so
                    // the listener can read them through the getters.
                    meetingId = joinResult.meetingId;
                    roomId = joinResult.roomId;
                    isMeetingOwner = joinResult.isMeetingOwner;
                    uid = joinResult.uid;
                    callback.onSuccess(meetingId);
                } else {
                    callback.onError(errMsg);
                }
            }
        });
    }

    /**
     * 主动检查会议是否存在
     *
     * @param callback
     */
    public void checkMeetingState(String meetingId, final OnCheckMeetingStateCallback callback) {
        // Uses the parameter, not the stored meetingId, and changes none of the stored fields.
        RCManager.getInstance().checkMeetingState(meetingId, new OnSimpleCallback<Integer>() {
            @Override
            public void onCallback(boolean success, String errMsg, Integer state) {
                if (success) {
                    // Only state 1 counts as running. Any other value, for example 0 or 2, is
                    // reported as over.
                    if (state == 1) {
                        callback.onMeetingRunning();
                    } else {
                        callback.onMeetingOver();
                    }
                } else {
                    callback.onError(errMsg);
                }
            }
        });
    }

    /**
     * 邀请电视加入当前群聊的会议
     *
     * @param callback
     */
    public void sendInvite2MeetingByTv(final OnInviteCallback callback) {
        // TV invites send no user ids; the isTv flag alone selects the target.
        ArrayList<String> userIds = new ArrayList<>();
        sendInvite2Meeting(userIds, true, callback);
    }

    /**
     * 邀请手机（App用户）加入当前群聊的会议
     *
     * @param userIds  被邀请的用户
     * @param callback
     */
    public void sendInvite2MeetingByPhone(ArrayList<String> userIds, final OnInviteCallback callback) {
        sendInvite2Meeting(userIds, false, callback);
    }

    private void sendInvite2Meeting(final ArrayList<String> userIds, boolean isTv, final OnInviteCallback callback) {
        // The list is copied to an array for the request, so an empty list sends a zero-length
        // array.
        RCManager.getInstance().sendMeetingInvite(groupId, userIds.toArray(new String[0]), isTv, new OnSimpleCallback<InviteResult2>() {
            @Override
            public void onCallback(boolean isSuccess, String errorMsg, InviteResult2 inviteResult) {
                if (isSuccess) {
                    // A busy room reports onRoomIsBusy and leaves the stored fields as they were.
                    if (inviteResult.isUsed) {
                        callback.onRoomIsBusy();
                    } else {
                        // On success the invite result becomes the current meeting and replaces
                        // any earlier ids.
                        roomId = inviteResult.roomId;
                        meetingId = inviteResult.meetingId;
                        isMeetingOwner = inviteResult.isMeetingOwner;
                        uid = inviteResult.uid;
                        callback.onSuccess(meetingId);
                    }
                } else {
                    callback.onError(errorMsg);
                }
            }
        });
    }

    /**
     * 接受会议邀请
     *
     * @param callback
     */
    public void acceptInvite(final OnAcceptInviteCallback callback) {
        // Needs meetingId set beforehand. With the one-argument constructor and no earlier join or
        // invite, null is sent here.
        RCManager.getInstance().acceptInvite(meetingId, new OnSimpleCallback<MeetingState>() {
            @Override
            public void onCallback(boolean success, String errMsg, MeetingState meetingState) {
                if (success) {
                    // Only uid is taken from the response; roomId and the owner flag keep their
                    // current values.
                    if (meetingState.isMeetingRunning()) {
                        uid = meetingState.getUid();
                        callback.onMeetingRunning();
                    } else {
                        callback.onMeetingDestroy();
                    }
                } else {
                    callback.onError(errMsg);
                }
            }
        });
    }

    /**
     * 拒绝会议邀请
     *
     * @param callback
     */
    @Deprecated
    public void rejectInvite(final OnRejectInviteCallback callback) {
        // The response body is ignored, and only success or failure reaches the listener.
        RCManager.getInstance().rejectInvite(meetingId, new OnSimpleCallback<MeetingState>() {
            @Override
            public void onCallback(boolean success, String errMsg, MeetingState meetingState) {
                if (success) {
                    callback.onSuccess();
                } else {
                    callback.onError(errMsg);
                }
            }
        });
    }

    /**
     * 保持视频通话的心跳
     * @param callback
     */
    public void sendMeetingHeartBeet(final OnSimpleCallback<Void> callback) {
        // Sends the stored meetingId and groupId. The caller's callback is passed straight
        // through, so its result is not checked here.
        RCManager.getInstance().sendMeetingHeartBeet(meetingId, groupId, callback);
    }

}
