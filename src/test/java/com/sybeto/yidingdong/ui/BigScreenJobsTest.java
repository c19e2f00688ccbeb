/*
 * Drives the big-screen flows under Robolectric against the server that StandIn reaches. A device
 * account logs in by SMS code to get a token, and a phone user scans a QR code from MainActivity's
 * "+" menu. The test then drives the screen that the scan opens, or checks the toast if no screen
 * opens. Several tests switch accounts with StandIn.login and then read the current user from
 * RCManager.getInstance(), so the order of the login calls decides whose state each assertion
 * sees. TipsDialog pop-ups are awaited after each switch, and user, toast and row helpers come
 * from FriendJobsTest.
 */
package com.sybeto.yidingdong.ui;

import static com.sybeto.yidingdong.ui.friend.FriendJobsTest.app;
import static com.sybeto.yidingdong.ui.friend.FriendJobsTest.fresh;
import static com.sybeto.yidingdong.ui.friend.FriendJobsTest.newUser;
import static com.sybeto.yidingdong.ui.friend.FriendJobsTest.ok;
import static com.sybeto.yidingdong.ui.friend.FriendJobsTest.row;
import static com.sybeto.yidingdong.ui.friend.FriendJobsTest.text;
import static com.sybeto.yidingdong.ui.friend.FriendJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.sybeto.common.http.YLCallbackHandler;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.db.RIMDatabase;
import com.sybeto.rclib.http.RCHttpUtils;
import com.sybeto.rclib.model.Friend;
import com.sybeto.rclib.model.InviteInfo;
import com.sybeto.rclib.model.YBUploadInfo;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.StandIn;
import com.sybeto.yidingdong.http.HttpUtils;
import com.sybeto.yidingdong.ui.friend.AddFriendWithDPForMessageActivity;
import com.sybeto.yidingdong.view.TipsDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

/** Device login and profile by QR, inviting for a big screen, Yunbang manager handover and records. */
@RunWith(RobolectricTestRunner.class)
public class BigScreenJobsTest {

    /** Logs a device account in on the server, as the big screen does for itself, and returns its token. */
    private static String deviceToken(String account) {
        // Called only for its side effect; the returned address is not used here.
        StandIn.server();
        // A one-element array lets the anonymous callback hand back a value, and null means no
        // reply has come yet.
        String[] token = {null};
        YLCallbackHandler reply = new YLCallbackHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                // Any successful reply ends the wait. A reply without "datas" sets the slot to ""
                // instead of leaving it null, so the SMS-code request also releases the first
                // await.
                token[0] = json.has("datas") ? json.optJSONObject("datas").optString("token") : "";
            }

            @Override
            public void onFailure(int statusCode, int errorCode, String reason) {
                // A failed request throws from inside the callback instead of leaving the await to
                // run on.
                throw new AssertionError(reason);
            }
        };
        // The SMS code must be requested first, because the login below reads it back through
        // StubServer.smsCode(account).
        HttpUtils.getCode(account, 1, reply);
        StandIn.await(() -> token[0] != null);
        // The slot is reset so that the second await waits for the login reply and not for the
        // code reply that already filled it.
        token[0] = null;
        RCHttpUtils.loginByMobile(account, StubServer.smsCode(account), reply);
        StandIn.await(() -> token[0] != null);
        return token[0];
    }

    /** Scans a QR code from the main screen's "+" menu and returns the screen it opens, if any. */
    private static Intent scan(String qr) {
        // A real MainActivity hosts the "+" menu; camera permission is granted before the click so
        // the scan entry can start its scanner.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.add).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.scanCodeToAddFriends).performClick();
        // Hands the QR text back under "SCAN_RESULT" as the result of the scanner that the menu
        // item started, as if the camera had read it.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qr));
        // Returns null when the scan is handled in place without starting a further screen.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The TipsDialog on screen once it shows the given text. */
    private static Dialog tips(String text) {
        // Polls until the newest dialog is a showing TipsDialog whose message contains the text,
        // so a partial phrase is enough and earlier dialogs are skipped.
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_textview)).getText().toString().contains(text));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fetches the logged-in user's info from the server and checks the Yunbang manager flag, where
     * 1 means manager and 0 means not, as the tests use it.
     */
    private static void refreshed(int manager) {
        ok(cb -> RCManager.getInstance().refreshMyInfo(cb));
        assertEquals(manager, RCManager.getInstance().getUser().getManagerYunbang());
    }

    @Test
    public void scanningADeviceCodeLogsItIn() {
        // The fresh() suffix gives each run its own mac address, so a login left by an earlier run
        // cannot answer this check.
        String mac = "AA:BB:" + fresh();
        StandIn.login(fresh());
        String scanner = RCManager.getInstance().getUser().getUid();
        // A code that carries only a macaddress opens no screen; the binding happens in place.
        assertNull(scan("{\"macaddress\":\"" + mac + "\"}"));
        toast("捆绑成功");
        // the device's side: the login that the scan left for its mac address
        assertEquals("ok", StandIn.login(cb -> RCManager.getInstance().checkLoginBroadcast(mac, cb)));
        // The device's session is now the scanner's account, with the same uid as the phone that
        // scanned.
        assertEquals(scanner, RCManager.getInstance().getUser().getUid());
    }

    /** The bind code of a company's big screen makes its scanner the company's Yunbang manager. */
    @Test
    public void bindCodeMakesTheScannerManager() {
        // Company 1's screen logs in first, because the bind QR must carry a live device token.
        String token = deviceToken("DP-0001");
        StandIn.login(fresh());
        // A QR with qrcode_type "bind" opens BindActivity, and its intent is passed on so the
        // activity reads the company and token extras.
        Intent opened = scan("{\"companyid\":\"1\",\"qrcode_type\":\"bind\",\"token\":\"" + token + "\"}");
        BindActivity bind = Robolectric.buildActivity(BindActivity.class, opened).setup().get();
        bind.findViewById(R.id.bind_btn).performClick();
        toast("绑定成功");
        StandIn.await(bind::isFinishing);
        // After binding, the scanner's profile holds manager flag 1 and the customer name of
        // company 1.
        assertEquals(1, RCManager.getInstance().getUser().getManagerYunbang());
        assertEquals("示例科技", RCManager.getInstance().getUser().getCustomerName());
    }

    @Test
    public void bigScreenProfileIsEditedWithItsOwnToken() throws Exception {
        String device = "DP-" + fresh();
        String token = deviceToken(device);
        StandIn.login(fresh());
        // A QR with a token and an account, but no type, opens the logged-in big-screen profile
        // editor.
        Intent opened = scan("{\"token\":\"" + token + "\",\"account\":\"" + device + "\"}");
        ActivityController<ModifyDPLoginedActivity> screen = Robolectric.buildActivity(ModifyDPLoginedActivity.class, opened).setup();
        ModifyDPLoginedActivity dp = screen.get();
        // The nickname loads asynchronously, so the test waits before it edits.
        StandIn.await(() -> text(dp, R.id.dp_nickname).length() > 0);

        dp.findViewById(R.id.edit_nickname).performClick();
        EditDPNickNameActivity naming = Robolectric.buildActivity(EditDPNickNameActivity.class, shadowOf(dp).getNextStartedActivity()).setup().get();
        ((TextView) naming.findViewById(R.id.editText)).setText("前台大屏");
        naming.findViewById(R.id.save).performClick();
        StandIn.await(naming::isFinishing);
        // Pausing and resuming makes the profile screen reload, which is how it picks up the name
        // saved by the editor.
        screen.pause().resume();
        StandIn.await(() -> "前台大屏".equals(text(dp, R.id.dp_nickname)));

        dp.findViewById(R.id.modify_head).performClick();
        EditDPHeadImageActivity head = Robolectric.buildActivity(EditDPHeadImageActivity.class, shadowOf(dp).getNextStartedActivity()).setup().get();
        // selectPhoto(null) starts the image picker, whose result is faked below with a four-byte
        // temp file.
        head.selectPhoto(null);
        ImageItem picked = new ImageItem();
        File file = File.createTempFile("head", ".png");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        picked.path = file.getPath();
        shadowOf(head).receiveResult(shadowOf(head).getNextStartedActivity(), ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra("extra_result_items", new ArrayList<>(Arrays.asList(picked))));
        head.findViewById(R.id.save).performClick();
        StandIn.await(head::isFinishing);
        // Reads the profile back with the device's own token and account, the same credentials the
        // screen used to save it.
        Friend saved = ok(cb -> RCManager.getInstance().getUserInfo4TV(token, device, 0, cb));
        try (InputStream in = new URL(saved.getPic()).openStream()) {
            // The stored picture is served back with exactly the 4 bytes that were uploaded.
            assertEquals(4, in.readAllBytes().length);
        }
    }

    @Test
    public void bigScreenInvitesPhoneContacts() throws Exception {
        String device = "DP-" + fresh();
        String token = deviceToken(device);
        String invitee = fresh();
        // One fake contact row, with the invitee's number, stands in for the phone book that
        // ContactsActivity2 queries.
        RoboCursor contacts = new RoboCursor();
        contacts.setColumnNames(Arrays.asList(Phone.CONTACT_ID, Phone.NUMBER, Phone.DISPLAY_NAME));
        contacts.setResults(new Object[][]{{1, invitee, "Qian"}});
        shadowOf(app().getContentResolver()).setCursor(Phone.CONTENT_URI, contacts);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        StandIn.login(fresh());

        // A URL-style QR carries the device token and the URL-encoded invite name, which opens the
        // contacts picker on behalf of the big screen.
        Intent opened = scan("http://app.example/dp?token=" + token + "&dpinviteName=" + URLEncoder.encode("前台大屏", "UTF-8"));
        ContactsActivity2 book = Robolectric.buildActivity(ContactsActivity2.class, opened).setup().get();
        row(book.findViewById(R.id.book_layout), R.id.tv_book_name, "Qian").findViewById(R.id.checkBox).performClick();
        book.findViewById(R.id.send).performClick();
        AddFriendWithDPForMessageActivity add = Robolectric.buildActivity(AddFriendWithDPForMessageActivity.class,
                shadowOf(book).getNextStartedActivity()).setup().get();
        // The default message is built from the screen name carried in the QR.
        assertEquals("我是前台大屏", text(add, R.id.editTextTextPersonName));
        add.findViewById(R.id.edit).performClick();
        toast("发送成功");

        // Logging in as the invitee shows the invite from their side.
        StandIn.login(invitee);
        ArrayList<InviteInfo> received = ok(cb -> RCManager.getInstance().getInvites(0, cb));
        // The invite is recorded as coming from the device account, not from the phone user who
        // scanned.
        assertEquals(device, received.get(0).getInviteAccount());
        assertEquals("我是前台大屏", received.get(0).getMsg());
    }

    @Test
    public void managerRefusesAnApplication() {
        String applicant = fresh();
        // The applicant is a new user and so not a manager, and befriends the seed manager
        // account.
        newUser(applicant);
        ok(cb -> RCManager.getInstance().addFriend("13800000001", 0, cb));
        ChangeMangerActivity change = Robolectric.buildActivity(ChangeMangerActivity.class).setup().get();
        // For a non-manager the screen's title offers to choose the person to apply to.
        assertEquals("选择申请对象", text(change, R.id.title));
        row(change.findViewById(R.id.mRecyclerView), R.id.name, "").performClick();
        change.findViewById(R.id.confirm_btn).performClick();
        // The applicant first sees a tip that the application was sent.
        tips("申请");

        StandIn.login("13800000001");
        // The manager receives the application pop-up on login, and cancel refuses it.
        tips("申请成为管理员").findViewById(R.id.cancel_button).performClick();
        StandIn.login(applicant);
        // Back on the applicant's account, a refusal tip arrives, and the flag is checked to stay
        // at 0.
        tips("拒绝");
        refreshed(0);
    }

    @Test
    public void managerAgreesAndTheRoleIsHandedBack() {
        String applicant = fresh();
        newUser(applicant);
        ok(cb -> RCManager.getInstance().addFriend("13800000001", 0, cb));
        // Sends the application directly, and the four-argument reply is adapted to the
        // three-argument callback by dropping the code.
        ok(cb -> RCManager.getInstance().changeYunBangAdmin(1, (success, code, msg, data) -> cb.onCallback(success, msg, data)));
        Robolectric.buildActivity(YDDLoginActivity.class).setup();

        StandIn.login("13800000001");
        // The manager agrees, which is followed by a second tip saying the role was handed over,
        // and their own flag drops to 0.
        tips("申请成为管理员").findViewById(R.id.confirm_button).performClick();
        tips("管理权已移交").findViewById(R.id.confirm_button).performClick();
        StandIn.await(() -> RCManager.getInstance().getUser().getManagerYunbang() == 0);

        StandIn.login(applicant);
        // On the applicant's next login a tip says they became manager, and their flag turns to 1.
        tips("你已成为管理员").findViewById(R.id.confirm_button).performClick();
        StandIn.await(() -> RCManager.getInstance().getUser().getManagerYunbang() == 1);
        ChangeMangerActivity change = Robolectric.buildActivity(ChangeMangerActivity.class).setup().get();
        // Now that the user is a manager, the same screen's title offers to choose the person to
        // hand over to.
        assertEquals("选择移交对象", text(change, R.id.title));
        row(change.findViewById(R.id.mRecyclerView), R.id.name, "").performClick();
        change.findViewById(R.id.confirm_btn).performClick();
        tips("管理权已移交").findViewById(R.id.confirm_button).performClick();
        StandIn.await(change::isFinishing);
        assertEquals(0, RCManager.getInstance().getUser().getManagerYunbang());
        StandIn.login("13800000001");
        tips("你已成为管理员").findViewById(R.id.confirm_button).performClick();
        // Waits for the dialog to close so the flag is read after the role change has been
        // applied.
        StandIn.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, RCManager.getInstance().getUser().getManagerYunbang());
    }

    @Test
    public void yunbangRecordsAreSyncedIntoTheLocalTable() {
        // The new user's id is used in both record ids, so parallel or repeated runs do not share
        // rows.
        String me = newUser(fresh());
        String[] done = {null};
        // Uploads one record to the server under the id "base-"+me, which the sync must bring into
        // the local table.
        RCHttpUtils.uploadYBMessageInfo(RCManager.getInstance().getUser().getToken(), "base-" + me, me, 3, "20001", "m-" + me, 1000L,
                new YLCallbackHandler() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        done[0] = "ok";
                    }

                    @Override
                    public void onFailure(int statusCode, int errorCode, String reason) {
                        // A failure also ends the wait, by storing its reason.
                        done[0] = reason;
                    }
                });
        StandIn.await(() -> done[0] != null);
        // A local-only record with id 1 that the server does not hold, which the sync is expected
        // to drop.
        YBUploadInfo gone = new YBUploadInfo("old-" + me, me, 3, "20001", "old", 999L);
        gone.setId(1);
        RIMDatabase.getYBUploader().insertUploadInfo(me, gone);
        // Starting the main screen triggers the sync.
        Robolectric.buildActivity(MainActivity.class).setup();

        // The sync is done once the server record is local and the local-only record is gone.
        StandIn.await(() -> RIMDatabase.getYBUploader().queryYBUploadInfo(me, "base-" + me) != null
                && RIMDatabase.getYBUploader().queryYBUploadInfo(me, "old-" + me) == null);
        // The synced row gets an id above the seeded 1, so it did not take over the old row's id.
        assertTrue(RIMDatabase.getYBUploader().queryYBUploadInfo(me, "base-" + me).getId() > 1);
    }
}
