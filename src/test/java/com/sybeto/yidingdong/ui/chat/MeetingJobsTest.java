/*
 * Drives group meetings through the chat, the member picker, the meeting screen and the invitation
 * list. Other users act through RCHttpUtils with their tokens, or through an RtcEngine that joins
 * the meeting's channel. recharge and balance act on the app's current user. After recharge, the
 * tests expect 74.5 once a meeting is entered and 0.5 less per further simulated minute. invite
 * and join build a MeetingProcessor and wait for its meeting id, and open hands that processor to
 * the meeting screen in its intent. status reads a member's state back from the server.
 */
package com.sybeto.yidingdong.ui.chat;

import static com.sybeto.yidingdong.ui.chat.Phone.call;
import static com.sybeto.yidingdong.ui.chat.Phone.ok;
import static com.sybeto.yidingdong.ui.chat.Phone.started;
import static com.sybeto.yidingdong.ui.chat.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtedex.libs.agora.model.AgoraMemeber;
import com.sybeto.rclib.MeetingProcessor;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.http.RCHttpUtils;
import com.sybeto.rclib.voip.listener.OnInviteCallback;
import com.sybeto.rclib.voip.listener.OnJoinRoomCallback;
import com.sybeto.rclib.voip.model.MeetingMember;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.StandIn;
import com.sybeto.yidingdong.ui.indexbar.AgoraGroupCallListAdapter;
import com.sybeto.yidingdong.view.MeetingTipsDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;

/** Starting or joining a group meeting, taking part in it, and meeting invitations. */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobsTest {

    /**
     * Adds 75 to the current user; tests without it see the no-credit behaviour.
     */
    private static void recharge() {
        Phone.<Boolean>call(cb -> RCManager.getInstance().recharge(75, cb));
    }

    /**
     * Reads the current user's balance through the same callback wait as recharge.
     */
    private static double balance() {
        return Phone.<Double>call(cb -> RCManager.getInstance().obtainBalance(cb));
    }

    /**
     * Callbacks the helpers drop: they wait on the processor's meeting id instead, so a failure
     * shows up as a wait that never ends.
     */
    private static class Ignore implements OnInviteCallback, OnJoinRoomCallback {
        @Override
        public void onRoomIsBusy() {
        }

        @Override
        public void onSuccess(String id) {
        }

        @Override
        public void onError(String reason) {
        }
    }

    /** The app's user starts a meeting in the group, inviting these users, as the member picker does. */
    private static MeetingProcessor invite(String groupId, String... userIds) {
        // The processor is tied to the group and not yet to any meeting.
        MeetingProcessor processor = new MeetingProcessor(groupId);
        processor.sendInvite2MeetingByPhone(new ArrayList<>(Arrays.asList(userIds)), new Ignore());
        // The meeting id is set once the server has created the meeting, and open needs it.
        StandIn.awaitFrames(() -> processor.getMeetingId() != null);
        return processor;
    }

    /** The app's user joins the group's running meeting, as the busy-room dialog does. */
    private static MeetingProcessor join(String groupId) {
        MeetingProcessor processor = new MeetingProcessor(groupId);
        processor.confirmJoinMeeting(new Ignore());
        StandIn.awaitFrames(() -> processor.getMeetingId() != null);
        return processor;
    }

    private static ActivityController<AgoraGroupVideoCallActivity> open(MeetingProcessor processor) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgoraGroupVideoCallActivity.class);
        // The processor travels in the intent under "processor", the extra the meeting screen
        // reads.
        return Robolectric.buildActivity(AgoraGroupVideoCallActivity.class, intent.putExtra("processor", processor)).setup();
    }

    private static int status(String meetingId, String userId) {
        ArrayList<MeetingMember> members = call(cb -> RCManager.getInstance().getMeetingMembers(meetingId, cb));
        // Returns -1 when the user is not a member of that meeting at all.
        for (MeetingMember m : members) if (m.userId.equals(userId)) return m.status;
        return -1;
    }

    private static boolean shows(AgoraGroupVideoCallActivity meeting, Phone who) {
        RecyclerView tiles = meeting.findViewById(R.id.callList);
        for (AgoraMemeber m : ((AgoraGroupCallListAdapter) tiles.getAdapter()).getDatas()) {
            // Tiles hold numeric uids, so the Phone's uid must parse as an int.
            if (m.getUid() == Integer.parseInt(who.uid)) return true;
        }
        return false;
    }

    private static RecyclerView rows(Activity screen, int id, int count) {
        RecyclerView list = screen.findViewById(id);
        // Waits until exactly count rows are laid out, which also covers rows leaving the list.
        StandIn.awaitFrames(() -> list.getChildCount() == count);
        return list;
    }

    /** Picks the one invitation in the list and taps "进入". */
    private static void enter(InviterListActivity list) {
        rows(list, R.id.mRecyclerView, 1).getChildAt(0).performClick();
        // Enter is enabled only once a row is picked and, as the no-credit test shows, only when
        // the inviter has credit.
        StandIn.awaitFrames(() -> list.findViewById(R.id.enter_btn).isEnabled());
        list.findViewById(R.id.enter_btn).performClick();
    }

    @Test
    public void groupVideoCallPicksMembersAndOpensTheMeeting() {
        // A screen on top for events. The owner logs in last, so the owner is the app's user, and
        // the owner is recharged.
        Phone.screen();
        Phone member = Phone.login();
        Phone owner = Phone.login();
        recharge();
        String groupId = Phone.group(member);
        ChatActivity chat = Phone.chat("groupId", groupId);
        // videoCall returns the text it shows; with credit it is the plain label.
        assertEquals("视频通话", Phone.videoCall(chat));
        GroupVideoMemberActivity pick = started(chat, GroupVideoMemberActivity.class);
        assertEquals("发起方与参会方各自按时计费", text(pick, R.id.paymode));
        // Two rows; each is checked only if it is not checked already, since a click would uncheck
        // it.
        RecyclerView rows = rows(pick, R.id.book_layout, 2);
        for (int i = 0; i < 2; i++) {
            CheckBox box = rows.getChildAt(i).findViewById(R.id.checkbox_book_selected);
            if (!box.isChecked()) box.performClick();
        }
        // The confirm button counts the picks.
        assertEquals("确定（2）", text(pick, R.id.confirm_btn));
        pick.findViewById(R.id.confirm_btn).performClick();
        AgoraGroupVideoCallActivity meeting = started(pick, AgoraGroupVideoCallActivity.class);
        // Only the meeting's owner sees the close-room control.
        assertEquals(View.VISIBLE, meeting.findViewById(R.id.closeRoom).getVisibility());
        // The owner's state reads 1 and the invited member's 0.
        assertEquals(1, status(meeting.processor.getMeetingId(), owner.uid));
        assertEquals(0, status(meeting.processor.getMeetingId(), member.uid));
    }

    @Test
    public void busyRoomIsJoinedUntilTheOwnerClosesIt() {
        Phone.screen();
        Phone owner = Phone.login();
        Phone member = Phone.login();
        recharge();
        String groupId = Phone.group(owner);
        // The owner starts a meeting with no invitees, so the group is busy when the member calls.
        String meetingId = ok(h -> RCHttpUtils.sendMeetingInvite(owner.token, groupId, new String[0], false, h)).optString("meetingId");
        ChatActivity chat = Phone.chat("groupId", groupId);
        Phone.videoCall(chat);
        // A busy group brings up the tips dialog instead of the picker.
        StandIn.awaitFrames(() -> ShadowDialog.getLatestDialog() instanceof MeetingTipsDialog);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals("群组正在会议中，确定参加？", ((TextView) tips.findViewById(R.id.message_textview)).getText().toString());
        tips.findViewById(R.id.confirm_button).performClick();
        AgoraGroupVideoCallActivity meeting = started(chat, AgoraGroupVideoCallActivity.class);
        // A member joining an existing meeting gets no close control.
        assertEquals(View.GONE, meeting.findViewById(R.id.closeRoom).getVisibility());
        assertEquals(1, status(meetingId, member.uid));
        // The owner closing the meeting on the server must finish the member's screen.
        ok(h -> RCHttpUtils.closeMeeting(owner.token, meetingId, h));
        StandIn.awaitFrames(meeting::isFinishing);
    }

    @Test
    public void callWithoutCreditOnlyShowsTheNotice() {
        Phone.screen();
        Phone member = Phone.login();
        Phone.login();
        ChatActivity chat = Phone.chat("groupId", Phone.group(member));
        // Without recharge, the call's text is the no-credit notice.
        assertEquals("视频通话：余额不足，请即到【设置】中充值", Phone.videoCall(chat));
        // Idling lets any delayed start happen, and none comes.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    /** Billing, controls, the member counts and hang-up. */
    @Test
    public void meetingControlsCountsAndHangUp() {
        Activity current = Phone.screen();
        Phone member = Phone.login();
        Phone owner = Phone.login();
        recharge();
        // The owner invites the member, who has not joined yet.
        MeetingProcessor processor = invite(Phone.group(member), member.uid);
        String meetingId = processor.getMeetingId();
        AgoraGroupVideoCallActivity meeting = open(processor).get();
        // Opening the meeting bills the first 0.5: 75 − 0.5 = 74.5.
        StandIn.awaitFrames(() -> balance() == 74.5);
        // the member joins later: the server, then the call's channel from the member's phone
        JSONObject joined = ok(h -> RCHttpUtils.acceptMeetingInvite(member.token, meetingId, h));
        // An RTC engine joins the channel with the uid from the accept reply, acting as the
        // member's phone.
        RtcEngine.create(current, "", new IRtcEngineEventHandler() {
        }).joinChannel(null, processor.getRoomId(), null, joined.optInt("uid"));
        StandIn.awaitFrames(() -> shows(meeting, member));
        // Joined and invited counts read "2 " with a trailing space.
        StandIn.awaitFrames(() -> "2 ".equals(text(meeting, R.id.joined_users)) && "2 ".equals(text(meeting, R.id.invited_users)));

        meeting.findViewById(R.id.voice).performClick();
        // Voice toggles off, and its icon switches to voice_off.
        assertEquals(R.mipmap.voice_off, shadowOf(((ImageView) meeting.findViewById(R.id.voice)).getDrawable()).getCreatedFromResId());
        meeting.findViewById(R.id.phoneBoard).performClick();
        assertEquals("开发中，敬请期待。", ShadowToast.getTextOfLatestToast());
        // Back does not leave the meeting; hang-up is the way out.
        meeting.onBackPressed();
        assertFalse(meeting.isFinishing());

        ok(h -> RCHttpUtils.exitMeeting(member.token, meetingId, h));
        // The member's exit drops the joined count to 1.
        StandIn.awaitFrames(() -> "1 ".equals(text(meeting, R.id.joined_users)));
        // A further simulated minute bills another 0.5: 74.5 − 0.5 = 74.0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        StandIn.awaitFrames(() -> balance() == 74.0);

        // Hang-up leaves with the exit toast, and the owner's state becomes 2.
        meeting.findViewById(R.id.hangUp).performClick();
        StandIn.awaitFrames(meeting::isFinishing);
        assertEquals("退出成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, status(meetingId, owner.uid));
    }

    @Test
    public void ownerClosesTheMeeting() {
        Phone.screen();
        Phone member = Phone.login();
        Phone.login();
        recharge();
        MeetingProcessor processor = invite(Phone.group(member), member.uid);
        AgoraGroupVideoCallActivity meeting = open(processor).get();
        // Close-room ends the meeting for everyone, so the invited member's state becomes 2 as
        // well.
        meeting.findViewById(R.id.closeRoom).performClick();
        StandIn.awaitFrames(meeting::isFinishing);
        assertEquals(2, status(processor.getMeetingId(), member.uid));
    }

    /** An invitation opens the list over the current screen; "进入" accepts it and opens the meeting. */
    @Test
    public void invitationIsEnteredFromTheList() {
        Activity current = Phone.screen();
        Phone member = Phone.login();
        Phone owner = Phone.login();
        recharge();
        String groupId = Phone.group(member);
        // The owner is recharged before use and the member after it.
        member.use();
        recharge();
        // The owner invites the member over HTTP; the invitation list opens over the current
        // screen.
        String meetingId = ok(h -> RCHttpUtils.sendMeetingInvite(owner.token, groupId, new String[]{member.uid}, false, h)).optString("meetingId");
        InviterListActivity list = started(current, InviterListActivity.class);
        enter(list);
        // Entering accepts the invitation and starts the meeting, and the list finishes.
        started(list, AgoraGroupVideoCallActivity.class);
        assertTrue(list.isFinishing());
        assertEquals(1, status(meetingId, member.uid));
    }

    /** An owner who leaves before the invitation is answered withdraws it from the list. */
    @Test
    public void withdrawnInvitationLeavesTheList() {
        Activity current = Phone.screen();
        Phone member = Phone.login();
        Phone owner = Phone.login();
        String groupId = Phone.group(member);
        member.use();
        // No recharge in this test, so only listing and withdrawal are checked.
        String meetingId = ok(h -> RCHttpUtils.sendMeetingInvite(owner.token, groupId, new String[]{member.uid}, false, h)).optString("meetingId");
        InviterListActivity list = started(current, InviterListActivity.class);
        rows(list, R.id.mRecyclerView, 1);
        // The owner leaves before any answer, which withdraws the invitation and empties the list.
        ok(h -> RCHttpUtils.exitMeeting(owner.token, meetingId, h));
        rows(list, R.id.mRecyclerView, 0);
    }

    @Test
    public void invitationFromOwnerWithoutCreditCannotBeEnteredAndCloseRejectsIt() {
        Activity current = Phone.screen();
        Phone member = Phone.login();
        Phone owner = Phone.login();
        String groupId = Phone.group(member);
        member.use();
        String meetingId = ok(h -> RCHttpUtils.sendMeetingInvite(owner.token, groupId, new String[]{member.uid}, false, h)).optString("meetingId");
        InviterListActivity list = started(current, InviterListActivity.class);
        rows(list, R.id.mRecyclerView, 1).getChildAt(0).performClick();
        // The inviting owner has no credit, so picking the invitation disables enter and shows the
        // top-up text.
        StandIn.awaitFrames(() -> !list.findViewById(R.id.enter_btn).isEnabled());
        assertEquals("余额不足\n请到【设置】中进行充值", text(list, R.id.enter_btn));
        // Closing the list rejects the invitation, and the member's state becomes 3.
        list.findViewById(R.id.close_btn).performClick();
        assertTrue(list.isFinishing());
        StandIn.awaitFrames(() -> status(meetingId, member.uid) == 3);
    }

    /** Accepting another meeting while in one moves the open meeting screen to it. */
    @Test
    public void invitationAcceptedInAMeetingMovesTheScreenToTheNewMeeting() {
        Phone.screen();
        Phone member = Phone.login();
        Phone.login();
        String firstGroup = Phone.group(member);
        // The user logged in second starts the first meeting with no invitees, so the member can
        // join it as a busy room.
        invite(firstGroup);
        // The third user, recharged, then makes the second group with the member.
        Phone second = Phone.login();
        recharge();
        String secondGroup = Phone.group(member);
        member.use();
        recharge();
        // The member joins the first meeting and is billed 0.5: 74.5.
        ActivityController<AgoraGroupVideoCallActivity> screen = open(join(firstGroup));
        StandIn.awaitFrames(() -> balance() == 74.5);

        String secondId = ok(h -> RCHttpUtils.sendMeetingInvite(second.token, secondGroup, new String[]{member.uid}, false, h)).optString("meetingId");
        InviterListActivity list = started(screen.get(), InviterListActivity.class);
        enter(list);
        Intent[] next = {null};
        StandIn.awaitFrames(() -> (next[0] = shadowOf(list).getNextStartedActivity()) != null);
        // The meeting screen is already open, so the next start is delivered to it as a new
        // intent.
        screen.newIntent(next[0]);
        StandIn.awaitFrames(() -> shows(screen.get(), second));
        assertEquals(secondId, screen.get().processor.getMeetingId());
        // Entering the second meeting bills 0.5 at once, giving 74.0; a simulated minute later it
        // is 73.5.
        StandIn.awaitFrames(() -> balance() == 74.0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The wait stops at 73.5 or below, and the assertion then requires exactly 73.5 within
        // 0.001, so an extra charge fails the test.
        StandIn.awaitFrames(() -> balance() <= 73.5);
        assertEquals(73.5, balance(), 0.001);
    }
}
