/*
 * Sets up the app's process-wide services and turns incoming messaging, call and meeting events
 * into screens, dialogs or local broadcasts. The class registers itself for activity lifecycle
 * callbacks: it keeps a count of started activities, which drives the static isForeground flag,
 * and it remembers the last resumed activity in currentActivity, which most handlers use as the
 * context for dialogs, toasts and new screens. onCreate initializes the HTTP client and Agora,
 * starts OSS setup on a background thread, and gives RCManager a listener. That listener forwards
 * chat, recall, group, conversation, meeting and connection events as LocalBroadcastManager
 * intents, and sends call invitations, admin events and logout events to screens or dialogs. Token
 * timeout, kick-out and a matching system message all end in showLogoutTip, which shows at most
 * one visible logout dialog at a time.
 */
package com.sybeto.yidingdong;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import com.sybeto.common.http.HttpClient;
import com.sybeto.common.http.ITokenInvalidCallback;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.agora.single.CalleeProcessor;
import com.sybeto.rclib.agora.single.LocalPersonInfo;
import com.sybeto.rclib.agora.single.RemotePersonInfo;
import com.sybeto.rclib.agora.single.SingleCallProcessor;
import com.sybeto.rclib.http.model.msgext.BaseMsgExt;
import com.sybeto.rclib.listener.OnRimPhoneReceiveMessageListener;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.AdminEventInfo;
import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.rclib.model.ExtraInfo;
import com.sybeto.rclib.model.GroupEvtInfo;
import com.sybeto.rclib.model.SingleCallInfo;
import com.sybeto.rclib.model.SystemExtraInfo;
import com.sybeto.rclib.voip.model.MeetingExtraInfo;
import com.sybeto.rclib.voip.model.MeetingLifeExtraInfo;
import com.sybeto.videoprocessor.CompressTools;
import com.sybeto.yidingdong.ui.YDDLoginActivity;
import com.sybeto.yidingdong.ui.chat.AgoraGroupVideoCallActivity;
import com.sybeto.yidingdong.ui.chat.AgoraSingleCallActivity;
import com.sybeto.yidingdong.ui.chat.ChatActivity;
import com.sybeto.yidingdong.ui.chat.InviterListActivity;
import com.sybeto.yidingdong.ui.dialog.TipDialogFragment;
import com.sybeto.yidingdong.util.NotificationManagerCompat;
import com.sybeto.yidingdong.util.OssUtil;
import com.sybeto.yidingdong.view.TipsDialog;
import com.yl.filemodule.dialog.LoadingDialog2;
import com.galtedex.libs.agora.AgoraInstance;

import io.rong.imlib.RongIMClient;

/**
 * Being its own ActivityLifecycleCallbacks means the lifecycle hooks below run for every activity
 * in the process, which keeps activityCount and currentActivity current.
 */
public class MainApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    /**
     * Counts activities that are started but not yet stopped: onActivityStarted adds one and
     * onActivityStopped subtracts one, so it is zero only when no activity is started.
     */
    private int activityCount;
    /**
     * Static, and recomputed from activityCount on every start and stop. While it is false, each
     * received chat message also raises a notification and adds one to unReadMsgCount.
     */
    public static boolean isForeground;
    private final String TAG = "MainApplication";
    /**
     * Created while the Application is constructed on the main thread, so it posts to the main
     * looper; it moves the system-message logout dialog onto the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Counts chat messages received while in the background; it is set back to zero whenever a
     * ChatActivity starts.
     */
    public static int unReadMsgCount;
    /**
     * Set on every resume and never cleared on pause or destroy, so it holds the last resumed
     * activity even after that activity has left the screen.
     */
    Activity currentActivity;
    /**
     * Kept between calls so that showLogoutTip can see whether a logout dialog is already visible
     * and skip showing a second one.
     */
    TipDialogFragment tipDialogFragment;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the other services start, so activity tracking is in place from the
        // first activity onward.
        this.registerActivityLifecycleCallbacks(this);

        HttpClient.init(this);

        AgoraInstance.init(this);

        // Token expiry and kick-out reported by HTTP calls take the same route: a forced-logout
        // dialog showing the error message.
        HttpClient.setTokenInvalidCallback(new ITokenInvalidCallback() {
            @Override
            public void onTokenTimeout(String errorMsg) {
                showLogoutTip(errorMsg);
            }

            @Override
            public void onKickOut(String errorMsg) {
                showLogoutTip(errorMsg);
            }
        });

        // OSS setup runs on a plain background thread, so onCreate returns without waiting for it
        // to finish.
        new Thread() {
            @Override
            public void run() {
                super.run();
                OssUtil.init(MainApplication.this);
            }
        }.start();

        RCManager.init(this, new OnRimPhoneReceiveMessageListener() {
            @Override
            public String onTransferImage(String filePath) {
                // Each image goes through CompressTools before it is sent, and the path returned
                // here is used in place of the original file.
                return CompressTools.executeScaleImage(MainApplication.this.getApplicationContext(), filePath);
            }

            @Override
            public String onTransferVideo(String filePath) {
                //目前默认视频不做处理
                return filePath;
            }

            @Override
            public void onReceived4Phone(ChatMessage chatMessage) {
                // Notification and unread counting happen only in the background. The broadcast
                // below is sent in both cases, with the group id and the whole ChatMessage under
                // "messages".
                if (!isForeground) {
                    unReadMsgCount++;
                    com.sybeto.yidingdong.util.NotificationManagerCompat.showNotification(currentActivity, chatMessage);
                }
                LocalBroadcastManager.getInstance(MainApplication.this).sendBroadcast(new Intent("com.sybeto.yidingdong.ACTION_CHAT_MESSAGE").putExtra("groupId",chatMessage.getGroupId()).putExtra("messages", chatMessage));
            }

            @Override
            public void onMessageRecalled(ChatMessage chatMessage) {
                LocalBroadcastManager.getInstance(MainApplication.this).sendBroadcast(new Intent("com.sybeto.yidingdong.ACTION_RECALL_MESSAGE").putExtra("messages", chatMessage));
            }

            @Override
            public void onHandleOtherSystemMsg(ExtraInfo extraInfo) {
                // Group events reuse the disband-group broadcast that onHandleExtendMsg sends for
                // content type 4, and return before the logging and logout checks below.
                if (extraInfo instanceof GroupEvtInfo) {
                    Intent intent4 = new Intent("EXTEND_TYPE_CREATE_EXT_DISBAND_GROUP");
                    intent4.putExtra("groupId", ((GroupEvtInfo) extraInfo).groupId);
                    LocalBroadcastManager.getInstance(MainApplication.this).sendBroadcast(intent4);
                    return;
                }
                Log.i("fx_ExtraInfo", extraInfo.toString());
                // Logout by system message only happens when a FragmentActivity is on top, because
                // showLogoutTip casts currentActivity to FragmentActivity to reach its fragment
                // manager.
                if (currentActivity instanceof FragmentActivity) {
                    if (extraInfo instanceof SystemExtraInfo && extraInfo.type == 4) {
                        // This is a substring test. A type 4 system message leads to logout only
                        // when its userId text contains the current user's token, and any other
                        // message returns here.
                        if (!((SystemExtraInfo) extraInfo).userId.contains(RCManager.getInstance().getUser().getToken())) {
                            return;
                        }

                        // Posted to the main-thread handler so the dialog fragment is created and
                        // shown on the UI thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showLogoutTip(((SystemExtraInfo) extraInfo).content);
                            }
                        });
                    }
                }
            }

            @Override
            public void onHandleAdminEvent(AdminEventInfo info) {
                // Every admin event is handed to the main looper because handleInfo builds dialogs
                // and toasts.
                new Handler(getMainLooper()).post(() -> {
                    //处理云棒的消息
                    handleInfo(info);
                });
            }

            @Override
            public void onHandleExtendMsg(BaseMsgExt ext) {
                // Every branch also requires getSourceDeviceType() == 1. An event of any other
                // device type, or of a content type not listed here, matches no branch and is
                // ignored.
                if (ext.getContentType() == BaseMsgExt.EXTEND_TYPE_DELETE_CONVERSATION && ext.getSourceDeviceType() == 1) {
                    Intent intent = new Intent("EXTEND_TYPE_DELETE_CONVERSATION");
                    intent.putExtra("groupId", ext.getFriendUserId());
                    intent.putExtra("IS_CLEAR_MSG", ext.isClearMsg());
                    LocalBroadcastManager.getInstance(MainApplication.this).sendBroadcast(intent);
                } else if (ext.getContentType() == 4 && ext.getSourceDeviceType() == 1) {
                    Intent intent2 = new Intent("EXTEND_TYPE_CREATE_EXT_DISBAND_GROUP");
                    intent2.putExtra("groupId", ext.optString("groupId", ""));
                    LocalBroadcastManager.getInstance(MainApplication.this).sendBroadcast(intent2);
                } else if (ext.getContentType() == 5 && ext.getSourceDeviceType() == 1) {
                    Intent intent2 = new Intent("EXTEND_TYPE_CREATE_EXT_EXIT_GROUP");
                    intent2.putExtra("groupId", ext.optString("groupId", ""));
                    LocalBroadcastManager.getInstance(MainApplication.this).sendBroadcast(intent2);
                } else if (ext.getContentType() == 6 && ext.getSourceDeviceType() == 1) {
                    // The remote group history is cleared first, and the broadcast is sent from
                    // its callback without checking the success flag.
                    RCManager.getInstance().clearRemoteGroupMessages(ext.optString("groupId", ""), (success, error, data1) -> {
                        Intent intent = new Intent("EXTEND_TYPE_CREATE_EXT_CLEAR_GROUP_CHAT_HISTORY");
                        intent.putExtra("groupId", ext.optString("groupId", ""));
                        LocalBroadcastManager.getInstance(MainApplication.this).sendBroadcast(intent);
                    });

                } else if (ext.getContentType() == 7 && ext.getSourceDeviceType() == 1) {
                    // For a friend, three steps run one after another through callbacks: clear
                    // remote history, clear local history, then broadcast. Neither success flag is
                    // checked, and the friend's user id travels under the "groupId" key.
                    RCManager.getInstance().clearRemotePrivateMessages(ext.getFriendUserId(), new OnSimpleCallback<Boolean>() {
                        @Override
                        public void onCallback(boolean success, String errorMessage, Boolean data) {
                            RCManager.getInstance().clearPrivateMessages(ext.getFriendUserId(), (success1, errorMessage1, data1) -> {
                                Intent intent = new Intent("EXTEND_TYPE_CREATE_EXT_CLEAR_CHAT_HISTORY_OF_FRIEND");
                                intent.putExtra("groupId", ext.getFriendUserId());
                                LocalBroadcastManager.getInstance(MainApplication.this).sendBroadcast(intent);
                            });
                        }
                    });
                }
            }

            @Override
            public void onHandleSingleCallMessage(SingleCallInfo singleCallInfo) {
                // TYPE_CALLING opens the call screen for an incoming call. Other types reach only
                // an AgoraSingleCallActivity that is currently on top, and are lost otherwise.
                if (singleCallInfo.type == SingleCallInfo.TYPE_CALLING) {
                    // The local person is built from the logged-in user, and then its uid is
                    // replaced with uidCalled from the message, so the callee uses the id named in
                    // the invitation.
                    LocalPersonInfo localPersonInfo = new LocalPersonInfo(RCManager.getInstance().getUser().getUid(), RCManager.getInstance().getUser().getNickName(), RCManager.getInstance().getUser().getImagePath(), 0);
                    localPersonInfo.uid = singleCallInfo.uidCalled;
                    CalleeProcessor calleeProcessor = SingleCallProcessor.createCallee(singleCallInfo.chatId, localPersonInfo, new RemotePersonInfo(singleCallInfo.uidFrom, singleCallInfo.userIdFrom, singleCallInfo.userNameFrom, singleCallInfo.userPicFrom, singleCallInfo.userTypeFrom));
                    // The current activity is the launching context for the call screen.
                    AgoraSingleCallActivity.newInstance(currentActivity, calleeProcessor);
                } else {
                    if (currentActivity instanceof AgoraSingleCallActivity) {
                        //回调给单聊界面用
                        ((AgoraSingleCallActivity) currentActivity).onHandleSingleCallMessage(singleCallInfo);
                    }
                }
            }

            @Override
            public void onHandleMeetingMessage(MeetingExtraInfo meetingExtraInfo) {
                if (meetingExtraInfo.type == MeetingExtraInfo.TYPE_MEETING_CALLING) {
                    //收到会议邀请
                    if (System.currentTimeMillis() - meetingExtraInfo.sendTime > 60 * 1000) {
                        //超过60s才收到，直接return
                        return;
                    }
                    // Reached only when the invitation's sendTime is at most 60 000 ms old by the
                    // local clock. For example, an invitation sent 61 s ago returned above. It is
                    // stored through the static helper before any screen is touched.
                    InviterListActivity.addMeetingExtraInfo(meetingExtraInfo);
                    // If the invitation list is already showing, it schedules its own removal of
                    // this entry and refreshes in place. newInstance is still called in either
                    // case.
                    if (currentActivity instanceof InviterListActivity) {
                        ((InviterListActivity) currentActivity).removeAfter60s(meetingExtraInfo);
                        ((InviterListActivity) currentActivity).update();
                    }
                    InviterListActivity.newInstance(currentActivity);
                } else if (meetingExtraInfo.type == MeetingExtraInfo.TYPE_MEETING_REJECT) {
                    // Rejections are only rebroadcast, with the MeetingExtraInfo under
                    // EXTRA_MEETING_EXTRA_INFO.
                    Intent intent3 = new Intent("TYPE_MEETING_REJECT");
                    intent3.putExtra("EXTRA_MEETING_EXTRA_INFO", meetingExtraInfo);
                    LocalBroadcastManager.getInstance(MainApplication.this).sendBroadcast(intent3);
                } else if (meetingExtraInfo.type == MeetingExtraInfo.TYPE_MEETING_CALL_CANCEL) {
                    //取消本地收到的会议邀请
                    InviterListActivity.deleteData(meetingExtraInfo);
                    // The cancelled invitation has already been removed from the static data
                    // whatever is on screen; the list is refreshed only if it is the current
                    // activity.
                    if (currentActivity instanceof InviterListActivity) {
                        ((InviterListActivity) currentActivity).update();
                    }
                } else if (meetingExtraInfo.type == MeetingExtraInfo.TYPE_MEETING_FORCE_CLOSE) {
                    //提示发起人已关闭会议
                    if (currentActivity instanceof InviterListActivity) {
                        // A force-close is acted on only when one of these two screens is on top.
                        // Otherwise nothing happens.
                        Toast.makeText(currentActivity, "会议发起人已关闭会议", Toast.LENGTH_SHORT).show();
                        // The closed meeting is removed from the stored invitations before the
                        // visible list is refreshed.
                        InviterListActivity.deleteData(meetingExtraInfo);
                        ((InviterListActivity) currentActivity).update();
                    } else if (currentActivity instanceof AgoraGroupVideoCallActivity) {
                        // On the group video screen, the toast is followed by leaving the room of
                        // the meetingId that was closed.
                        Toast.makeText(currentActivity, "会议发起人已关闭会议", Toast.LENGTH_SHORT).show();
                        ((AgoraGroupVideoCallActivity) currentActivity).leaveRoom(meetingExtraInfo.meetingId);
                    }
                } else if (meetingExtraInfo.type == MeetingExtraInfo.TYPE_MEETING_EXIT) {
                    //会议信息变更通知
                    Intent intent3 = new Intent("ACTION_MEETING_CHANGED");
                    // An exit is sent under the ACTION_MEETING_CHANGED action, with the same extra
                    // key as rejections.
                    intent3.putExtra("EXTRA_MEETING_EXTRA_INFO", meetingExtraInfo);
                    LocalBroadcastManager.getInstance(MainApplication.this).sendBroadcast(intent3);
                }
            }

            @Override
            public void onHandleMeetingLifeMessage(MeetingLifeExtraInfo meetingLifeExtraInfo) {
                // Meeting life events are forwarded without any filtering.
                Intent intent6 = new Intent("EXTEND_TYPE_MEETING_LIFE_EXTRA_INFO");
                intent6.putExtra("EXTRA_INFO", meetingLifeExtraInfo);
                LocalBroadcastManager.getInstance(MainApplication.this).sendBroadcast(intent6);
            }

            @Override
            public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
                // The superclass handler runs first. Only CONNECTED and NETWORK_UNAVAILABLE
                // produce a broadcast (true and false respectively), and any other status reaches
                // only the superclass.
                super.onChanged(connectionStatus);
                if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                    LocalBroadcastManager.getInstance(MainApplication.this).sendBroadcast(new Intent("com.sybeto.yidingdong.ACTION_NETWORK_CONNECTIONS").putExtra("EXTRA_NETWORK_STATE", true));
                } else if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE
                ) {
                    LocalBroadcastManager.getInstance(MainApplication.this).sendBroadcast(new Intent("com.sybeto.yidingdong.ACTION_NETWORK_CONNECTIONS").putExtra("EXTRA_NETWORK_STATE", false));
                }
            }
        });
    }

    /**
     * Runs on the main thread, since onHandleAdminEvent posts it there. It chooses a dialog by
     * info.type and uses whatever currentActivity is at the time of the call; types not listed do
     * nothing.
     */
    private void handleInfo(AdminEventInfo info) {
        if (info.type == AdminEventInfo.TYPE_APPLY) {
            //处理换绑云棒的申请
            new TipsDialog(currentActivity).setMessage(info.content, R.drawable.special_suggestion_3, "拒绝", "同意")
                    .setCancelListener(view -> {
                        LoadingDialog2 loadingDialog = LoadingDialog2.show(currentActivity, "发送中...");
                        // groupId is parsed with Integer.parseInt, which throws
                        // NumberFormatException if it is not numeric. On reject, the loading
                        // dialog closes whatever the result is.
                        RCManager.getInstance().responseChangeBindYunbang(info.userId, false, Integer.parseInt(info.groupId), (success, orgType, errorMsg, data) -> {
                            loadingDialog.dismiss();
                        });
                    })
                    .setConfirmListener(view -> {
                        LoadingDialog2 loadingDialog = LoadingDialog2.show(currentActivity, "发送中...");
                        // Accepting sends the same request with true.
                        RCManager.getInstance().responseChangeBindYunbang(info.userId, true, Integer.parseInt(info.groupId), (success, orgType, errorMsg, data) -> {
                            // On success the loading dialog stays open while a second dialog shows
                            // the returned message text, and it is closed only after the user
                            // confirms and refreshMyInfo answers. On failure it closes right away.
                            if (success) {
                                new TipsDialog(currentActivity).setMessage(errorMsg, R.drawable.special_suggestion_5, "", "知道了")
                                        .setConfirmListener(view1 -> {
                                            //刷新用户信息
                                            RCManager.getInstance().refreshMyInfo((success1, errorMessage, data1) -> {
                                                loadingDialog.dismiss();
                                                if (!success1) {
                                                    Toast.makeText(currentActivity, "刷新管理员信息失败，请重新登录。", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        })
                                        .show();
                            } else {
                                loadingDialog.dismiss();
                                Toast.makeText(currentActivity, "同意操作失败，对方可重新申请。", Toast.LENGTH_SHORT).show();
                            }
                        });
                    })
                    .show();
        } else if (info.type == AdminEventInfo.TYPE_APPLY_AGREE) {
            //提示后刷新云棒和用户信息
            new TipsDialog(currentActivity).setMessage(info.content, R.drawable.special_suggestion_1, "", "知道了")
                    .setConfirmListener(view -> {
                        LoadingDialog2 loadingDialog = LoadingDialog2.show(currentActivity, "发送中...");
                        // Called with a null callback, so its result is not awaited; only the
                        // refreshMyInfo callback closes the loading dialog.
                        RCManager.getInstance().obtainYBMessageInfo(null);
                        RCManager.getInstance().refreshMyInfo((success, errorMessage, data) -> {
                            loadingDialog.dismiss();
                            if (!success) {
                                Toast.makeText(currentActivity, "刷新管理员信息失败，请重新登录。", Toast.LENGTH_SHORT).show();
                            }
                        });
                    })
                    .show();

        } else if (info.type == AdminEventInfo.TYPE_APPLY_REJECT) {
            // A rejected application only shows its content, with a single confirm button and no
            // further action.
            new TipsDialog(currentActivity).setMessage(info.content, R.drawable.special_suggestion_4, "", "知道了")
                    .show();
        } else if (info.type == AdminEventInfo.TYPE_APPLY_SUCCESS) {
            //刷新用户信息
            RCManager.getInstance().refreshMyInfo((success, errorMessage, data) -> {
            });
        }
    }

    /**
     * A new dialog is created only when none exists or the previous one is not visible. A second
     * call while the dialog is visible, for example a kick-out arriving during a token-timeout
     * prompt, returns without doing anything.
     */
    private void showLogoutTip(String text) {
        if (tipDialogFragment == null || !tipDialogFragment.isVisible()) {
            tipDialogFragment = new TipDialogFragment();
        } else {
            return;
        }
        tipDialogFragment.setMsgStr(text);
        // The cancel button is hidden, so the only way out of the dialog is the confirm button,
        // which logs out.
        tipDialogFragment.setCancelVisibility(View.GONE);
        tipDialogFragment.setDetermineClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出登陆
                tipDialogFragment.dismiss();
                // The logout result is not awaited. The login screen is started right away.
                RCManager.getInstance().logout(null);
                Intent intent = new Intent(currentActivity, YDDLoginActivity.class);//跳转登陆页面
                // NEW_TASK is needed because startActivity is called on the Application context,
                // not on an activity. CLEAR_TASK removes the old back stack so Back cannot return
                // to a logged-in screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                currentActivity.finish();
            }
        });
        // The cast assumes currentActivity is a FragmentActivity. The system-message route checks
        // this before calling, while the HTTP token callbacks do not.
        tipDialogFragment.show(((FragmentActivity) currentActivity).getSupportFragmentManager(), "tag");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Paired with the decrement in onActivityStopped. Counting starts and stops, rather than
        // resumes and pauses, keeps the count above zero while one activity hands over to the
        // next.
        activityCount++;
        isForeground();
        if (activity instanceof ChatActivity) {
            // Starting any ChatActivity counts as the user having seen the pending messages.
            unReadMsgCount = 0;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The only place currentActivity is assigned, so it follows resumes and not starts.
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityCount--;
        isForeground();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Recomputes the static flag from the count. For example, after two starts and one stop the
     * count is 1 and the flag is true; after the second stop it is 0 and false.
     */
    private void isForeground() {
        if (activityCount > 0) {
            isForeground = true;
        } else {
            isForeground = false;
        }
        Log.i("fx_isForeground", isForeground + "**-->" + activityCount);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Agora is released only here. Android calls onTerminate in emulated process environments,
        // not on production devices.
        AgoraInstance.destroy();
    }
}
