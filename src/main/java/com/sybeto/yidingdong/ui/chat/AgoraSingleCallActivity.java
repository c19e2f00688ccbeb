/*
 * Runs the screen for a one-to-one video call, for either the caller or the callee. onCreate reads
 * a serialized processor from the intent, wraps it in a SingleCallManager that reports events back
 * to this activity, and shows the waiting layout. Callbacks for timeouts, remote join and leave,
 * audio route and ringing move the screen through State values with setState, which hands each
 * value to updateUI. After connection the remote video fills the main view and the local video
 * sits in a small corner view; tapping the small view swaps them, and the call controls hide
 * themselves after 5 s. Both finish() and onDestroy lead into doDestroy, which runs once and
 * cancels pending runnables, stops the preview and releases the manager.
 */
package com.sybeto.yidingdong.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sybeto.common.utils.DensityUtil;
import com.sybeto.rclib.agora.single.CallerProcessor;
import com.sybeto.rclib.agora.single.SingleCallProcessor;
import com.sybeto.rclib.listener.OnSingleCallOptListener;
import com.sybeto.yidingdong.R;
import com.galtedex.libs.agora.model.DefaultOnPropertyChangedListener;
import com.sybeto.yidingdong.util.SoundPoolTools;
import com.sybeto.yidingdong.view.SingleCallView;
import com.yl.filemodule.utils.TimeTools;
import com.galtedex.libs.agora.AgoraInstance;
import com.galtedex.libs.agora.SingleCallManager;
import com.galtedex.libs.agora.listener.OnJoinChannelCallback;
import com.galtedex.libs.agora.model.AgoraMemeber;

import java.io.Serializable;

/**
 * One onClick serves every button and the small video view, and chooses the action by view id.
 */
public class AgoraSingleCallActivity extends RTCActivity implements View.OnClickListener {

    /**
     * Intent key under which newInstance stores the processor and onCreate reads it back.
     */
    private static final String EXTRA_PROCESSOR = "EXTRA_PROCESSOR";
    /**
     * Only some values change the UI: updateUI has no case for PREPARE or REJECT, so setting them
     * only records the state. CANCEL and FINISH both close the screen.
     */
    enum State {
        PREPARE,
        WAIT,
        REMOTE_BUSY_LINE, // 对方忙线
        OTHER_ERROR,
        REJECT,
        REMOTE_REJECT, // 对方拒绝
        TIMEOUT_30S, // 等待30秒
        TIMEOUT, // 拨打60秒超时
        CANCEL, // 结束
        CONNECT, // 已接通
        FINISH,
    }

    /**
     * Starts as WAIT, so the setState(state) call at the end of initUI lays out the waiting screen
     * for the current role.
     */
    State state = State.WAIT;

    private SingleCallView mainSingleCallView; // 主页面的surfaceView,全屏的
    private SingleCallView smallSingleCallView; // 小窗口

    /**
     * Only its width and height are used; resetSmallWindow overwrites both in pixels from dp
     * values before copying them to the small view.
     */
    FrameLayout.LayoutParams smallWindow = new FrameLayout.LayoutParams(230, 409);

    /**
     * Created on the main looper in onCreate before any intent check, so doDestroy can remove
     * callbacks even when onCreate finishes early.
     */
    Handler handler;
    /**
     * Auto-hide task for the in-call controls. showVisibilityViews(false) posts it 5 s ahead,
     * every showVisibilityViews call removes it first, and doDestroy removes it too.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // voice is still null when initUI never ran, for example after onCreate finished for a
            // missing processor.
            if (voice == null) {
                return;
            }
            voice.setVisibility(View.GONE);
            speaker.setVisibility(View.GONE);
            camera.setVisibility(View.GONE);
            voiceTextView.setVisibility(View.GONE);
            speakerTextView.setVisibility(View.GONE);
            cameraTextView.setVisibility(View.GONE);
            time.setVisibility(View.GONE);
            invite_imageView_cancel.setVisibility(View.GONE);
            receive_imageView_answer.setVisibility(View.GONE);
            hangUp.setVisibility(View.GONE);
            hangUpTextView.setVisibility(View.GONE);
            switchTextView.setVisibility(View.GONE);
            top_switch.setVisibility(View.GONE);
        }
    };

    private ImageView head;
    private TextView tv_name;
    private TextView tv_status;
    private TextView tip;
    private ImageView invite_imageView_cancel;
    private TextView invite_cancel;
    private ImageView receive_imageView_cancel;
    private TextView receive_cancel;
    private ImageView receive_imageView_answer;
    private TextView receive_answer;
    private TextView time;
    ImageView voice;
    ImageView speaker;
    ImageView hangUp;
    ImageView camera;
    ImageView top_switch;

    TextView voiceTextView;
    TextView speakerTextView;
    TextView hangUpTextView;
    TextView cameraTextView;
    TextView switchTextView;

    FrameLayout root;

    /**
     * True while the remote member is in the main view and the local member is in the small view;
     * changeWindow flips it.
     */
    private boolean isWindowNormal = true;

    /**
     * Cancels the unanswered invite 5 s after the 60 s timeout. It is removed when the callee
     * joins in that time and when the screen is destroyed.
     */
    private final Runnable inviteCancel = this::executeInviteCancel;

    /**
     * The processor travels as a Serializable extra, because onCreate reads it back with
     * getSerializableExtra.
     */
    public static void newInstance(Context context, SingleCallProcessor singleCallProcessor) {
        Intent intent = new Intent(context, AgoraSingleCallActivity.class);
        intent.putExtra(EXTRA_PROCESSOR, singleCallProcessor);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//将该Activity全屏
        setContentView(R.layout.activity_agora_single_call);
        handler = new Handler(getMainLooper());

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        Serializable processor = intent.getSerializableExtra(EXTRA_PROCESSOR);
        // instanceof is false for a missing extra (null), so that case falls through to finish().
        if (processor instanceof SingleCallProcessor) {
            callManager = new SingleCallManager((SingleCallProcessor) processor);
            callManager.setEventCallback(this);
            // Only the caller joins the channel at once. The callee joins in executeAnswer after
            // agreeInvite succeeds. This join's callbacks do nothing.
            if (processor instanceof CallerProcessor) {
                callManager.joinRoom(null, new OnJoinChannelCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(String reason) {
                    }
                });
            }
            // initUI reads the remote member from callManager, so it has to run after the manager
            // is built.
            initUI();
            callManager.running();
            AgoraMemeber localAgoraMember = callManager.getLocalAgoraMember();
            // Before connection the main view shows the local camera preview; onRemoteUserJoined
            // rebinds both views later.
            mainSingleCallView.bind(localAgoraMember.getUid(), localAgoraMember.isLocal(), true);
            AgoraInstance.rtcEngine().startPreview();
        } else {
            finish();
        }
    }

    /**
     * The state is stored before updateUI runs, and showVisibilityViews only acts once state is
     * CONNECT.
     */
    public void setState(State state) {
        this.state = state;
        updateUI(state);
        Log.i("fx_setState", "state--->" + state.name());
    }

    /**
     * The null check covers calls that arrive before initUI. Each call posts its own 3 s hide, and
     * earlier posted hides are not removed.
     */
    public void setTipText(String content) {
        if (tip != null) {
            tip.setVisibility(View.VISIBLE);
            tip.setText(content);
            tip.postDelayed(() -> {
                tip.setVisibility(View.GONE);
            }, 3000);
        }
    }

    /**
     * Error and timeout states only show a tip. WAIT picks the buttons for the role, CANCEL and
     * FINISH close with RESULT_OK, and CONNECT switches to the in-call layout with controls
     * visible and the caller's header hidden.
     */
    private void updateUI(State state) {
        switch (state) {
            case REMOTE_REJECT:
                setTipText("对方挂断了视频通话");
                break;
            case REMOTE_BUSY_LINE:
                setTipText("对方通话中，请稍后再试");
                break;
            case OTHER_ERROR:
                setTipText("视频通话失败，请稍后重试");
                break;
            case TIMEOUT_30S:
                setTipText("对方移动设备可能不在身旁，请耐心等候");
                break;
            case TIMEOUT:
                setTipText("对方长时间未应答，请稍后再试");
                break;
            case WAIT:
                // The caller keeps only the invite-cancel button. The callee keeps the refuse and
                // answer buttons and loses invite-cancel.
                tv_status.setText(callManager.isCaller() ? "正在等待对方接受邀请" : "邀请你进行视频通话");
                if (callManager.isCaller()) {
                    receive_imageView_cancel.setVisibility(View.GONE);
                    receive_cancel.setVisibility(View.GONE);
                    receive_imageView_answer.setVisibility(View.GONE);
                    receive_answer.setVisibility(View.GONE);
                } else {
                    invite_imageView_cancel.setVisibility(View.GONE);
                    invite_cancel.setVisibility(View.GONE);
                }
                // The small window stays hidden until CONNECT, so changeWindow cannot be reached
                // by a tap before then.
                smallSingleCallView.setVisibility(View.GONE);
                break;
            case CANCEL:
            case FINISH:
                setResult(RESULT_OK);
                finish();
                break;
            case CONNECT:
                setTipText("已接通");
                smallSingleCallView.setVisibility(View.VISIBLE);
                voice.setVisibility(View.VISIBLE);
                speaker.setVisibility(View.VISIBLE);
                camera.setVisibility(View.VISIBLE);
                voiceTextView.setVisibility(View.VISIBLE);
                speakerTextView.setVisibility(View.VISIBLE);
                cameraTextView.setVisibility(View.VISIBLE);
                top_switch.setVisibility(View.VISIBLE);
                hangUp.setVisibility(View.VISIBLE);
                hangUpTextView.setVisibility(View.VISIBLE);
                switchTextView.setVisibility(View.VISIBLE);
                time.setVisibility(View.VISIBLE);
                head.setVisibility(View.GONE);
                tv_name.setVisibility(View.GONE);
                tv_status.setVisibility(View.GONE);
                receive_imageView_cancel.setVisibility(View.GONE);
                receive_cancel.setVisibility(View.GONE);
                receive_imageView_answer.setVisibility(View.VISIBLE);
                receive_answer.setVisibility(View.GONE);
                receive_imageView_answer.setVisibility(View.GONE);
                invite_imageView_cancel.setVisibility(View.GONE);
                invite_cancel.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Every view must be looked up here before setState(state) runs, because updateUI and
     * showVisibilityViews touch them without null checks apart from voice.
     */
    private void initUI() {
        mainSingleCallView = findViewById(R.id.main_call_view);
        // The small view is put on top and the main one is not, so the small surface draws over
        // the full-screen one.
        mainSingleCallView.setZOrderOnTop(false);
        mainSingleCallView.setOnClickListener(v -> {
            // The tap toggles the controls: if they are visible they are hidden, and otherwise
            // they are shown and the 5 s auto-hide starts again.
            showVisibilityViews(voice.getVisibility() == View.VISIBLE);
        });
        smallSingleCallView = findViewById(R.id.small_call_view);
        smallSingleCallView.setOnClickListener(this);
        smallSingleCallView.setZOrderOnTop(true);
        head = findViewById(R.id.head);
        tv_name = findViewById(R.id.tv_name);
        // A TV remote gets a landscape avatar of 390 x 220 raw pixels instead of the layout's
        // size.
        if (callManager.getRemoteAgoraMember().isTv()) {
            ViewGroup.LayoutParams layoutParams = head.getLayoutParams();
            layoutParams.height = 220;
            layoutParams.width = 390;
            head.setLayoutParams(layoutParams);
        }
        Glide.with(this)
                .load(callManager.getRemoteAgoraMember().getAvatar())
                .into(head);
        tv_name.setText(callManager.getRemoteAgoraMember().getName());
        tv_status = findViewById(R.id.tv_status);
        tip = findViewById(R.id.tip);
        invite_imageView_cancel = findViewById(R.id.invite_imageView_cancel);
        invite_cancel = findViewById(R.id.invite_cancel);
        receive_imageView_cancel = findViewById(R.id.receive_imageView_cancel);
        receive_cancel = findViewById(R.id.receive_cancel);
        receive_imageView_answer = findViewById(R.id.receive_imageView_answer);
        receive_answer = findViewById(R.id.receive_answer);
        invite_imageView_cancel.setOnClickListener(this);
        receive_imageView_cancel.setOnClickListener(this);
        receive_imageView_answer.setOnClickListener(this);
        time = findViewById(R.id.time);
        voice = findViewById(R.id.voice);
        speaker = findViewById(R.id.speaker);
        camera = findViewById(R.id.camera);

        voiceTextView = findViewById(R.id.voiceTextView);
        speakerTextView = findViewById(R.id.speakerTextView);
        cameraTextView = findViewById(R.id.cameraTextView);

        hangUp = findViewById(R.id.hangUp);
        hangUpTextView = findViewById(R.id.hangUpTextView);
        switchTextView = findViewById(R.id.switchTextView);
        top_switch = findViewById(R.id.top_switch);

        // All in-call controls start hidden; CONNECT or showVisibilityViews(false) reveals them.
        hangUp.setVisibility(View.GONE);
        top_switch.setVisibility(View.GONE);

        voice.setVisibility(View.GONE);
        speaker.setVisibility(View.GONE);
        camera.setVisibility(View.GONE);
        time.setVisibility(View.GONE);
        voiceTextView.setVisibility(View.GONE);
        speakerTextView.setVisibility(View.GONE);
        cameraTextView.setVisibility(View.GONE);
        hangUpTextView.setVisibility(View.GONE);
        switchTextView.setVisibility(View.GONE);

        voice.setOnClickListener(this);
        camera.setOnClickListener(this);
        speaker.setOnClickListener(this);
        hangUp.setOnClickListener(this);
        top_switch.setOnClickListener(this);

        // Applies the starting WAIT state now that every view used by updateUI exists.
        setState(state);

        // Icons start in the "on" form, to match an unmuted microphone, camera and enabled
        // speaker.
        voice.setImageResource(R.mipmap.voice_on);
        speaker.setImageResource(R.mipmap.speaker_on);
        camera.setImageResource(R.mipmap.camera_on);
    }

    /**
     * Mirrors the audio route reported to onAudioRouteChanged. The speaker button asks for the
     * opposite route, and the flag and icon change only when that callback arrives.
     */
    boolean isEnableSpeaker = true;

    @Override
    public void onClick(View v) {
        // Each click, including the hidden-state buttons, first shows the controls and restarts
        // the 5 s hide timer; before CONNECT this does nothing.
        showVisibilityViews(false);
        switch (v.getId()) {
            case R.id.camera:
                // The icon changes only if muteLocalVideo reports success. Example: last = true
                // (muted), so it asks to unmute and shows camera_on.
                boolean last = callManager.getLocalAgoraMember().isVideoMute();
                if (callManager.getLocalAgoraMember().muteLocalVideo(!last)) {
                    camera.setImageResource(last ? R.mipmap.camera_on : R.mipmap.camera_off);
                }
                break;
            case R.id.speaker:
                callManager.getLocalAgoraMember().setEnableSpeakerphone(!isEnableSpeaker);
                break;
            case R.id.voice:
                // Same pattern as the camera: lastMute = false asks muteLocalAudio(true) and, on
                // success, shows voice_off.
                boolean lastMute = callManager.getLocalAgoraMember().isAudioMute();
                if (callManager.getLocalAgoraMember().muteLocalAudio(!lastMute)) {
                    voice.setImageResource(lastMute ? R.mipmap.voice_on : R.mipmap.voice_off);
                }
                break;
            case R.id.small_call_view:
                changeWindow();
                break;
            case R.id.top_switch:
                callManager.getLocalAgoraMember().switchCamera();
                break;
            case R.id.hangUp:
                executeEndCall();
                break;
            case R.id.invite_imageView_cancel:
                executeInviteCancel();
                break;
            case R.id.receive_imageView_cancel:
                executeRefuse();
                break;
            case R.id.receive_imageView_answer:
                executeAnswer();
                break;
        }
    }

    /**
     * Closes the screen only on success; on error a toast is shown and the screen stays open.
     */
    private void executeEndCall() {
        callManager.endCall(new OnSingleCallOptListener() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(AgoraSingleCallActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Agreeing to the invite comes before joining the channel. A failed join closes the screen; a
     * failed agree only shows a toast.
     */
    private void executeAnswer() {
        callManager.agreeInvite(new OnSingleCallOptListener() {
            @Override
            public void onSuccess() {
                callManager.joinRoom(null, new OnJoinChannelCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(String reason) {
                        finish();
                    }
                });
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(AgoraSingleCallActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Used by the callee's refuse button; closes the screen once the refusal succeeds.
     */
    private void executeRefuse() {
        callManager.refuseInvite(new OnSingleCallOptListener() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(AgoraSingleCallActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shares endCall with hang-up. It runs from the caller's cancel button and from the
     * inviteCancel timer 5 s after the 60 s timeout.
     */
    private void executeInviteCancel() {
        callManager.endCall(new OnSingleCallOptListener() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(AgoraSingleCallActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    protected void onCalleeAnswer() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        doDestroy();
    }

    /**
     * Releases at once rather than waiting for onDestroy; the hasExecuteDestroy guard makes the
     * later onDestroy call a no-op.
     */
    @Override
    public void finish() {
        super.finish();
        doDestroy();
    }

    /**
     * Set on the first doDestroy so the release steps run only once across finish() and onDestroy.
     */
    private boolean hasExecuteDestroy = false;

    private void doDestroy() {
        if (hasExecuteDestroy) {
            return;
        }
        hasExecuteDestroy = true;
        // Both pending runnables are removed so neither touches views or the released manager
        // after teardown.
        handler.removeCallbacks(runnable);
        handler.removeCallbacks(inviteCancel);
        AgoraInstance.rtcEngine().stopPreview();
        // callManager stays null when the activity was started without a valid processor
        if (callManager != null) {
            callManager.release();
        }
    }

    /**
     * At 30 s the caller only gets a patience tip; the invite stays open.
     */
    @Override
    protected void onCallTimeOut30() {
        setState(State.TIMEOUT_30S);
    }

    /**
     * The hangUp null check means the timer is only set when initUI has run. Example: tip at 60 s,
     * then inviteCancel ends the invite at 65 s unless the callee joins first.
     */
    @Override
    protected void onCallTimeOut60() {
        setState(State.TIMEOUT);
        if (hangUp != null) {
            handler.postDelayed(inviteCancel, 5 * 1000);
        }
    }

    /**
     * The parameter is elapsed seconds; this.time is the TextView, and it stays null until initUI
     * runs.
     */
    @Override
    public void onElapsedTime(int time) {
        if (this.time != null) {
            this.time.setText(TimeTools.secondToTime(time));
        }
    }

    /**
     * The screen closes in every remote end path: cancel, refuse, exit and leave.
     */
    @Override
    protected void onCallerCancel() {
        finish();
    }

    @Override
    protected void onCalleeRefuse() {
        finish();
    }

    @Override
    protected void onCallExit() {
        finish();
    }

    /**
     * Ties one view to one member. The listener keeps the view in step with later video mute
     * changes, and the block below applies the current state at once: muted shows the avatar and
     * unbinds the video, unmuted binds the member's uid.
     */
    private void refreshSingleView(AgoraMemeber remoteAgMember, SingleCallView singleCallView) {
        remoteAgMember.setOnPropertyChangedListener(new DefaultOnPropertyChangedListener() {
            @Override
            public void onVideoStateChanged(boolean videoMuted) {
                Log.d(TAG, "onVideoStateChanged() called with: mute = [" + videoMuted + "]" + remoteAgMember.getAvatar());
                if (videoMuted) {
                    singleCallView.showAvatar(true);
                    singleCallView.setImageUrl(remoteAgMember.getAvatar());
                    singleCallView.unbind();
                } else {
                    singleCallView.showAvatar(false);
                    singleCallView.bind(remoteAgMember.getUid(), remoteAgMember.isLocal(), true);
                }
            }
        });
        if (remoteAgMember.isVideoMute()) {
            singleCallView.showAvatar(true);
            singleCallView.setImageUrl(remoteAgMember.getAvatar());
            singleCallView.unbind();
        } else {
            singleCallView.showAvatar(false);
            singleCallView.bind(remoteAgMember.getUid(), remoteAgMember.isLocal(), true);
        }
    }

    /**
     * The first member goes full screen and the second goes in the small view; each member's
     * listener is replaced so it drives its new view.
     */
    private void refreshSingleView(AgoraMemeber mainAgMember, AgoraMemeber smallAgMember) {
        refreshSingleView(mainAgMember, mainSingleCallView);
        refreshSingleView(smallAgMember, smallSingleCallView);
    }

    /**
     * Only reachable from the small view, which is visible only after CONNECT.
     */
    private void changeWindow() {
        // isWindowNormal still holds the arrangement on screen (remote full screen, local small),
        // so the members trade places.
        AgoraMemeber mainAgMember = isWindowNormal ? callManager.getLocalAgoraMember() : callManager.getRemoteAgoraMember();
        AgoraMemeber smallAgMember = isWindowNormal ? callManager.getRemoteAgoraMember() : callManager.getLocalAgoraMember();
        // Both views are unbound before rebinding so neither keeps the other member's stream.
        mainSingleCallView.unbind();
        smallSingleCallView.unbind();
        refreshSingleView(mainAgMember, smallAgMember);
        // Flipped after rebinding and before resetSmallWindow, which picks the small member's size
        // from the new arrangement.
        isWindowNormal = !isWindowNormal;
        resetSmallWindow();
    }

    /**
     * Removing inviteCancel first stops a pending 65 s cancel from ending a call that has just
     * connected. Remote goes full screen and local goes small.
     */
    @Override
    public void onRemoteUserJoined(AgoraMemeber agMber) {
        handler.removeCallbacks(inviteCancel);
        refreshSingleView(callManager.getRemoteAgoraMember(), callManager.getLocalAgoraMember());
        setState(State.CONNECT);
        resetSmallWindow();
        // Runs after CONNECT is set, so the controls appear and the 5 s auto-hide starts.
        showVisibilityViews(false);
    }

    /**
     * A TV member in the small view gets a 160 x 90 dp landscape box and others get 90 x 160 dp
     * portrait, pinned top-right with 10 dp margins.
     */
    private void resetSmallWindow() {
        AgoraMemeber smallAgMember = isWindowNormal ? callManager.getLocalAgoraMember() : callManager.getRemoteAgoraMember();
        if (smallAgMember.isTv()) {
            smallWindow.width = DensityUtil.dip2px(this, 160);
            smallWindow.height = DensityUtil.dip2px(this, 90);
        } else {
            smallWindow.width = DensityUtil.dip2px(this, 90);
            smallWindow.height = DensityUtil.dip2px(this, 160);
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) smallSingleCallView.getLayoutParams();
        layoutParams.width = smallWindow.width;
        layoutParams.height = smallWindow.height;
        layoutParams.gravity = Gravity.END;
        layoutParams.setMargins(0, DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 10), 0);
        smallSingleCallView.setLayoutParams(layoutParams);
    }

    /**
     * Any remote leave, whatever the reason code, closes the screen.
     */
    @Override
    public void onRemoteUserLeave(AgoraMemeber agMber, int reason) {
        finish();
    }

    /**
     * Only routes 1 and 3 change the flag and icon; every other value leaves both as they were.
     */
    @Override
    public void onAudioRouteChanged(int routing) {
        switch (routing) {
            case 1: { // 切换听筒输出
                isEnableSpeaker = false;
                speaker.setImageResource(R.mipmap.speaker_off);
                break;
            }
            case 3: { // 切换扬声器输出
                isEnableSpeaker = true;
                speaker.setImageResource(R.mipmap.speaker_on);
                break;
            }
        }
    }

    /**
     * The ring sound pool is created on start and released on stop, as the manager signals.
     */
    @Override
    public void onCallRingStart() {
        SoundPoolTools.createSoundPoolIfNeeded(this, "ring.mp3");
    }

    @Override
    public void onCallRingStop() {
        SoundPoolTools.releaseSoundPool();
    }

    /**
     * hide true hides the controls at once. hide false shows them and posts the auto-hide 5 s
     * ahead. Removing the runnable first leaves at most one pending hide. Calls before initUI or
     * outside CONNECT are ignored.
     */
    public void showVisibilityViews(boolean hide) {
        if (voice == null || state != State.CONNECT)
            return;
        handler.removeCallbacks(runnable);
        if (hide) {
            voice.setVisibility(View.GONE);
            speaker.setVisibility(View.GONE);
            camera.setVisibility(View.GONE);
            voiceTextView.setVisibility(View.GONE);
            speakerTextView.setVisibility(View.GONE);
            cameraTextView.setVisibility(View.GONE);
            time.setVisibility(View.GONE);
            // The hide branch also hides the invite and answer buttons, and the show branch never
            // makes them visible again.
            invite_imageView_cancel.setVisibility(View.GONE);
            receive_imageView_answer.setVisibility(View.GONE);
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
            time.setVisibility(View.VISIBLE);
            hangUp.setVisibility(View.VISIBLE);
            hangUpTextView.setVisibility(View.VISIBLE);
            switchTextView.setVisibility(View.VISIBLE);
            top_switch.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable,  5 * 1000);
        }
    }

}
