/*
 * Robolectric tests call RCManager's device and big-screen requests against the server
 * StandIn.server() returns. They check the replies and the user RCManager keeps.
 * RCManager.getInstance is shared, so a login in one step changes the user seen by the next.
 * device() logs a new device in, and refreshThenLoginRIM turns the listener callbacks into one
 * string. The tests cover logout and login, SMS hand-over, company and vendor lookups, paging,
 * phone binding, groups, and call or meeting data.
 */
package com.sybeto.rclib;

import static com.sybeto.yidingdong.StandIn.login;
import static com.sybeto.yidingdong.ui.friend.FriendJobsTest.fresh;
import static com.sybeto.yidingdong.ui.friend.FriendJobsTest.newUser;
import static com.sybeto.yidingdong.ui.friend.FriendJobsTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sybeto.rclib.http.RCHttpUtils;
import com.sybeto.rclib.listener.OnRefreshUserInfo4LoginRIMCallback;
import com.sybeto.rclib.model.Friend;
import com.sybeto.rclib.model.MediaPlayInfo;
import com.sybeto.rclib.model.StateMsg;
import com.sybeto.rclib.model.Stranger;
import com.sybeto.rclib.model.User;
import com.sybeto.rclib.model.VendorInfo;
import com.sybeto.rclib.model.YBCompany;
import com.sybeto.rclib.model.YLGroup;
import com.sybeto.rclib.model.Yunbang;
import com.sybeto.rclib.model.meeting.InviteResult2;
import com.sybeto.rclib.voip.model.MeetingMember;
import com.sybeto.yidingdong.StandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The TV / big-screen calls of RCManager that no screen uses, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RCManagerTvJobsTest {

    /**
     * Runs before each test so an activity is set up before RCManager is used.
     */
    @Before
    public void inApp() {
        Robolectric.buildActivity(Activity.class).setup();
    }

    private static RCManager rc() {
        return RCManager.getInstance();
    }

    /** A new Yunbang device of the seed's company 1, which its first loginYunbang makes; returns its account. */
    private static String device() {
        // Makes sure the server is running before the first login.
        StandIn.server();
        // The YB prefix plus a fresh value gives an account no earlier test has used.
        String account = "YB" + fresh();
        assertEquals("ok", login(cb -> rc().loginYunbang(account, 1, cb)));
        return account;
    }

    private static String refreshThenLoginRIM(String mac) {
        // A one-slot array lets the anonymous listener hand its outcome back; null means no
        // callback has arrived yet.
        String[] r = {null};
        rc().refreshUserInfoThenLoginRIM(mac, new OnRefreshUserInfo4LoginRIMCallback() {
            @Override
            public void onDefaultLoginSuccess() {
                r[0] = "default login";
            }

            @Override
            public void onDefaultLoginFailure(int ybErrorCode, int rongErrorCode, String errorMessage) {
                // Both failure callbacks return only the message, so the tests compare server
                // texts such as 设备未登录.
                r[0] = errorMessage;
            }

            @Override
            public void onRefreshRIMSuccess() {
                r[0] = "ok";
            }

            @Override
            public void onRefreshFailure(int ybErrorCode, int rongErrorCode, String errorMessage) {
                r[0] = errorMessage;
            }
        });
        // Waits until any of the four callbacks has fired.
        StandIn.await(() -> r[0] != null);
        return r[0];
    }

    private static List<String> names(List<YLGroup> groups) {
        List<String> l = new ArrayList<>();
        for (YLGroup g : groups) l.add(g.getGroupName());
        return l;
    }

    @Test
    public void aYunbangDeviceLogsOutAndBackInByItsAccountAlone() {
        String device = device();
        User made = rc().getUser();
        // Type 1 and the seed company's name show that the device was made under company 1.
        assertEquals(1, made.getUserType());
        assertEquals("示例科技", made.getCustomerName());
        ok(cb -> rc().logout4TV(cb));
        // After logout4TV the device is logged out, so the refresh fails with 设备未登录.
        assertEquals("设备未登录", refreshThenLoginRIM(device));

        // A phone account is not a device, so loginByYunBang refuses it with 设备不存在.
        assertEquals("设备不存在", login(cb -> rc().loginByYunBang("13800000002", cb)));
        assertEquals("ok", login(cb -> rc().loginByYunBang(device, cb)));
        String token = rc().getUser().getToken();
        assertEquals(made.getUid(), rc().getUser().getUid());
        // Logging in again keeps the uid but issues a new token, and the refresh below leaves that
        // token as it is.
        assertNotEquals(made.getToken(), token);
        assertEquals("ok", refreshThenLoginRIM(device));
        assertEquals(token, rc().getUser().getToken());
    }

    /** A TV logs in with a phone's SMS code; the scan of its code is BigScreenJobsTest's. */
    @Test
    public void aPhoneHandsItsSessionToADeviceBySmsCode() {
        String mac = "AA:" + fresh();
        StandIn.server();
        // Before any phone has logged in for this mac, the broadcast check answers 未扫码登录.
        assertEquals("未扫码登录", login(cb -> rc().checkLoginBroadcast(mac, cb)));
        String other = fresh();
        // login4TV with the phone's SMS code ties the session to the mac, and refreshUserInfo by
        // mac then loads that same account and token.
        User tv = ok(cb -> rc().login4TV(other, StandIn.smsCode(other), mac, cb));
        ok(cb -> rc().refreshUserInfo(mac, cb));
        assertEquals(other, rc().getUser().getAccount());
        assertEquals(tv.getToken(), rc().getUser().getToken());
        ok(cb -> rc().logout4TV(cb));
        // Logging out ends the hand-over, so the mac is back to 未扫码登录.
        assertEquals("未扫码登录", login(cb -> rc().checkLoginBroadcast(mac, cb)));
    }

    @Test
    public void aYunbangSeesItsCompanyManagerColleaguesAndAVendorsFollowers() {
        String device = device();
        YBCompany company = ok(cb -> rc().getYunBangs(1, cb));
        assertEquals("示例科技", company.companyName);
        // totalCount agrees with the number of entries returned.
        assertEquals(company.totalCount, company.yunbangs.size());
        // The new device appears with its account in the batch field.
        assertTrue(company.yunbangs.stream().anyMatch(y -> device.equals(y.batch)));
        Yunbang manager = ok(cb -> rc().getYunbangFriends(1, cb));
        // The manager Yunbang looked up as a user carries managerYunbang 1 and customer id "1",
        // tying it to company 1.
        Friend asSeen = ok(cb -> rc().getUserInfo(manager.account, 0, cb));
        assertEquals(1, asSeen.getManagerYunbang());
        assertEquals("1", asSeen.getYunbangCustomerId());

        // A null page asks for the first page of recommendations.
        ArrayList<Stranger> pushed = ok(cb -> rc().pushFriends4DaPing(null, cb));
        assertTrue(pushed.stream().anyMatch(s -> "13800000002".equals(s.getAccount())));
        assertFalse(pushed.stream().anyMatch(s -> "13800000003".equals(s.getAccount())));

        VendorInfo before = ok(cb -> rc().getVendorInfo("20004", cb));
        // Following vendor 20004 raises its hot point by exactly one, seen by reading the vendor
        // before and after.
        ok(cb -> rc().focusOperation("20004", true, cb));
        VendorInfo after = ok(cb -> rc().getVendorInfo("20004", cb));
        assertEquals("DP-0001", after.getAccount());
        assertEquals(before.getHotPoint() + 1, after.getHotPoint());
    }

    @Test
    public void recommendationsComeTenToAPage() {
        List<String> made = new ArrayList<>();
        // Eleven new users, one more than the page size of ten, so some must appear on a later
        // page.
        for (int i = 0; i < 11; i++) made.add(fresh());
        for (String phone : made) StandIn.login(phone);
        ArrayList<Stranger> first = ok(cb -> rc().pushFriends4DaPing(null, cb));
        assertEquals(10, first.size());
        List<String> seen = accounts(first);
        // Pages are asked for as strings from "2" upward until one comes back empty, and no
        // account may show up on two pages.
        for (int i = 2; ; i++) {
            String page = String.valueOf(i);
            ArrayList<Stranger> next = ok(cb -> rc().pushFriends4DaPing(page, cb));
            if (next.isEmpty()) break;
            for (String account : accounts(next)) assertFalse(account, seen.contains(account));
            seen.addAll(accounts(next));
        }
        // Only the first ten made accounts must be among the pages read.
        assertTrue(seen.containsAll(made.subList(0, 10)));
    }

    private static List<String> accounts(List<Stranger> l) {
        List<String> a = new ArrayList<>();
        for (Stranger s : l) a.add(s.getAccount());
        return a;
    }

    @Test
    public void aDeviceBindsAPhoneAndUnbindsIt() {
        device();
        String phone = fresh();
        // Binds to the device that device() logged in; refreshMyInfo reloads the user so
        // getBindedPhone shows the change.
        ok(cb -> rc().bindPhone(phone, cb));
        ok(cb -> rc().refreshMyInfo(cb));
        assertEquals(phone, rc().getUser().getBindedPhone());
        ok(cb -> rc().unbindPhone(cb));
        ok(cb -> rc().refreshMyInfo(cb));
        // After unbinding, the bound phone reads as an empty string.
        assertEquals("", rc().getUser().getBindedPhone());
    }

    @Test
    public void groupsWithDevicesCountOfStrangersAndOrder() {
        String device = device();
        // A new phone user creates both groups, and the device is a member of only the second.
        StandIn.login(fresh());
        ok(cb -> rc().createGroup("plain", new String[]{"13800000003"}, "", cb));
        ok(cb -> rc().createGroup("screen", new String[]{"13800000003", device}, "", cb));
        ArrayList<YLGroup> withDevices = ok(cb -> rc().getGroupsContainSmartDevice(cb));
        assertEquals(Arrays.asList("screen"), names(withDevices));
        String screen = withDevices.get(0).getGroupId();
        int strangers = ok(cb -> rc().queryMemberCountNotFriend(screen, cb));
        // Two members of screen are not the creator's friends, 13800000003 and the device; once
        // the device is added as a friend, one remains.
        assertEquals(2, strangers);
        ok(cb -> rc().addFriend(device, 0, cb));
        strangers = ok(cb -> rc().queryMemberCountNotFriend(screen, cb));
        assertEquals(1, strangers);

        ArrayList<YLGroup> before = ok(cb -> rc().obtainGroupsByMobile(cb));
        // Before setGroupOrder the groups come back in the order they were made.
        assertEquals(Arrays.asList("plain", "screen"), names(before));
        // Order "0" moves screen to the front, and the value reads back as given.
        ok(cb -> rc().setGroupOrder(screen, "0", cb));
        ArrayList<YLGroup> after = ok(cb -> rc().obtainGroupsByMobile(cb));
        assertEquals(Arrays.asList("screen", "plain"), names(after));
        assertEquals("0", after.get(0).getGroupOrder());
    }

    @Test
    public void callAndMeetingInfoStateAndMediaPosition() throws Exception {
        String b = fresh();
        // newUser returns the id that the call and meeting requests take, while b holds the
        // account.
        String bid = newUser(b);
        newUser(fresh());
        ArrayList<Friend> called = ok(cb -> rc().getCallUserInfo(new String[]{bid}, cb));
        assertEquals(b, called.get(0).getAccount());
        ok(cb -> rc().createGroup("meeting", new String[]{b}, "", cb));
        ArrayList<YLGroup> groups = ok(cb -> rc().obtainGroupsByMobile(cb));
        // The reply's meetingId is what the member lookup below uses.
        InviteResult2 invite = ok(cb -> rc().sendMeetingInvite(groups.get(0).getGroupId(), new String[]{bid}, false, cb));
        ArrayList<MeetingMember> members = ok(cb -> rc().getMeetingMemberInfo(invite.meetingId, new String[]{bid}, cb));
        assertEquals(1, members.size());
        assertEquals(bid, members.get(0).userId);
        assertEquals(0, members.get(0).status);
        StateMsg state = ok(cb -> rc().checkState(cb));
        assertEquals(0, state.state);

        // The VideoId from the upload certificate's result object names the path the clip is PUT
        // to.
        String video = new JSONObject(RCHttpUtils.obtainUploadVideoCertificate("clip", "clip.mp4")).getJSONObject("result").getString("VideoId");
        HttpURLConnection put = (HttpURLConnection) new URL(StandIn.server() + "/vod/" + video + "/clip.mp4").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(new byte[]{1, 2, 3});
        assertEquals(200, put.getResponseCode());
        // The position 4200 saved for content-1 and this video is read back unchanged by
        // getMediaInfo.
        ok(cb -> rc().saveMediaPosition("content-1", video, 4200L, cb));
        MediaPlayInfo play = ok(cb -> rc().getMediaInfo("content-1", video, 1L, cb));
        assertEquals(4200L, play.getPosition());
    }
}
