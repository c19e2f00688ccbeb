/*
 * Walks the account flows screen by screen under Robolectric against StubServer: launch through
 * intro and splash, SMS login, nickname, gender and avatar edits, the yidingdong number change,
 * password reset and change, and manual and forced logout. Each test starts from a random phone
 * number, clicks real views, and follows each started Intent by building the next activity with
 * next or nextIntent. Results are checked on screen, through toasts, popups and texts, and on the
 * server, by refreshing the user's data or asking it directly through passwordIs and errorOf.
 * Waits go through StandIn.await, since replies arrive on other threads and are delivered by
 * idling the main looper.
 */
package com.sybeto.yidingdong.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.sybeto.common.http.YLCallbackHandler;
import com.sybeto.common.utils.encrypt.MD5Util;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.http.RCHttpUtils;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.StandIn;
import com.sybeto.yidingdong.ui.dialog.TipDialogFragment;
import com.sybeto.yidingdong.util.ZxingTools;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;

import stubserver.StubServer;

/** Launch, SMS login, profile, ID number, password, logout; from the screens a user opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void launchSkipsIntroOnceChosenAndWaitsForAllPermissions() {
        StandIn.login(phone());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // Ticking "don't show again" moves the intro straight on to SplashActivity.
        gallery.findViewById(R.id.no_show_btn).performClick();
        next(gallery, SplashActivity.class);
        // "don't show again" is kept: the next launch goes straight on.
        next(Robolectric.buildActivity(GalleryActivity.class).setup().get(), SplashActivity.class);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash asks for all four permissions in one request.
        String[] perms = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(4, perms.length);
        // Four seconds pass with no answer, and the splash must not move on in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertNull(i.getComponent()); // only the system's permission prompt
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        // new int[4] holds four zeros, which equal PackageManager.PERMISSION_GRANTED, so every
        // permission is reported as granted.
        splash.onRequestPermissionsResult(17, perms, new int[4]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Once granted, three seconds are enough for the splash to start MainActivity.
        nextIntent(splash, MainActivity.class);
    }

    @Test
    public void smsLoginOpensProfileSummary() {
        // Only the server is started here: the login itself goes through the login screen.
        StandIn.server();
        String phone = phone();
        YDDLoginActivity login = Robolectric.buildActivity(YDDLoginActivity.class).setup().get();
        login.findViewById(R.id.send_btn).performClick();
        // An empty phone field gives a toast right after the click.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.phone_et)).setText(phone);
        login.findViewById(R.id.send_btn).performClick();
        // security_view appears once the code has been requested, and the number is then shown
        // with the +86 prefix.
        StandIn.await(() -> login.findViewById(R.id.security_view) != null);
        assertEquals("+86 " + phone, text(login, R.id.phone_tv));
        // StubServer.smsCode reads back the code the server issued for this phone.
        type(login, StubServer.smsCode(phone));
        MineActivity mine = next(login, MineActivity.class);
        assertEquals(phone, RCManager.getInstance().getUser().getAccount());
        // The default nickname ends with the phone's last four digits: substring(7) of 13912345678
        // gives 5678.
        assertEquals("用户" + phone.substring(7), text(mine, R.id.name));
        mine.findViewById(R.id.enterChatPage).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongSmsCodeShowsServerReason() {
        StandIn.server();
        YDDLoginActivity login = Robolectric.buildActivity(YDDLoginActivity.class).setup().get();
        String phone = phone();
        ((EditText) login.findViewById(R.id.phone_et)).setText(phone);
        login.findViewById(R.id.send_btn).performClick();
        StandIn.await(() -> login.findViewById(R.id.security_view) != null);
        // Picks a code that cannot match: 000000, or 111111 if 000000 happens to be the issued
        // code.
        type(login, "000000".equals(StubServer.smsCode(phone)) ? "111111" : "000000");
        StandIn.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code must leave the user on the login screen, with no screen started.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void nicknameAndGenderEditsReachServer() {
        StandIn.login(phone());
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // A new account's gender reads 女 before any edit.
        assertEquals("女", text(mine, R.id.myGender));
        mine.findViewById(R.id.modifyMyNickname).performClick();
        EditUserInfoActivity name = next(mine, EditUserInfoActivity.class);
        ((EditText) name.findViewById(R.id.editText)).setText("小#明");
        assertEquals("", text(name, R.id.editText)); // input with special characters is refused
        ((EditText) name.findViewById(R.id.editText)).setText("小明");
        name.findViewById(R.id.save).performClick();
        // The edit screen finishes after saving, so waiting for isFinishing waits for the server's
        // reply.
        StandIn.await(name::isFinishing);
        mine.findViewById(R.id.modifyMyGender).performClick();
        EditUserSexActivity sex = next(mine, EditUserSexActivity.class);
        sex.findViewById(R.id.layout_man_sex).performClick();
        sex.findViewById(R.id.save).performClick();
        StandIn.await(sex::isFinishing);
        // refresh reloads the user from the server, so the asserts below check what the server
        // stored.
        refresh();
        assertEquals("小明", RCManager.getInstance().getUser().getNickName());
        assertEquals(1, RCManager.getInstance().getUser().getUserSex());

        // the QR card of a new user, who has set no avatar of their own
        QRCodeBusinessCardActivity card = Robolectric.buildActivity(QRCodeBusinessCardActivity.class).setup().get();
        ImageView qr = card.findViewById(R.id.qrCode);
        // The QR image is set later than setup, so the test waits for it, then decodes it and
        // expects the JSON {"userid": uid}.
        StandIn.await(() -> qr.getDrawable() != null);
        assertEquals("{\"userid\":\"" + RCManager.getInstance().getUser().getUid() + "\"}",
                ZxingTools.readQRCode(((BitmapDrawable) qr.getDrawable()).getBitmap()));
    }

    @Test
    public void pickedAvatarIsUploadedAndSaved() throws Exception {
        StandIn.login(phone());
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        mine.findViewById(R.id.userInfo).performClick();
        EditHeadImageActivity edit = next(mine, EditHeadImageActivity.class);
        // selectPhoto must open the image picker's ImageGridActivity.
        edit.selectPhoto(null);
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        File picture = new File(edit.getCacheDir(), "me.png");
        // A four-byte file in the cache is handed back as the picked item, the way ImagePicker
        // returns its result.
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4});
        ImageItem item = new ImageItem();
        item.path = picture.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        shadowOf(edit).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        edit.findViewById(R.id.save).performClick();
        StandIn.await(edit::isFinishing);
        refresh();
        String url = RCManager.getInstance().getUser().getImagePath();
        // The avatar URL from the server must return exactly those four bytes, so the upload
        // reached the server unchanged.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3, 4}, in.readAllBytes());
        }
    }

    @Test
    public void idNumberChangeNeedsPasswordFreeNumberAndAgreement() {
        StandIn.login(phone());
        // A known password is set first, since changing the number asks for it.
        setPassword("abc12345");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.ll_dept).performClick();
        EditYidingdongNumberActivity show = next(info, EditYidingdongNumberActivity.class);
        show.findViewById(R.id.modify).performClick();
        ModifyYidingdongNumberPasswordActivity pwd = next(show, ModifyYidingdongNumberPasswordActivity.class);
        ((EditText) pwd.findViewById(R.id.password_edit)).setText("abc12346");
        pwd.findViewById(R.id.sure_btn).performClick();
        StandIn.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) pwd.findViewById(R.id.password_edit)).setText("abc12345");
        pwd.findViewById(R.id.sure_btn).performClick();
        ModifyYidingdongNumberActivity number = next(pwd, ModifyYidingdongNumberActivity.class);

        ((EditText) number.findViewById(R.id.password_edit)).setText("lina");
        number.findViewById(R.id.sure_btn).performClick();
        StandIn.await(() -> popup() != null && popup().findViewById(R.id.tv) != null);
        assertEquals("该叮咚号已经被使用", text(popup(), R.id.tv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // "n" plus a new random phone number is unlikely to be taken by any other test.
        String free = "n" + phone();
        ((EditText) number.findViewById(R.id.password_edit)).setText(free);
        number.findViewById(R.id.sure_btn).performClick();
        StandIn.await(() -> popup().findViewById(R.id.sure_button) != null);
        View agree = popup();
        agree.findViewById(R.id.sure_button).performClick();
        assertFalse(number.isFinishing()); // nothing is sent before the agreement is ticked
        // Only after the agreement's radio button is ticked does the confirm button send the
        // change and close the screen.
        agree.findViewById(R.id.radioButton).performClick();
        agree.findViewById(R.id.sure_button).performClick();
        StandIn.await(number::isFinishing);
        refresh();
        assertEquals(free, RCManager.getInstance().getUser().getYddNumber());
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        String phone = phone();
        StandIn.login(phone);
        ModifPasswordActivity modify = Robolectric.buildActivity(ModifPasswordActivity.class).setup().get();
        modify.findViewById(R.id.miss_password).performClick();
        // The popup's confirm button leads on to the SMS code screen.
        popup().findViewById(R.id.btn_delete).performClick();
        ModifPasswordSendMessageActivity code = next(modify, ModifPasswordSendMessageActivity.class);
        ((EditText) code.findViewById(R.id.verificationCode_edit)).setText("000000");
        code.findViewById(R.id.next_tep).performClick();
        StandIn.await(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) code.findViewById(R.id.verificationCode_edit)).setText(StubServer.smsCode(phone));
        code.findViewById(R.id.next_tep).performClick();
        MissPasswordActivity reset = next(code, MissPasswordActivity.class);
        ((EditText) reset.findViewById(R.id.new_password1)).setText("xyz98765");
        ((EditText) reset.findViewById(R.id.new_password2)).setText("xyz98765");
        reset.findViewById(R.id.save).performClick();
        StandIn.await(reset::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // passwordIs asks the server whether the new password's hash now matches.
        assertTrue(passwordIs("xyz98765"));
    }

    @Test
    public void passwordChangeChecksFormMatchAndOldPassword() {
        StandIn.login(phone());
        setPassword("abc12345");
        ModifPasswordActivity modify = Robolectric.buildActivity(ModifPasswordActivity.class).setup().get();
        // change returns the toast present right after the click, so these three checks must
        // answer without a server round trip: all digits, 6 characters where 8 to 16 are needed,
        // and two different new passwords.
        assertEquals("密码必须是数字、字符组合（不能是纯数字）", change(modify, "abc12345", "12345678", "12345678"));
        assertEquals("密码必须是8~16位", change(modify, "abc12345", "abc123", "abc123"));
        assertEquals("两次新密码不一致", change(modify, "abc12345", "abc123456", "abc123457"));
        // A wrong old password is refused by the server, so the test waits for its failure toast.
        change(modify, "abc12399", "abc123456", "abc123456");
        StandIn.await(() -> ShadowToast.getTextOfLatestToast().startsWith("修改失败，"));
        change(modify, "abc12345", "abc123456", "abc123456");
        StandIn.await(modify::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(passwordIs("abc123456"));
    }

    @Test
    public void manualLogoutEndsSessionAndReturnsToLogin() {
        StandIn.login(phone());
        // The token is kept so the server can be asked about it after logout.
        String token = RCManager.getInstance().getUser().getToken();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.tv_logout).performClick();
        popup().findViewById(R.id.btn_delete).performClick();
        Intent login = nextIntent(info, YDDLoginActivity.class);
        // The login screen is started with FLAG_ACTIVITY_CLEAR_TASK, so no earlier screen stays
        // below it.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(RCManager.getInstance().hasLogin());
        // The server must answer 301 to the old token: the session has ended there too.
        assertEquals(301, errorOf(token));
    }

    @Test
    public void loginOnAnotherDeviceForcesLogout() {
        String phone = phone();
        StandIn.login(phone);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The same account logs in elsewhere.
        final boolean[] sent = {false};
        // Both calls go directly through RCHttpUtils with handlers that ignore failure; if the
        // code request fails, sent[0] stays false and the wait times out.
        RCHttpUtils.getCode(phone, 1, handler(() -> sent[0] = true));
        StandIn.await(() -> sent[0]);
        RCHttpUtils.loginByMobile(phone, StubServer.smsCode(phone), handler(() -> { }));
        // The app reports the other login in a TipDialogFragment tagged "tag"; the test waits for
        // it to be added and then shown.
        StandIn.await(() -> info.getSupportFragmentManager().findFragmentByTag("tag") != null);
        TipDialogFragment tip = (TipDialogFragment) info.getSupportFragmentManager().findFragmentByTag("tag");
        StandIn.await(tip::isVisible);
        assertEquals("您的账号已在其他设备登录", text(tip.getView(), R.id.msg));
        tip.getView().findViewById(R.id.determine).performClick();
        nextIntent(info, YDDLoginActivity.class);
        // The session ends after the dialog is confirmed, possibly after a reply, hence the wait.
        StandIn.await(() -> !RCManager.getInstance().hasLogin());
    }

    // ---- helpers

    private static String phone() {
        // 10000000 + nextInt(90000000) lies in 10000000 to 99999999, always eight digits, so each
        // number has 11 digits, from 13910000000 to 13999999999.
        return "139" + (10000000 + new Random().nextInt(90000000));
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Keys in the SMS code one digit at a time, as its one-character field takes them. */
    private static void type(Activity a, String code) {
        // Each setText replaces the field's text with one digit; the screen must take each digit
        // before the next is set.
        for (char c : code.toCharArray()) {
            ((EditText) a.findViewById(R.id.item_edittext)).setText(String.valueOf(c));
        }
    }

    private static View popup() {
        android.widget.PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Null until the app has shown any popup, which is why callers check for null while
        // waiting.
        return w == null ? null : w.getContentView();
    }

    private static Intent nextIntent(Activity from, Class<? extends Activity> type) {
        // peek waits without taking the intent; the get that follows takes it, so a later call
        // sees the next one.
        StandIn.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // The new activity is built from the started intent itself, so its extras reach the
        // screen.
        return Robolectric.buildActivity(type, nextIntent(from, type)).setup().get();
    }

    private static String change(ModifPasswordActivity a, String old, String new1, String new2) {
        ((EditText) a.findViewById(R.id.old_password)).setText(old);
        ((EditText) a.findViewById(R.id.new_password1)).setText(new1);
        ((EditText) a.findViewById(R.id.new_password2)).setText(new2);
        a.findViewById(R.id.save).performClick();
        // Returns the toast right after the click without waiting; callers whose check needs the
        // server await the toast themselves.
        return ShadowToast.getTextOfLatestToast();
    }

    private static void setPassword(String password) {
        final boolean[] done = {false};
        // The password is MD5-hashed before it is sent, and passwordIs hashes the same way, so the
        // two can be compared.
        RCManager.getInstance().resetPwd(MD5Util.md5(password), (ok, reason, data) -> done[0] = ok);
        StandIn.await(() -> done[0]);
    }

    private static boolean passwordIs(String password) {
        final Boolean[] result = {null};
        // result[0] takes the server's answer in data; if that is null, the wait below times out.
        RCManager.getInstance().checkPassword(MD5Util.md5(password), (ok, reason, data) -> result[0] = data);
        StandIn.await(() -> result[0] != null);
        return result[0];
    }

    private static void refresh() {
        final boolean[] done = {false};
        RCManager.getInstance().refreshMyInfo((ok, reason, data) -> done[0] = ok);
        StandIn.await(() -> done[0]);
    }

    /** The error code the server gives a request made with this token. */
    private static int errorOf(String token) {
        // -1 means no reply yet; success is reported as 100, and failure as the server's own error
        // code.
        final int[] code = {-1};
        RCHttpUtils.refreshMyInfo(token, new YLCallbackHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                code[0] = 100;
            }

            @Override
            public void onFailure(int status, int errorCode, String reason) {
                code[0] = errorCode;
            }
        });
        StandIn.await(() -> code[0] != -1);
        return code[0];
    }

    private static YLCallbackHandler handler(Runnable onSuccess) {
        // Failure is ignored here, so a wait on the success action times out instead.
        return new YLCallbackHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                onSuccess.run();
            }

            @Override
            public void onFailure(int status, int errorCode, String reason) {
            }
        };
    }
}
