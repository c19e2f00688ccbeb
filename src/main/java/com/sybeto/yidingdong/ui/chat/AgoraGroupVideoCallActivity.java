/*
 * Runs the screen for a group video meeting: it builds an AgoraMeetingManager from the
 * MeetingProcessor passed in the launching intent, joins the room, and shows one member on the
 * large surface above a paged horizontal list of members (page size set to 9). Meeting events from
 * the manager arrive through the OnMeetingEventCallback methods and refresh the list, the member
 * counts, the speaker icon or the large screen. One Handler carries two self-rescheduling
 * messages, a one-second clock for the elapsed-time label and a one-minute heartbeat sent through
 * the processor, plus delayed runnables that hide the controls after five seconds and leave the
 * room one minute after the activity stops. Local broadcasts for the current group feed
 * member-offline events into the manager, and the button constraints and list height are
 * recomputed on each configuration change.
 */
package com.sybeto.yidingdong.ui.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sybeto.common.utils.DensityUtil;
import com.sybeto.rclib.MeetingProcessor;
import com.sybeto.rclib.voip.model.MeetingExtraInfo;
import com.sybeto.common.base.BaseActivity;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.ui.chat.agora.OnListItemClick;
import com.sybeto.yidingdong.ui.indexbar.AgoraGroupCallListAdapter;
import com.sybeto.yidingdong.view.EasyPullLayoutJ;
import com.sybeto.yidingdong.view.LeftReFreshView;
import com.yl.filemodule.utils.StatusBarUtil;
import com.yl.filemodule.utils.TimeTools;
import com.galtedex.libs.agora.AgoraInstance;
import com.galtedex.libs.agora.AgoraMeetingManager;
import com.galtedex.libs.agora.MemberResult;
import com.galtedex.libs.agora.listener.OnCloseMeetingCallback;
import com.galtedex.libs.agora.listener.OnJoinChannelCallback;
import com.galtedex.libs.agora.listener.OnLeaveRoomCallback;
import com.galtedex.libs.agora.listener.OnMeetingEventCallback;
import com.galtedex.libs.agora.listener.OnPropertyChangedListener;
import com.galtedex.libs.agora.listener.OnRefreshMeetingMembersCallback;
import com.galtedex.libs.agora.model.AgoraMemeber;
import com.galtedex.libs.agora.view.AgSurfaceView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Besides being the screen, this instance is the manager's event callback (registered with
 * setEventCallback) and the click listener whose onClick dispatches on the view id of every
 * control button.
 */
public class AgoraGroupVideoCallActivity extends BaseActivity implements OnMeetingEventCallback, View.OnClickListener, GroupVideoInterface<AgoraMemeber> {
    /**
     * Two distinct message codes on the same handler: WHAT_TIMER advances the elapsed-time label
     * each second, Billing_TIMER sends a heartbeat each minute; handleMessage tells them apart by
     * msg.what.
     */
    private final int WHAT_TIMER = 0b100000000;
    private final int Billing_TIMER = 0b1000000000;
    /**
     * Replaced with a new instance in onNewIntent; the anonymous listeners set up in init read
     * this field rather than a captured copy, so after a new intent they act on the new manager.
     */
    private AgoraMeetingManager agoraMeetingManager;

    private ConstraintLayout connectConstraintLayout;
    private ConstraintLayout waitingConstraintLayout;
    private ConstraintLayout m_constraintLayout;
    ImageView top_switch;
    TextView forward_textView;
    TextView backward_textView;
    TextView switchTextView;
    private FrameLayout surfaceViewHolder;
    private AgSurfaceView mainSurfaceView;
    private ImageView avatarView;
    private RecyclerView callList;
    EasyPullLayoutJ easyPullLayoutJ;

    private ImageView fullScreenCamera;
    private ImageView fullScreenVoice;
    private ImageView fullScreenLock;
    private TextView fullScreenName;

    private TextView time;
    private TextView invited_users;
    private TextView joined_users;

    ImageView voice;
    ImageView speaker;
    ImageView camera;
    ImageView hangUp;

    ImageView hideBottomList;
    TextView voiceTextView;
    TextView speakerTextView;
    TextView cameraTextView;
    TextView hangUpTextView;
    TextView hideBottomListTextView;

    ImageView phoneBoard;
    ImageView phoneOffice;
    ImageView closeRoom;
    TextView phoneBoardTextView;
    TextView phoneOfficeTextView;
    TextView closeRoomTextView;



    /**
     * Elapsed meeting seconds shown in the time label; reset to zero in intiTimer and incremented
     * once per WHAT_TIMER tick.
     */
    private int meetingTime;

    int index = 0;

    private AgoraGroupCallListAdapter adapter;

    /**
     * The meeting passed in the intent extra "processor"; used for the heartbeat, the group id
     * filter on broadcasts and the meeting id check in leaveRoom(String).
     */
    MeetingProcessor processor;

    /**
     * Starts the screen with the meeting stored under the "processor" extra, the key onCreate and
     * onNewIntent read back; a MeetingProcessor must be Serializable for putExtra to accept it
     * this way.
     */
    public static void newInstance(Activity context, MeetingProcessor meeting) {
        Intent intent = new Intent(context, AgoraGroupVideoCallActivity.class);
        intent.putExtra("processor", meeting);
        context.startActivity(intent);
    }

    /**
     * Puts the given member on the large screen in the manager and refreshes the name, mute and
     * lock indicators; it does not bind video, which is why callers follow it with
     * showVideoViewOrAvatar.
     */
    @Override
    public void initializeTheLargeScreen(AgoraMemeber remoteMember) {
        agoraMeetingManager.setMainMember(remoteMember);
        updateMainScreenInfo(remoteMember);
    }
    @Override
    public void initializeFunctionButton() {

    }

    /**
     * Replaces the list contents with the given page of members.
     */
    @Override
    public void initializationList(ArrayList<AgoraMemeber> datas) {
        adapter.updateListView(datas);
    }

    @Override
    public void switchBetweenLargeAndSmallScreens(AgoraMemeber bigAgora, AgoraMemeber smallAgora) {

    }
    private String TAG = AgoraGroupVideoCallActivity.class.getSimpleName();

    @Override
    public void onBackPressed() {
        // The back key is ignored while in the meeting
    }

    /**
     * Sets up the full-screen window and layout, then joins the meeting; the manager must be
     * created before init because init reads the owner flag and the first page of members from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, Color.parseColor("#232323"));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_group_video_call);
        // A recreated instance (non-null saved state) finishes instead of rejoining, so the
        // meeting is only ever joined from a fresh launch or from onNewIntent.
        if (getIntent() == null || savedInstanceState != null) {
            finish();
            return;
        }
        processor = (MeetingProcessor) getIntent().getSerializableExtra("processor");
        agoraMeetingManager = new AgoraMeetingManager(processor);
        // Page size handed to the manager; getCurrentPageMembers, getNextPageMembers and
        // getPreviewPageMembers page by this count.
        agoraMeetingManager.setPageCount(9);

        // init needs to run before anything below, since it binds every view field those calls
        // touch.
        init();

        initializeTheLargeScreen(agoraMeetingManager.getLocalMember());
        // Events are routed here only after the views and adapter exist, so the callbacks can
        // update them without null checks.
        agoraMeetingManager.setEventCallback(this);

        showVideoViewOrAvatar(agoraMeetingManager.getLocalMember());

        // The icon starts on to match isEnableSpeaker's initial true; later route changes switch
        // both through onAudioRouteChanged.
        speaker.setImageResource(R.mipmap.speaker_on);
        // false means show: the controls appear and the five-second auto-hide is scheduled.
        showVisibilityViews(false);


        //注册广播接收者
        IntentFilter intentFilter = new IntentFilter();
        // Both actions are handled by broadcastReceiver, which ignores intents whose extra belongs
        // to another group.
        intentFilter.addAction("TYPE_MEETING_REJECT");
        intentFilter.addAction("ACTION_MEETING_CHANGED");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);

        // Tapping the video area toggles the controls: the voice button's visibility stands for
        // the whole set, so visible hides everything at once and hidden shows it again with a
        // fresh five-second timer.
        surfaceViewHolder.setOnClickListener(v -> showVisibilityViews(voice.getVisibility() == View.VISIBLE));

        // The clock and heartbeat start before the join result is known, so the time label counts
        // from the moment the screen opens.
        intiTimer();
        // The callback is kept in joinCallback so onNewIntent can join the new meeting with the
        // same success and error handling.
        agoraMeetingManager.joinRoom(null, joinCallback = new OnJoinChannelCallback() {
            // On a successful join the local camera preview starts and the member list is fetched
            // again; the list is refreshed only when the current page comes back with CODE_NORMAL.
            @Override
            public void onSuccess() {
                //显示本地预览视频
                AgoraInstance.rtcEngine().startPreview();

                agoraMeetingManager.getMeetingMembers(new OnRefreshMeetingMembersCallback() {
                    @Override
                    public void onRefreshFinish() {
                        MemberResult memberResult = agoraMeetingManager.getCurrentPageMembers();
                        Log.i(TAG, "onRefreshFinish " + memberResult.toString());
                        if (memberResult.code == MemberResult.CODE_NORMAL) {
                            adapter.updateListView(memberResult.data);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        showToast(message);
                    }
                });
            }

            // A failed join shows a non-cancelable dialog whose only button finishes the activity,
            // so the user cannot stay on a screen that is not in the room.
            @Override
            public void onError(String message) {
                new AlertDialog.Builder(mActivity)
                        .setTitle(message)
                        .setCancelable(false)
                        .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
            }
        });
    }

    /**
     * Assigned inside the joinRoom call in onCreate and reused unchanged by onNewIntent.
     */
    private OnJoinChannelCallback joinCallback;

    /**
     * Resets the elapsed seconds and sends one message of each kind immediately; each message
     * reschedules itself in handleMessage, so these two sends start the whole chain.
     */
    private void intiTimer() {
        //初始化计时
        meetingTime = 0;
        // Pending ticks are dropped first, so calling this again from onNewIntent does not start
        // a second chain that would advance the clock twice as fast or send two heartbeats.
        handler.removeMessages(WHAT_TIMER);
        handler.removeMessages(Billing_TIMER);
        // Sent without delay, so the label shows 00 time and the first heartbeat goes out as soon
        // as the main looper runs, not a second or a minute later.
        handler.sendEmptyMessage(WHAT_TIMER);
        handler.sendEmptyMessage(Billing_TIMER);
    }

    /**
     * Switches the already running screen to another meeting: the old room is released first, then
     * a fresh manager is built from the new extra and joined with the stored joinCallback.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Released before the field is overwritten; afterwards the old manager is no longer
        // reachable to release.
        agoraMeetingManager.releaseRoom();
        processor = (MeetingProcessor) intent.getSerializableExtra("processor");
        agoraMeetingManager = new AgoraMeetingManager(processor);
        agoraMeetingManager.setPageCount(9);
        initializeTheLargeScreen(agoraMeetingManager.getLocalMember());
        agoraMeetingManager.setEventCallback(this);

        showVideoViewOrAvatar(agoraMeetingManager.getLocalMember());

        speaker.setImageResource(R.mipmap.speaker_on);
        showVisibilityViews(false);

        intiTimer();
        // The view bindings from init are kept; only the meeting-specific state (large screen,
        // event callback, timers, room) is rebuilt.
        agoraMeetingManager.joinRoom(null, joinCallback);
    }

    /**
     * Binds all views, wires the paging gestures and list adapter, and loads the first page of
     * members; it must run after agoraMeetingManager is assigned.
     */
    private void init() {
        mainSurfaceView = findViewById(R.id.main_surface_view);
        avatarView = findViewById(R.id.avatar_view);
        waitingConstraintLayout = findViewById(R.id.waitingConstraintLayout);
        connectConstraintLayout = findViewById(R.id.connectConstraintLayout);
        m_constraintLayout = findViewById(R.id.m_constraintLayout);
        // The screen opens directly in the connected state: the waiting layout is hidden and the
        // connected layout shown.
        waitingConstraintLayout.setVisibility(View.GONE);
        connectConstraintLayout.setVisibility(View.VISIBLE);

        surfaceViewHolder = findViewById(R.id.surfaceViewHolder);
        // Video views are added to and removed from this holder at run time, so the tap-to-toggle
        // listener is attached to each SurfaceView or TextureView as it appears, since the child
        // rather than the holder receives the tap.
        surfaceViewHolder.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof SurfaceView || child instanceof TextureView) {
                    child.setOnClickListener(v -> showVisibilityViews(voice.getVisibility() == View.VISIBLE));
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // Clearing the listener when the child leaves means a removed video view no longer
                // keeps a lambda referring to this activity.
                if (child instanceof SurfaceView || child instanceof TextureView) {
                    child.setOnClickListener(null);
                }
            }
        });

        //分页操作代码
        easyPullLayoutJ = findViewById(R.id.easyPullLayoutJ);
        LeftReFreshView leftReFreshView = findViewById(R.id.leftReFreshView);
        LeftReFreshView rightReFreshView = findViewById(R.id.rightReFreshView);
        // The right-edge indicator is the left one mirrored with a negative x scale; its label is
        // mirrored back below so the text reads normally.
        rightReFreshView.setScaleX(-1);
        TextView rightReFreshViewTextView = rightReFreshView.findViewById(R.id.tv);
        rightReFreshViewTextView.setText("下一页");
        rightReFreshViewTextView.setScaleX(-1);
        // Horizontal pulls page through members: a full pull arms the indicators, release triggers
        // the page change, and the pull is stopped half a second later.
        easyPullLayoutJ.addOnPullListenerAdapter(new EasyPullLayoutJ.OnPullListenerAdapter() {

            @Override
            public void onPull(int direction, float progress, boolean enable) {
                super.onPull(direction, progress, enable);
                Log.i("fx_easyPullLayoutJ", "onPull: type--->" + direction + "fraction--->" + progress + "changed--->" + enable);
                // When the pull is not enabled nothing changes, so the indicators keep their last
                // state.
                if (!enable) {
                    return;
                }
                if (direction == EasyPullLayoutJ.TYPE_EDGE_LEFT || direction == EasyPullLayoutJ.TYPE_EDGE_RIGHT) {
                    // Progress reaches exactly 1f only at a full pull; anything less puts both
                    // indicators back to idle and restores the next-page label.
                    if (progress == 1f) {
                        leftReFreshView.ready();
                        rightReFreshView.ready();
                    } else {
                        rightReFreshView.idle();
                        rightReFreshViewTextView.setText("下一页");
                        leftReFreshView.idle();
                    }
                }
            }

            @Override
            public void onTriggered(int direction) {
                super.onTriggered(direction);
                // Pulling from the right edge asks for the next page, from the left edge for the
                // previous one; handlePage turns the result code into a list update, a toast or
                // nothing.
                if (direction == EasyPullLayoutJ.TYPE_EDGE_RIGHT) {
                    rightReFreshView.triggered();
                    handlePage(agoraMeetingManager.getNextPageMembers());
                }
                if (direction == EasyPullLayoutJ.TYPE_EDGE_LEFT) {
                    leftReFreshView.triggered();
                    handlePage(agoraMeetingManager.getPreviewPageMembers());
                }
                // The pull is stopped after 500 ms so the triggered indicator stays visible
                // briefly before the layout springs back.
                easyPullLayoutJ.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        easyPullLayoutJ.stop();
                    }
                }, 500L);

            }

            @Override
            public void onRollBack(int direction) {
                super.onRollBack(direction);
                Log.i("fx_easyPullLayoutJ", "onRollBack: rollBackType--->" + direction);

            }
        });

        time = findViewById(R.id.time);
        invited_users = findViewById(R.id.invited_users);
        joined_users = findViewById(R.id.joined_users);

        //设置图标大小
        Drawable drawable = invited_users.getCompoundDrawables()[0];
        // The left compound drawable of each counter is drawn at a fixed 36 by 36 pixels
        // regardless of its intrinsic size.
        drawable.setBounds(0, 0, 36, 36);
        invited_users.setCompoundDrawables(drawable, null, null, null);

        Drawable joinedDrawable = joined_users.getCompoundDrawables()[0];
        joinedDrawable.setBounds(0, 0, 36, 36);
        joined_users.setCompoundDrawables(joinedDrawable, null, null, null);

        //初始化全屏图标
        fullScreenCamera = findViewById(R.id.fullScreenCamera);
        fullScreenVoice = findViewById(R.id.fullScreenVoice);
        fullScreenLock = findViewById(R.id.fullScreenLock);
        fullScreenName = findViewById(R.id.fullScreenName);

        callList = findViewById(R.id.callList);
        voice = findViewById(R.id.voice);
        speaker = findViewById(R.id.speaker);
        camera = findViewById(R.id.camera);
        hangUp = findViewById(R.id.hangUp);

        hideBottomList = findViewById(R.id.hideBottomList);
        hideBottomListTextView = findViewById(R.id.hideBottomListTextView);
        closeRoom = findViewById(R.id.closeRoom);
        closeRoomTextView = findViewById(R.id.closeRoomTextView);

        phoneBoard = findViewById(R.id.phoneBoard);
        phoneBoardTextView = findViewById(R.id.phoneBoardTextView);
        phoneOffice = findViewById(R.id.phoneOffice);
        phoneOfficeTextView = findViewById(R.id.phoneOfficeTextView);
        voiceTextView = findViewById(R.id.voiceTextView);
        speakerTextView = findViewById(R.id.speakerTextView);
        cameraTextView = findViewById(R.id.cameraTextView);
        hangUpTextView = findViewById(R.id.hangUpTextView);

        camera = findViewById(R.id.camera);
        top_switch = findViewById(R.id.top_switch);

        forward_textView = findViewById(R.id.forward_textView);
        backward_textView = findViewById(R.id.backward_textView);
        switchTextView = findViewById(R.id.switchTextView);
        // Horizontal list of the current page; spacing and height are set later by
        // screenAdaptation.
        adapter = new AgoraGroupCallListAdapter(this);
        callList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        callList.setAdapter(adapter);

        updateListNumber();

        // Tapping a member posts it to the large screen; the large screen is then redrawn from
        // getMainMember, and the value returned by postAsMainMember goes back to the adapter.
        adapter.setOnListItemClick(new OnListItemClick() {
            @Override
            public AgoraMemeber onItemClick(AgoraMemeber agoraMemeber) {
                AgoraMemeber postAsMainMember = agoraMeetingManager.postAsMainMember(agoraMemeber);
                updateMainScreenInfo(agoraMeetingManager.getMainMember());
                showVideoViewOrAvatar(agoraMeetingManager.getMainMember());
                return postAsMainMember;
            }
        });

        // Only the meeting owner gets the close-room button; showVisibilityViews repeats this
        // check so a non-owner never has it made visible.
        if (agoraMeetingManager.isMeetingOwner()) {
            closeRoom.setVisibility(View.VISIBLE);
            closeRoomTextView.setVisibility(View.VISIBLE);
        } else {
            closeRoom.setVisibility(View.GONE);
            closeRoomTextView.setVisibility(View.GONE);
        }

        // The counts and first page are read synchronously here; the full member fetch happens
        // later in the join success callback.
        agoraMeetingManager.refreshMemberCount();
        MemberResult memberResult = agoraMeetingManager.getCurrentPageMembers();
        initializationList(memberResult.data);

        screenAdaptation();
    }

    private void updateListNumber() {

    }

    /**
     * Maps a paging result to the UI: CODE_NORMAL replaces the list, CODE_NO_CHANGE only logs, and
     * the two boundary codes show a no-previous-page or no-next-page toast; any other code is
     * ignored.
     */
    private void handlePage(MemberResult memberResult) {
        Log.i(TAG, "handlePage " + memberResult.toString());
        if (memberResult.code == MemberResult.CODE_NO_CHANGE) {
            Log.d(TAG, "handlePage CODE_NO_CHANGE");
        } else if (memberResult.code == MemberResult.CODE_NORMAL) {
            Log.i(TAG, "handlePage CODE_NORMAL");
            adapter.updateListView(memberResult.data);
        } else if (memberResult.code == MemberResult.CODE_CAN_NOT_PREVIEW) {
            Log.w(TAG, "handlePage CODE_CAN_NOT_PREVIEW");
            showToast("没有上一页");
        } else if (memberResult.code == MemberResult.CODE_CAN_NOT_NEXT) {
            Log.w(TAG, "handlePage CODE_CAN_NOT_NEXT");
            showToast("没有下一页");
        }
    }

    /**
     * Repositions the bottom buttons for portrait or landscape and sizes the member list from a
     * 640-unit design width scaled to the real screen width.
     */
    private void screenAdaptation() {
        int listHorizontalSpacing = 15;
        int listVerticalSpacing = 7;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int row;

        // Design spacings scale with width: on a 1080-pixel-wide screen horizontal is 15 / 640 ×
        // 1080 = 25.3125 and vertical is 7 / 640 × 1080 = 11.8125 pixels.
        float horizontalSpacing = listHorizontalSpacing / 640.0f * screenWidth;
        float verticalSpacing = listVerticalSpacing / 640.0f * screenWidth;
        // Portrait uses 5 list columns for the height formula and a single row of four buttons
        // above the mute/speaker/camera row; landscape uses 9 columns and one row shared with
        // hideBottomList.
        if (screenWidth < screenHeight) {
            row = 5;

            ConstraintLayout.LayoutParams pLayoutParams = (ConstraintLayout.LayoutParams) phoneBoard.getLayoutParams();
            pLayoutParams.startToEnd = ConstraintLayout.LayoutParams.UNSET;
            pLayoutParams.startToStart = connectConstraintLayout.getId();
            pLayoutParams.endToStart = phoneOffice.getId();
            pLayoutParams.bottomToTop = hangUpTextView.getId();
            // Half the icon width of inset at both ends keeps the row off the screen edges; the
            // landscape branch resets both margins to 0.
            pLayoutParams.setMarginStart(phoneBoard.getDrawable().getIntrinsicWidth() / 2);
            phoneBoard.setLayoutParams(pLayoutParams);

            ConstraintLayout.LayoutParams tPLayoutParams = (ConstraintLayout.LayoutParams) phoneBoardTextView.getLayoutParams();
            tPLayoutParams.bottomToTop = voice.getId();
            tPLayoutParams.bottomMargin = DensityUtil.dip2px(getBaseContext(), 10);
            tPLayoutParams.startToStart = phoneBoard.getId();
            tPLayoutParams.endToEnd = phoneBoard.getId();
            phoneBoardTextView.setLayoutParams(tPLayoutParams);

            ConstraintLayout.LayoutParams offLayoutParams = (ConstraintLayout.LayoutParams) phoneOffice.getLayoutParams();
            offLayoutParams.startToEnd = phoneBoard.getId();
            offLayoutParams.endToStart = hangUp.getId();
            offLayoutParams.bottomToTop = hangUpTextView.getId();
            phoneOffice.setLayoutParams(offLayoutParams);

            ConstraintLayout.LayoutParams tOffLayoutParams = (ConstraintLayout.LayoutParams) phoneOfficeTextView.getLayoutParams();
            tOffLayoutParams.bottomToTop = voice.getId();
            tOffLayoutParams.bottomMargin = DensityUtil.dip2px(getBaseContext(), 10);
            tOffLayoutParams.startToStart = phoneOffice.getId();
            tOffLayoutParams.endToEnd = phoneOffice.getId();
            phoneOfficeTextView.setLayoutParams(tOffLayoutParams);

            ConstraintLayout.LayoutParams hLayoutParams = (ConstraintLayout.LayoutParams) hangUp.getLayoutParams();
            hLayoutParams.startToEnd = phoneOffice.getId();
            hLayoutParams.endToStart = closeRoom.getId();
            hLayoutParams.bottomToTop = hangUpTextView.getId();
            hangUp.setLayoutParams(hLayoutParams);

            ConstraintLayout.LayoutParams tHLayoutParams = (ConstraintLayout.LayoutParams) hangUpTextView.getLayoutParams();
            tHLayoutParams.bottomToTop = voice.getId();
            tHLayoutParams.bottomMargin = DensityUtil.dip2px(getBaseContext(), 10);
            tHLayoutParams.startToStart = hangUp.getId();
            tHLayoutParams.endToEnd = hangUp.getId();
            hangUpTextView.setLayoutParams(tHLayoutParams);

            ConstraintLayout.LayoutParams cLayoutParams = (ConstraintLayout.LayoutParams) closeRoom.getLayoutParams();
            cLayoutParams.startToEnd = hangUp.getId();
            cLayoutParams.endToEnd = connectConstraintLayout.getId();
            cLayoutParams.bottomToTop = hangUpTextView.getId();
            cLayoutParams.setMarginEnd(phoneBoard.getDrawable().getIntrinsicWidth() / 2);
            closeRoom.setLayoutParams(cLayoutParams);

            ConstraintLayout.LayoutParams tCLayoutParams = (ConstraintLayout.LayoutParams) closeRoomTextView.getLayoutParams();
            tCLayoutParams.bottomToTop = voice.getId();
            tCLayoutParams.bottomMargin = DensityUtil.dip2px(getBaseContext(), 10);
            tCLayoutParams.startToStart = closeRoom.getId();
            tCLayoutParams.endToEnd = closeRoom.getId();
            closeRoomTextView.setLayoutParams(tCLayoutParams);

            ConstraintLayout.LayoutParams hideBottomListLayoutParams = (ConstraintLayout.LayoutParams) hideBottomList.getLayoutParams();
            hideBottomListLayoutParams.endToEnd = connectConstraintLayout.getId();
            hideBottomListLayoutParams.endToStart = ConstraintLayout.LayoutParams.UNSET;
            hideBottomList.setLayoutParams(hideBottomListLayoutParams);

        } else {
            row = 9;

            ConstraintLayout.LayoutParams pLayoutParams = (ConstraintLayout.LayoutParams) phoneBoard.getLayoutParams();
            // Each constraint set in one branch is cleared to UNSET in the other, because the same
            // LayoutParams objects are edited in place on every rotation and a leftover constraint
            // would conflict.
            pLayoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
            pLayoutParams.startToEnd = hideBottomList.getId();
            pLayoutParams.endToStart = phoneOffice.getId();
            pLayoutParams.bottomToTop = speakerTextView.getId();
            pLayoutParams.setMarginStart(0);
            phoneBoard.setLayoutParams(pLayoutParams);

            ConstraintLayout.LayoutParams tPLayoutParams = (ConstraintLayout.LayoutParams) phoneBoardTextView.getLayoutParams();
            // In landscape the labels align their bottoms with voiceTextView instead of sitting
            // above the voice button, so the four buttons line up with the lower row.
            tPLayoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
            tPLayoutParams.bottomToBottom = voiceTextView.getId();
            tPLayoutParams.bottomMargin = 0;
            tPLayoutParams.startToStart = phoneBoard.getId();
            tPLayoutParams.endToEnd = phoneBoard.getId();
            phoneBoardTextView.setLayoutParams(tPLayoutParams);

            ConstraintLayout.LayoutParams offLayoutParams = (ConstraintLayout.LayoutParams) phoneOffice.getLayoutParams();
            offLayoutParams.startToEnd = phoneBoard.getId();
            offLayoutParams.endToStart = hangUp.getId();
            offLayoutParams.bottomToTop = speakerTextView.getId();
            phoneOffice.setLayoutParams(offLayoutParams);

            ConstraintLayout.LayoutParams tOffLayoutParams = (ConstraintLayout.LayoutParams) phoneOfficeTextView.getLayoutParams();
            tOffLayoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
            tOffLayoutParams.bottomToBottom = voiceTextView.getId();
            tOffLayoutParams.bottomMargin = 0;
            tOffLayoutParams.startToStart = phoneOffice.getId();
            tOffLayoutParams.endToEnd = phoneOffice.getId();
            phoneOfficeTextView.setLayoutParams(tOffLayoutParams);

            ConstraintLayout.LayoutParams hLayoutParams = (ConstraintLayout.LayoutParams) hangUp.getLayoutParams();
            hLayoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
            hLayoutParams.startToEnd = phoneOffice.getId();
            hLayoutParams.endToStart = closeRoom.getId();
            hLayoutParams.bottomToTop = speakerTextView.getId();
            hangUp.setLayoutParams(hLayoutParams);

            ConstraintLayout.LayoutParams tHLayoutParams = (ConstraintLayout.LayoutParams) hangUpTextView.getLayoutParams();
            tHLayoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
            tHLayoutParams.bottomToBottom = voiceTextView.getId();
            tHLayoutParams.bottomMargin = 0;
            tHLayoutParams.startToStart = hangUp.getId();
            tHLayoutParams.endToEnd = hangUp.getId();
            hangUpTextView.setLayoutParams(tHLayoutParams);

            ConstraintLayout.LayoutParams cLayoutParams = (ConstraintLayout.LayoutParams) closeRoom.getLayoutParams();
            cLayoutParams.startToEnd = hangUp.getId();
            cLayoutParams.endToEnd = connectConstraintLayout.getId();
            cLayoutParams.bottomToTop = speakerTextView.getId();
            cLayoutParams.setMarginEnd(0);
            closeRoom.setLayoutParams(cLayoutParams);

            ConstraintLayout.LayoutParams tCLayoutParams = (ConstraintLayout.LayoutParams) closeRoomTextView.getLayoutParams();
            tCLayoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
            tCLayoutParams.bottomToBottom = voiceTextView.getId();
            tCLayoutParams.bottomMargin = 0;
            tCLayoutParams.startToStart = closeRoom.getId();
            tCLayoutParams.endToEnd = closeRoom.getId();
            closeRoomTextView.setLayoutParams(tCLayoutParams);

            ConstraintLayout.LayoutParams hideBottomListLayoutParams = (ConstraintLayout.LayoutParams) hideBottomList.getLayoutParams();
            hideBottomListLayoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
            hideBottomListLayoutParams.endToStart = phoneBoard.getId();
            hideBottomList.setLayoutParams(hideBottomListLayoutParams);
        }

        FrameLayout bottomHolder = findViewById(R.id.bottomHolder);
        // The holder padding matches the scaled spacings, and the list gap below uses the vertical
        // spacing, keeping the gaps used in the height formula.
        bottomHolder.setPadding((int) horizontalSpacing, (int) verticalSpacing, (int) horizontalSpacing, (int) verticalSpacing);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bottomHolder.getLayoutParams();
        // 610 is the 640 design width minus both horizontal paddings
        int tempWidth = (610 - (row - 1) * listVerticalSpacing);
        // Height is one item's width at a 16:9 ratio plus fixed 45, 51 and 15 and the two vertical
        // paddings; for a 1080-wide portrait screen: (610 − 4 × 7) / 5 = 116.4, / 640 × 1080 =
        // 196.425, × 9 / 16 = 110.49, + 111 + 23.625 = 245 pixels.
        int height = (int) (tempWidth / (float) row / 640 * screenWidth * 9f / 16f + 45f + 51f + 15f + 2 * verticalSpacing);
        layoutParams.height = height;
        bottomHolder.setLayoutParams(layoutParams);

        ConstraintLayout.LayoutParams tVoiceLayoutParams = (ConstraintLayout.LayoutParams) voiceTextView.getLayoutParams();
        // When the list holder is gone, this bottom margin still lifts the button labels by the
        // holder height plus 10 dp.
        tVoiceLayoutParams.goneBottomMargin = layoutParams.height + DensityUtil.dip2px(getBaseContext(), 10);
        voiceTextView.setLayoutParams(tVoiceLayoutParams);

        // Each call adds one spacer decoration, and this loop first drops the one added by a
        // previous call, so repeated rotations keep a single spacer instead of widening the gaps.
        for (int i = 0; i < callList.getItemDecorationCount(); i++) {
            callList.removeItemDecorationAt(i);
        }
        DividerItemDecoration decoration = new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL);
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.getPaint().setColor(Color.TRANSPARENT);
        // A transparent drawable whose width is the scaled vertical spacing acts as the gap
        // between list items; nothing visible is drawn.
        shapeDrawable.setIntrinsicWidth((int) verticalSpacing);
        decoration.setDrawable(shapeDrawable);
        callList.addItemDecoration(decoration);

        // With no view cache and the current children removed, every item is rebound against the
        // new sizes instead of reusing views laid out for the old orientation.
        callList.setItemViewCacheSize(0);
        callList.removeAllViews();
    }

    /**
     * A joined member reaches the list only if they fall in the current page; any code other than
     * CODE_NORMAL leaves the list as it is.
     */
    @Override
    public void onRemoteUserJoined(AgoraMemeber agoraMemeber) {
        Log.d(TAG, "onRemoteUserJoined");
        MemberResult memberResult = agoraMeetingManager.getCurrentPageMembers();
        Log.d(TAG, memberResult.toString());
        if (memberResult.code == MemberResult.CODE_NORMAL) {
            adapter.updateListView(memberResult.data);
        }
    }

    @Override
    public void onRefreshRemoteUserInfo(AgoraMemeber agoraMemeber) {
        Log.d(TAG, "onRefreshRemoteUserInfo");
        MemberResult memberResult = agoraMeetingManager.getCurrentPageMembers();
        Log.d(TAG, memberResult.toString());
        if (memberResult.code == MemberResult.CODE_NORMAL) {
            adapter.updateListView(memberResult.data);
        }
    }

    /**
     * If the departing member is on the large screen, the local member takes their place before
     * the list is refreshed.
     */
    @Override
    public void onRemoteUserLeave(AgoraMemeber agoraMemeber, int reason) {
        Log.d(TAG, "onRemoteUserLeave");
        // Members are matched by uid, so a member object that was rebuilt by the manager still
        // matches the one on the large screen.
        if (agoraMeetingManager.getMainMember().getUid() == agoraMemeber.getUid()) {
            // Both views are unbound before the switch so that the local member's video can be
            // bound freshly to the main surface by showVideoViewOrAvatar.
            agoraMeetingManager.getMainMember().unbindView();
            agoraMeetingManager.getLocalMember().unbindView();
            agoraMeetingManager.setMainMember(agoraMeetingManager.getLocalMember());
            updateMainScreenInfo(agoraMeetingManager.getMainMember());
            showVideoViewOrAvatar(agoraMeetingManager.getMainMember());
        } else {
            Log.w(TAG, "onRemoteUserLeave not same");
        }
        MemberResult memberResult = agoraMeetingManager.getCurrentPageMembers();
        Log.d(TAG, memberResult.toString());
        if (memberResult.code == MemberResult.CODE_NORMAL) {
            adapter.updateListView(memberResult.data);
        }
    }

    @Override
    public void onLocalUserLeave() {
        Log.d(TAG, "onLocalUserLeave");
    }

    @Override
    public void onRemoteAudioMute(AgoraMemeber agoraMemeber, boolean b) {
        Log.d(TAG, "onRemoteAudioMute " + b);
    }

    @Override
    public void onRemoteVideoMute(AgoraMemeber agoraMemeber, boolean b) {
        Log.d(TAG, "onRemoteVideoMute " + b);
    }

    @Override
    public void onRemoteUserVideoDecoded(AgoraMemeber agoraMemeber) {

    }

    /**
     * The trailing space after each count separates it from the drawable-sized label text.
     */
    @Override
    public void onRefreshMemberCount(int inviteCount, int realCount) {
        Log.d(TAG, "onRefreshMemberCount " + inviteCount + "/" + realCount);
        invited_users.setText(inviteCount + " ");
        joined_users.setText(realCount + " ");
    }

    /**
     * Tracks the current audio route; the speaker button requests the opposite of this value, and
     * only onAudioRouteChanged updates it.
     */
    boolean isEnableSpeaker = true;

    /**
     * Routes other than the two handled here leave both the flag and the icon unchanged.
     */
    @Override
    public void onAudioRouteChanged(int routing) {
        Log.d(TAG, "onAudioRouteChanged routing:" + routing);
        // 1: earpiece, 3: speakerphone
        if (routing == 1) {
            isEnableSpeaker = false;
            speaker.setImageResource(R.mipmap.speaker_off);
        } else if (routing == 3) {
            isEnableSpeaker = true;
            speaker.setImageResource(R.mipmap.speaker_on);
        }
    }

    /**
     * Handles every control button by view id; only forward and backward leave the auto-hide timer
     * alone, all others re-show the controls and restart it.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.forward && v.getId() != R.id.backward) {
            showVisibilityViews(false);
        }
        switch (v.getId()) {
            case R.id.closeRoom:
                // Closing the room finishes the activity on success, and on error too after a
                // toast, so the owner is never left on the screen.
                agoraMeetingManager.closeMeeting(new OnCloseMeetingCallback() {
                    @Override
                    public void onSuccess() {
                        finish();
                    }

                    @Override
                    public void onError(String message) {
                        showToast("退出会议失败，请稍候再退出!");
                        onSuccess();
                    }
                });
                break;
            // Toggles the member list holder and its icon; hiding it also removes the list's child
            // views.
            case R.id.hideBottomList:
                if (findViewById(R.id.bottomHolder) != null) {
                    if (findViewById(R.id.bottomHolder).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.bottomHolder).setVisibility(View.GONE);
                        hideBottomList.setImageResource(R.mipmap.hide_bottom_list_gone);
                        ArrayList<Integer> ids = new ArrayList<>();
                        ids.add(agoraMeetingManager.getMainMember().getUid());
                        callList.removeAllViews();
                    } else {
                        findViewById(R.id.bottomHolder).setVisibility(View.VISIBLE);
                        hideBottomList.setImageResource(R.mipmap.hide_bottom_list_visible);
                        ArrayList<Integer> ids = new ArrayList<>();
                        for (int i = 0; i < adapter.getDatas().size(); i++) {
                            ids.add(((AgoraMemeber) adapter.getDatas().get(i)).getUid());
                        }
                        ids.add(agoraMeetingManager.getMainMember().getUid());
                    }
                }
                break;
            // The cancel button and hang-up share leaveRoom, which finishes only after the manager
            // reports success or failure.
            case R.id.receive_imageView_cancel:
            case R.id.hangUp:
                leaveRoom();
                break;
            case R.id.top_switch:
                agoraMeetingManager.getLocalMember().switchCamera();
                break;
            case R.id.voice:
                // The mute state is read before the toggle, so the icon shows the new state: muted
                // becomes unmuted and shows voice_on; a false return from muteLocalAudio leaves
                // the icon alone.
                boolean isVoiceMute = agoraMeetingManager.getLocalMember().isAudioMute();
                if (agoraMeetingManager.getLocalMember().muteLocalAudio(!isVoiceMute)) {
                    voice.setImageResource(isVoiceMute ? R.mipmap.voice_on : R.mipmap.voice_off);
                }
                break;
            case R.id.speaker:
                // Only a request is sent here; the speaker icon changes when the engine reports
                // the new route in onAudioRouteChanged.
                agoraMeetingManager.getLocalMember().setEnableSpeakerphone(!isEnableSpeaker);
                break;
            case R.id.camera:
                // Same pattern as voice: the icon is updated from the pre-toggle state and only
                // when muteLocalVideo returns true.
                boolean isVideoMute = agoraMeetingManager.getLocalMember().isVideoMute();
                if (agoraMeetingManager.getLocalMember().muteLocalVideo(!isVideoMute)) {
                    camera.setImageResource(isVideoMute ? R.mipmap.camera_on : R.mipmap.camera_off);
                }
                break;
            case R.id.phoneBoard:
            // Both buttons only show a not-yet-available toast.
            case R.id.phoneOffice:
                showToast("开发中，敬请期待。");
                break;
            default:
                break;
        }
    }

    /**
     * A video-muted member shows their avatar, falling back to the default head image, and the
     * main surface is unbound; otherwise the avatar is hidden and the surface bound to the
     * member's uid.
     */
    private void showVideoViewOrAvatar(AgoraMemeber info) {
        if (info.isVideoMute()) {
            avatarView.setVisibility(View.VISIBLE);
            Glide.with(mActivity)
                    .load(info.getAvatar())
                    .error(R.mipmap.def_s_head)
                    .fitCenter()
                    .into(avatarView);
            mainSurfaceView.unbind();
        } else {
            avatarView.setVisibility(View.GONE);
            mainSurfaceView.bind(info.getUid(), info.isLocal(), true);
        }
    }

    /**
     * Fills the large-screen indicators from the member and listens for that member's later audio,
     * video and lock changes, so the indicators follow the member without further calls.
     */
    private void updateMainScreenInfo(AgoraMemeber info) {
        fullScreenVoice.setImageResource(info.isAudioMute() ? R.mipmap.voice_off : R.mipmap.voice_on);
        fullScreenCamera.setImageResource(info.isVideoMute() ? R.mipmap.camera_off : R.mipmap.camera_on);
        fullScreenLock.setVisibility(info.isLocked() ?  View.VISIBLE : View.GONE);
        fullScreenName.setText(info.getName());

        // The large-screen frame background depends on the member's isTv flag: green when set,
        // grey otherwise.
        m_constraintLayout.setBackgroundColor(info.isTv() ? Color.parseColor("#00cc00") : Color.parseColor("#7f7f7f"));

        // A video change also re-runs showVideoViewOrAvatar, switching between live video and
        // avatar as the member mutes or unmutes their camera.
        info.setOnPropertyChangedListener(new OnPropertyChangedListener() {
            @Override
            public void onAudioStateChanged(boolean isMute) {
                fullScreenVoice.setImageResource(isMute ? R.mipmap.voice_off : R.mipmap.voice_on);
            }

            @Override
            public void onVideoStateChanged(boolean isMute) {
                fullScreenCamera.setImageResource(isMute ? R.mipmap.camera_off : R.mipmap.camera_on);
                showVideoViewOrAvatar(info);
            }

            @Override
            public void onLockStateChanged(boolean isLock) {
                fullScreenLock.setVisibility(isLock ?  View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Runs on the main thread, which is what lets handleMessage and the posted runnables touch
     * views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_TIMER) {
                // Post-increment shows the current second and then advances, so the first tick
                // shows zero and the next shows one second.
                time.setText(TimeTools.secondToTime(meetingTime++));
                sendEmptyMessageDelayed(WHAT_TIMER, 1000L);
            } else if (msg.what == Billing_TIMER) {
                deductionHeartbeat();
                // Each message schedules the next, so removing pending messages of that code is
                // what stops the chain.
                sendEmptyMessageDelayed(Billing_TIMER, 60 * 1000L);
            }
        }
    };

    /**
     * Sends the heartbeat through the processor when one is set; the null guard covers a finished
     * onCreate that never assigned it.
     */
    private void deductionHeartbeat() {
        if (processor != null) {
            processor.sendMeetingHeartBeet(null);
        }
    }

    /**
     * Listens for meeting broadcasts for the current group only; the change action marks the named
     * member as offline in the manager.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "TYPE_MEETING_REJECT")) {
                getExtraInfoFromIntent(intent);
            } else if (TextUtils.equals(intent.getAction(), "ACTION_MEETING_CHANGED")) {
                MeetingExtraInfo meetingExtraInfo = getExtraInfoFromIntent(intent);
                if (meetingExtraInfo != null) {
                    // The id from the extra is handed to onUserOffline with reason 0, which can
                    // lead to the manager's onRemoteUserLeave callback updating this screen.
                    agoraMeetingManager.onUserOffline(meetingExtraInfo.id, 0);
                }
            }
        }

        // Returns the extra only when it is a MeetingExtraInfo whose groupId equals the current
        // processor's; a missing extra, another type or another group yields null.
        private MeetingExtraInfo getExtraInfoFromIntent(Intent intent) {
            Serializable serializableExtra = intent.getSerializableExtra("EXTRA_MEETING_EXTRA_INFO");
            if (serializableExtra instanceof MeetingExtraInfo
                    && TextUtils.equals(processor.getGroupId(), ((MeetingExtraInfo) serializableExtra).groupId)) {
                Log.d(TAG, "收到广播 解析：" + serializableExtra);
                return (MeetingExtraInfo) serializableExtra;
            } else {
                Log.w(TAG, "收到广播 没有解析到数据 " + serializableExtra);
                return null;
            }
        }
    };

    /**
     * Leaves only if the given id matches the current meeting's id, so a request for another
     * meeting does nothing.
     */
    public void leaveRoom(String meetingId) {
        if (TextUtils.equals(meetingId, processor.getMeetingId())) {
            leaveRoom();
        }
    }

    /**
     * Asks the manager to leave; success and failure both finish the screen, while error keeps it
     * open with a retry toast.
     */
    public void leaveRoom() {
        agoraMeetingManager.leaveRoom(new OnLeaveRoomCallback() {
            @Override
            public void onFailed(String message) {
                // A failure is treated as a completed leave, so the user still exits.
                onSuccess();
            }
            @Override
            public void onSuccess() {
                Log.i(TAG, "leaveRoom onSuccess");
                showToast("退出成功!");
                finish();
            }

            // Unlike onFailed, onError does not finish, so the user stays in the meeting and can
            // press hang-up again.
            @Override
            public void onError(String message) {
                Log.w(TAG, "leaveRoom 退出房间失败：" + message);
                showToast("退出会议失败，请稍候再退出!");
            }
        });
    }

    /**
     * Stops the camera preview, cancels the pending auto-leave, releases the room, unregisters the
     * receiver and stops both timer chains so nothing reschedules after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AgoraInstance.rtcEngine().stopPreview();
        handler.removeCallbacks(leaveRoom);
        if (agoraMeetingManager != null) {
            agoraMeetingManager.releaseRoom();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        handler.removeMessages(WHAT_TIMER);
        handler.removeMessages(Billing_TIMER);
    }

    /**
     * Leaving the screen in the background schedules an automatic leave one minute later; onResume
     * cancels it if the user comes back first.
     */
    @Override
    protected void onStop() {
        super.onStop();
        handler.postDelayed(leaveRoom, 60 * 1000L);
    }

    /**
     * Runnable form of leaveRoom so the handler can post it with a delay and cancel it by
     * reference.
     */
    Runnable leaveRoom = new Runnable() {
        @Override
        public void run() {
            leaveRoom();
        }
    };

    /**
     * Returning within the minute cancels the pending auto-leave from onStop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        handler.removeCallbacks(leaveRoom);
    }

    /**
     * Re-runs the layout adjustments for the new orientation and screen size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("fx_onConfiguration", newConfig.toString());
        screenAdaptation();
    }

    /**
     * Passing true hides all control buttons at once; false shows them and schedules runnable to
     * hide them again in five seconds.
     */
    public void showVisibilityViews(boolean closeNow) {
        if (connectConstraintLayout == null) {
            return;
        }
        // Any pending hide is cancelled first, so repeated calls leave at most one hide scheduled
        // and each show restarts the full five seconds.
        handler.removeCallbacks(runnable);
        if (closeNow) {
            voice.setVisibility(View.GONE);
            speaker.setVisibility(View.GONE);
            camera.setVisibility(View.GONE);
            voiceTextView.setVisibility(View.GONE);
            speakerTextView.setVisibility(View.GONE);
            cameraTextView.setVisibility(View.GONE);
            hideBottomList.setVisibility(View.GONE);
            hideBottomListTextView.setVisibility(View.GONE);
            closeRoom.setVisibility(View.GONE);
            closeRoomTextView.setVisibility(View.GONE);
            phoneBoard.setVisibility(View.GONE);
            phoneBoardTextView.setVisibility(View.GONE);
            phoneOffice.setVisibility(View.GONE);
            phoneOfficeTextView.setVisibility(View.GONE);
            hangUp.setVisibility(View.GONE);
            hangUpTextView.setVisibility(View.GONE);
            switchTextView.setVisibility(View.GONE);
            top_switch.setVisibility(View.GONE);
        } else {
            voice.setVisibility(View.VISIBLE);
            speaker.setVisibility(View.VISIBLE);
            camera.setVisibility(View.VISIBLE);
            voiceTextView.setVisibility(View.VISIBLE);
            speakerTextView.setVisibility(View.VISIBLE);
            cameraTextView.setVisibility(View.VISIBLE);
            hideBottomList.setVisibility(View.VISIBLE);
            hideBottomListTextView.setVisibility(View.VISIBLE);
            // The close-room button is shown only to the owner; for others it keeps its current
            // visibility.
            if (agoraMeetingManager.isMeetingOwner()) {
                closeRoom.setVisibility(View.VISIBLE);
                closeRoomTextView.setVisibility(View.VISIBLE);
            }
            phoneBoard.setVisibility(View.VISIBLE);
            phoneBoardTextView.setVisibility(View.VISIBLE);
            phoneOffice.setVisibility(View.VISIBLE);
            phoneOfficeTextView.setVisibility(View.VISIBLE);
            hangUp.setVisibility(View.VISIBLE);
            hangUpTextView.setVisibility(View.VISIBLE);
            switchTextView.setVisibility(View.VISIBLE);
            top_switch.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 5 * 1000L);
        }
    }

    /**
     * Delayed hide for the controls; it checks connectConstraintLayout like showVisibilityViews
     * before touching the views.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (connectConstraintLayout == null) {
                return;
            }
            voice.setVisibility(View.GONE);
            speaker.setVisibility(View.GONE);
            camera.setVisibility(View.GONE);
            voiceTextView.setVisibility(View.GONE);
            speakerTextView.setVisibility(View.GONE);
            cameraTextView.setVisibility(View.GONE);
            hideBottomList.setVisibility(View.GONE);
            hideBottomListTextView.setVisibility(View.GONE);
            closeRoom.setVisibility(View.GONE);
            closeRoomTextView.setVisibility(View.GONE);
            phoneBoard.setVisibility(View.GONE);
            phoneBoardTextView.setVisibility(View.GONE);
            phoneOffice.setVisibility(View.GONE);
            phoneOfficeTextView.setVisibility(View.GONE);
            hangUp.setVisibility(View.GONE);
            hangUpTextView.setVisibility(View.GONE);
            switchTextView.setVisibility(View.GONE);
            top_switch.setVisibility(View.GONE);
        }
    };

    /**
     * Volume keys change the voice-call stream by one step and show the system slider; other keys
     * fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        Log.i("fx_onKeyDown", "onKeyDown-->" + event.getKeyCode() + "max-->" + streamMaxVolume + "current-->" + streamVolume);
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            // Clamped to the stream maximum: with a maximum of 5 and current 5 the result is
            // min(5, 6) = 5, so pressing again at the top changes nothing.
            int newVolume = Math.min(streamMaxVolume, streamVolume + 1);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, newVolume, AudioManager.FLAG_SHOW_UI);
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            int newVolume = Math.max(0, streamVolume - 1);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, newVolume, AudioManager.FLAG_SHOW_UI);
            return true;

        }
        // Returning true above consumes the volume keys, so only other keys reach the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }
}
