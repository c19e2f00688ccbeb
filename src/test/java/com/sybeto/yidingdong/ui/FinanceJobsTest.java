/*
 * Tests meeting money flows: a group's pay mode, a one-time credit claim, and the balance and
 * monthly bills screens. Users and groups are made with GroupJobsTest's helpers, which also open
 * screens and turn callback calls into blocking ones. Each test logs the needed account in before
 * it opens a screen, because the screens read the current RCManager user.
 */
package com.sybeto.yidingdong.ui;

import static com.sybeto.yidingdong.ui.GroupJobsTest.call;
import static com.sybeto.yidingdong.ui.GroupJobsTest.click;
import static com.sybeto.yidingdong.ui.GroupJobsTest.manage;
import static com.sybeto.yidingdong.ui.GroupJobsTest.newGroup;
import static com.sybeto.yidingdong.ui.GroupJobsTest.next;
import static com.sybeto.yidingdong.ui.GroupJobsTest.phone;
import static com.sybeto.yidingdong.ui.GroupJobsTest.text;
import static com.sybeto.yidingdong.ui.GroupJobsTest.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.model.YLGroup;
import com.sybeto.rclib.model.meeting.InviteResult2;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Meeting pay mode, credit claim, balance and bills. */
@RunWith(RobolectricTestRunner.class)
public class FinanceJobsTest {

    /**
     * Builds a plain activity so that a screen is on top while the tests run.
     */
    @Before
    public void inApp() {
        Robolectric.buildActivity(Activity.class).setup();
    }

    @Test
    public void memberSetsRewardModeButNotInCustomGroup() {
        // b is registered by logging in once, while a is only a number here, until newGroup logs
        // it in as owner.
        String b = user(), a = phone();
        YLGroup g = newGroup(a, b);
        // The pay mode is set by a plain member, not the owner.
        StandIn.login(b);
        GroupManagerActivity manager = manage(g);
        manager.findViewById(R.id.fee_layout).performClick();
        PayModeSettingActivity pay = next(manager, PayModeSettingActivity.class);
        StandIn.await(() -> text(pay, R.id.price_et).equals("0.50")); // the server's communication price
        pay.findViewById(R.id.reward_mode_rbtn).performClick();
        ((EditText) pay.findViewById(R.id.price_et)).setText("-");
        pay.findViewById(R.id.confirm_btn).performClick();
        assertEquals("填写的数字不符合规则", ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(R.id.price_et)).setText("-1.5");
        pay.findViewById(R.id.confirm_btn).performClick();
        StandIn.await(pay::isFinishing);
        assertEquals("收费模式：打赏模式(-1.50)", text(manage(g), R.id.fee_text));

        // Adding member 10004 makes this a custom group, where a non-manager member gets a toast
        // instead of the pay-mode screen.
        YLGroup custom = newGroup(a, b, "10004"); // with the smart screen DP-0001
        StandIn.login(b);
        manage(custom).findViewById(R.id.fee_layout).performClick();
        assertEquals("定制群组，只有管理员才能设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void creditIsClaimedOnce() {
        StandIn.login(phone());
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        recharge.findViewById(R.id.ad).performClick();
        // After the first claim the balance reaches 75.
        StandIn.await(() -> RCManager.getInstance().getUser().getBalance() == 75);
        assertEquals("领取成功。", ShadowToast.getTextOfLatestToast());
        recharge.findViewById(R.id.ad).performClick();
        // The count is 2 because the first claim's toast was already shown, so the wait catches
        // the second one.
        StandIn.await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("领取失败，请重新领取。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordsShowBalanceAndMonthlyBills() {
        String b = user(), a = phone();
        YLGroup g = newGroup(a, b);
        // The explicit type argument is needed because the result of call is discarded and nothing
        // else fixes T.
        GroupJobsTest.<Boolean>call(cb -> RCManager.getInstance().recharge(75, cb));
        // Starts a paid meeting with no invitees, so only the heartbeats below cost anything.
        InviteResult2 meeting = call(cb -> RCManager.getInstance().sendMeetingInvite(g.getGroupId(), new String[0], false, cb));
        // Two heartbeats bill the meeting. The 1.00 fee asserted below takes the 75 recharged down
        // to the 74.0 in the title.
        for (int minute = 0; minute < 2; minute++) {
            GroupJobsTest.<Void>call(cb -> RCManager.getInstance().sendMeetingHeartBeet(meeting.meetingId, g.getGroupId(), cb));
        }
        IncomeAndExpenditureRecordsActivity records = Robolectric.buildActivity(IncomeAndExpenditureRecordsActivity.class).setup().get();
        assertEquals(View.GONE, records.findViewById(R.id.initiateMeeting_yunping).getVisibility()); // not a Yunbang manager
        records.findViewById(R.id.initiateMeeting).performClick();
        RecordsInfoActivity info = next(records, RecordsInfoActivity.class);
        StandIn.await(() -> text(info, R.id.title).equals("资金余额：74.0元"));
        RecyclerView months = info.findViewById(R.id.mRecyclerView);
        // Both heartbeats fall into one month, so one month row is shown.
        StandIn.await(() -> months.getAdapter().getItemCount() == 1);
        click(months, 0);
        View month = months.findViewHolderForAdapterPosition(0).itemView;
        Calendar now = Calendar.getInstance();
        // One is added because Calendar.MONTH is zero-based, so January is 0 and shows as 1月.
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", ((android.widget.TextView) month.findViewById(R.id.title)).getText().toString());
        RecyclerView bills = month.findViewById(R.id.content);
        click(bills, 0);
        View bill = bills.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("发生事项：发起会议(付费)", ((android.widget.TextView) bill.findViewById(R.id.line2)).getText().toString());
        assertEquals("通讯费用：1.00", ((android.widget.TextView) bill.findViewById(R.id.line4)).getText().toString());

        // The seed Yunbang manager account sees the Yunbang participation row that was gone for
        // the plain user.
        StandIn.login("13800000001");
        assertEquals(View.VISIBLE, Robolectric.buildActivity(IncomeAndExpenditureRecordsActivity.class).setup().get()
                .findViewById(R.id.participateMeeting_yunping).getVisibility());
    }
}
