/*
 * Drives one-to-one video calls between two users, with the call screen on the app and the other
 * user acting only through RCHttpUtils with its token. In some tests the app dials from the chat
 * through dial. In others the other user's request rings the app, and the screen is picked up with
 * started. Each test checks the screen's status or tip text, whether the screen finishes, and the
 * callee's state on the server. Ring timeouts are reached by idling the main looper for simulated
 * seconds, so no test waits a real minute.
 */
package com.sybeto.yidingdong.ui.chat;

import static com.sybeto.yidingdong.ui.chat.Phone.call;
import static com.sybeto.yidingdong.ui.chat.Phone.fails;
import static com.sybeto.yidingdong.ui.chat.Phone.ok;
import static com.sybeto.yidingdong.ui.chat.Phone.started;
import static com.sybeto.yidingdong.ui.chat.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.http.RCHttpUtils;
import com.sybeto.rclib.model.meeting.SingleCallResult;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;

/** Starting a 1:1 video call, and receiving, answering or refusing one. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    /**
     * Opens the chat with the callee's uid under the "friendid" extra, starts a video call from it
     * and returns the call screen that the chat started.
     */
    private static AgoraSingleCallActivity dial(Phone callee) {
        ChatActivity chat = Phone.chat("friendid", callee.uid);
        Phone.videoCall(chat);
        return started(chat, AgoraSingleCallActivity.class);
    }

    /**
     * Probes the callee by placing a call from the app's user and reading userCalledState. The
     * probe is itself a call: in the busy test it returns 0 and then leaves the callee engaged, so
     * the chat's next call is refused.
     */
    private static int calledState(Phone callee) {
        SingleCallResult r = call(cb -> RCManager.getInstance().sendSingleCall(callee.uid, 0, cb));
        return r.userCalledState;
    }

    @Test
    public void videoCallFromChatRingsAndIsCancelled() {
        Phone callee = Phone.login();
        Phone.login();
        // The user logged in second is the one dialling from the app.
        AgoraSingleCallActivity call = dial(callee);
        // Before any answer the status shows the waiting-for-acceptance text.
        assertEquals("正在等待对方接受邀请", text(call, R.id.tv_status));
        call.findViewById(R.id.invite_imageView_cancel).performClick();
        StandIn.awaitFrames(call::isFinishing);
        // Cancelling must free the callee on the server, so a fresh probe gets the same 0 that a
        // callee who was never called gives.
        assertEquals(0, calledState(callee));
    }

    /** The callee answers and its phone joins the call's channel: the call is connected. */
    private static void answer(Phone callee, AgoraSingleCallActivity call) {
        // The chat id reaches the call manager only after dialling has gone through, and
        // operateCall needs it, so the answer waits for it first.
        StandIn.awaitFrames(() -> call.callManager.getChatId() != null);
        // Answers as the callee with operation 1; the reply carries the room id and the uid that
        // the callee's side uses in the channel.
        JSONObject answer = ok(h -> RCHttpUtils.operateCall(callee.token, call.callManager.getChatId(), 1, h));
        // A second RTC engine joins that room with that uid, acting as the callee's phone; the
        // helper then waits for the connected tip.
        RtcEngine.create(call, "", new IRtcEngineEventHandler() {
        }).joinChannel(null, answer.optString("roomId"), null, answer.optInt("uid"));
        StandIn.awaitFrames(() -> "已接通".equals(text(call, R.id.tip)));
    }

    /** Connected, a tap on the small window puts the caller's own video full screen. */
    @Test
    public void answeredCallIsConnectedAndTheWindowsSwap() {
        Phone callee = Phone.login();
        Phone.login();
        AgoraSingleCallActivity call = dial(callee);
        answer(callee, call);
        ViewGroup main = call.findViewById(R.id.main_call_view);
        // The callee sends no video, so its avatar is full screen until the caller's video replaces it.
        assertEquals(View.VISIBLE, main.getChildAt(1).getVisibility());
        // Tapping the small window swaps the views, so the avatar in the main view's second child
        // is hidden.
        call.findViewById(R.id.small_call_view).performClick();
        assertEquals(View.GONE, main.getChildAt(1).getVisibility());
    }

    /** An answer in the 5 s between the timeout hint and the cancel keeps the call. */
    @Test
    public void anAnswerJustAfterTheTimeoutKeepsTheCall() {
        Phone callee = Phone.login();
        Phone.login();
        AgoraSingleCallActivity call = dial(callee);
        // 60 simulated seconds reach the no-answer tip without cancelling; the cancel comes 5 s
        // later, as the unanswered test shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        answer(callee, call);
        // Runs past the moment at which the cancel would have fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Gives the screen up to one real second to finish; the wait ends early if it does, and
        // the assertion then fails.
        long settled = System.currentTimeMillis() + 1000;
        StandIn.awaitFrames(() -> call.isFinishing() || System.currentTimeMillis() > settled);
        assertFalse(call.isFinishing());
    }

    @Test
    public void busyCalleeAndSelfCallAreRefused() {
        Phone callee = Phone.login();
        Phone caller = Phone.login();
        // The probe returns 0 and leaves the callee in its call, so the chat's call below gets the
        // busy toast instead of a call screen.
        assertEquals(0, calledState(callee));
        Phone.videoCall(Phone.chat("friendid", callee.uid));
        StandIn.awaitFrames(() -> "对方通话中".equals(ShadowToast.getTextOfLatestToast()));
        // A chat whose friend is the caller's own uid is refused on the tap itself: the toast is
        // checked with no wait.
        Phone.chat("friendid", caller.uid).findViewById(R.id.videoCall).performClick();
        assertEquals("不能与自己视频通话。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unansweredCallHintsThenCancelsItself() {
        Phone callee = Phone.login();
        Phone.login();
        AgoraSingleCallActivity call = dial(callee);
        // At 30 simulated seconds the tip asks the caller to be patient. At 60 it reports no
        // answer, and 5 s after that the screen cancels the call and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("对方移动设备可能不在身旁，请耐心等候", text(call, R.id.tip));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("对方长时间未应答，请稍后再试", text(call, R.id.tip));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        StandIn.awaitFrames(call::isFinishing);
        // The self-cancelled call must have freed the callee, as a fresh probe shows.
        assertEquals(0, calledState(callee));
    }

    /** The call rings on top of the open screen; answered, it lasts until the caller hangs up. */
    @Test
    public void incomingCallIsAnsweredUntilTheCallerHangsUp() {
        Phone caller = Phone.login();
        Phone callee = Phone.login();
        Activity open = Phone.screen();
        // The caller rings the app's user through the server; the chat id is kept for the caller's
        // own operation later.
        String chatId = ok(h -> RCHttpUtils.sendSingleCall(caller.token, callee.uid, 0, h)).optString("chatId");
        // The ringing screen is started over whatever screen is open.
        AgoraSingleCallActivity call = started(open, AgoraSingleCallActivity.class);
        assertEquals("邀请你进行视频通话", text(call, R.id.tv_status));
        call.findViewById(R.id.receive_imageView_answer).performClick();
        // Operation 2 is sent only once the answer has a room, so the screen finishes because of
        // the caller's hang-up and not because answering failed.
        StandIn.awaitFrames(() -> call.callManager.getProcessor().getRoomId() != null);
        ok(h -> RCHttpUtils.operateCall(caller.token, chatId, 2, h));
        StandIn.awaitFrames(call::isFinishing);
    }

    /** Refusing ends the call on the server; a caller's cancel closes the ringing screen. */
    @Test
    public void refusedOrCancelledCallClosesTheRingingScreen() {
        Phone caller = Phone.login();
        Phone callee = Phone.login();
        Activity open = Phone.screen();
        String refused = ok(h -> RCHttpUtils.sendSingleCall(caller.token, callee.uid, 0, h)).optString("chatId");
        AgoraSingleCallActivity call = started(open, AgoraSingleCallActivity.class);
        // The callee refuses from the ringing screen.
        call.findViewById(R.id.receive_imageView_cancel).performClick();
        StandIn.awaitFrames(call::isFinishing);
        // After the refusal, the caller's cancel (operation 3) is rejected with the call-ended
        // message, which shows the refusal ended the call on the server.
        assertEquals("通话已结束", fails(h -> RCHttpUtils.operateCall(caller.token, refused, 3, h)));

        // A second call to the same open screen, this time cancelled by the caller before any
        // answer.
        String cancelled = ok(h -> RCHttpUtils.sendSingleCall(caller.token, callee.uid, 0, h)).optString("chatId");
        AgoraSingleCallActivity again = started(open, AgoraSingleCallActivity.class);
        // The caller's cancel alone must close the ringing screen.
        ok(h -> RCHttpUtils.operateCall(caller.token, cancelled, 3, h));
        StandIn.awaitFrames(again::isFinishing);
    }
}
