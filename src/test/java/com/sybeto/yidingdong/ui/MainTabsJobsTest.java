package com.sybeto.yidingdong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.rclib.RCManager;
import com.king.zxing.CaptureActivity;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.listener.RemoteCallback;
import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.rclib.model.Friend;
import com.sybeto.rclib.model.YLGroup;
import com.sybeto.rclib.model.YLGroupSets;
import com.sybeto.rclib.utils.ChatFactory;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.StandIn;
import com.sybeto.yidingdong.ui.chat.ChatActivity;
import com.sybeto.yidingdong.ui.friend.FriendInfoActivity;
import com.sybeto.yidingdong.ui.group.AddGroupActivity;
import com.sybeto.yidingdong.view.TipsDialog;
import com.sybeto.yidingdong.view.badge.QBadgeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;
import java.util.function.Consumer;

/** The tabs of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsJobsTest {

    private static final Random RANDOM = new Random();

    /**
     * On a device the user is always on some screen while the IM connection is up; MainApplication
     * hands incoming messages to the last resumed one.
     */
    public static void onScreen() {
        Robolectric.buildActivity(Activity.class).setup();
    }

    public static String fresh() {
        return "139" + (10000000 + RANDOM.nextInt(90000000));
    }

    /** Runs one RCManager call and returns its data once it has succeeded. */
    public static <T> T ok(Consumer<OnSimpleCallback<T>> call) {
        Object[] r = new Object[3];
        call.accept((success, error, data) -> {
            r[0] = success;
            r[1] = error;
            r[2] = data;
        });
        StandIn.await(() -> r[0] != null);
        assertTrue(String.valueOf(r[1]), (Boolean) r[0]);
        @SuppressWarnings("unchecked") T data = (T) r[2];
        return data;
    }

    /** Logs in a new user who creates a group with the given members and returns the group id. */
    public static String newGroup(String name, String... members) {
        StandIn.login(fresh());
        ok((OnSimpleCallback<String> cb) -> RCManager.getInstance().createGroup(name, members, "", cb));
        YLGroupSets sets = ok((OnSimpleCallback<YLGroupSets> cb) -> RCManager.getInstance().getComposeGroups(cb));
        for (YLGroup g : sets.baseGroup) if (g.getGroupName().equals(name)) return g.getGroupId();
        for (YLGroup g : sets.smartGroup) if (g.getGroupName().equals(name)) return g.getGroupId();
        throw new AssertionError("no group " + name);
    }

    public static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static View row(MainActivity activity, String title) {
        return row(activity.findViewById(R.id.mRecyclerView), title);
    }

    public static View row(RecyclerView list, String title) {
        StandIn.await(() -> find(list, title) != null);
        return find(list, title);
    }

    public static View find(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            TextView name = v.findViewById(R.id.name);
            if (name == null) name = v.findViewById(R.id.tv_book_name);
            if (name != null && title.equals(name.getText().toString())) return v;
        }
        return null;
    }

    /** Taps a sub-tab: the badge that ChatFragment lays over it takes the touch. */
    public static void tab(View radio) {
        ViewGroup box = (ViewGroup) radio.getParent();
        box.getChildAt(box.getChildCount() - 1).performClick();
    }

    /** Long-presses a row and taps the item of the menu that pops up. */
    public static void menu(View row, String item) {
        row.performLongClick();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
    }

    public static void tap(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            assertEquals(View.VISIBLE, view.getVisibility());
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tap(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** Confirms the TipDialogFragment that the last action showed. */
    public static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.determine).performClick();
    }

    public static void toast(String text) {
        StandIn.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The text of the badge that QBadgeView draws beside a view (null: none). */
    public static String badge(View target) {
        try {
            Field text = QBadgeView.class.getDeclaredField("badgeText");
            text.setAccessible(true);
            ViewGroup box = (ViewGroup) target.getParent();
            return (String) text.get(box.getChildAt(box.getChildCount() - 1));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void conversationsShowUnreadCountsAndOpenTheChat() {
        onScreen();
        String me = fresh();
        StandIn.login(me);
        String name = "B1-" + me;
        // with the company's big screen: a plain member sees the group among the others
        String gid = newGroup(name, me, "10004");
        ok((OnSimpleCallback<ChatMessage> cb) -> RCManager.getInstance().sendMediaMessage(true, gid, ChatFactory.createText("你好"), null, cb));
        StandIn.login(me);

        MainActivity activity = main();
        View row = row(activity, name);
        StandIn.await(() -> "1".equals(badge(activity.findViewById(R.id.dingDong))));
        assertEquals("你好", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals("1", badge(row.findViewById(R.id.avatar)));
        assertEquals(View.GONE, activity.findViewById(R.id.groupSort).getVisibility());

        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, (int) ok((OnSimpleCallback<Integer> cb) -> RCManager.getInstance().getUnreadCount(cb)));
    }

    @Test
    public void memberLeavesAGroupFromTheList() {
        onScreen();
        String me = fresh();
        StandIn.login(me);
        String name = "B2-" + me;
        String gid = newGroup(name, me);
        StandIn.login(me);

        MainActivity activity = main();
        menu(row(activity, name), "退出该群组");
        confirm();
        toast("删除成功");
        StandIn.await(() -> find(activity.findViewById(R.id.mRecyclerView), name) == null);
        assertFalse(ok((OnSimpleCallback<Boolean> cb) -> RCManager.getInstance().queryMemberWhetherInGroup(gid, cb)));
    }

    @Test
    public void ownerIsOfferedOnlyToDisbandHisGroup() {
        onScreen();
        String name = "B2o-" + fresh();
        newGroup(name, "13800000003");

        MainActivity activity = main();
        View row = row(activity, name);
        row.performLongClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.item2).getVisibility());
        tap(menu, "解散该群组");
        confirm();
        toast("删除成功");
        StandIn.await(() -> find(activity.findViewById(R.id.mRecyclerView), name) == null);
        YLGroupSets sets = ok((OnSimpleCallback<YLGroupSets> cb) -> RCManager.getInstance().getComposeGroups(cb));
        for (YLGroup g : sets.baseGroup) assertNotEquals(name, g.getGroupName());
    }

    @Test
    public void deletingAPrivateChatClearsItsHistory() {
        onScreen();
        String me = fresh();
        StandIn.login(me);
        StandIn.login(fresh());
        String friend = RCManager.getInstance().getUser().getUid();
        String friendName = RCManager.getInstance().getUser().getNickName();
        ok((OnSimpleCallback<Friend> cb) -> RCManager.getInstance().addFriend(me, 0, cb));
        StandIn.login(me);
        ok((OnSimpleCallback<ChatMessage> cb) -> RCManager.getInstance().sendMediaMessage(false, friend, ChatFactory.createText("在吗"), null, cb));

        MainActivity activity = main();
        menu(row(activity, friendName), "删除该聊天");
        confirm();
        StandIn.await(() -> find(activity.findViewById(R.id.mRecyclerView), friendName) == null);
        Object[] history = {null};
        RCManager.getInstance().obtainPrivateRemoteHistoryMessages(friend, 0, new RemoteCallback() {
            @Override
            public void onCallback(boolean success, String err, ArrayList<ChatMessage> list) {
                history[0] = list;
            }
        });
        StandIn.await(() -> history[0] != null);
        assertEquals(0, ((ArrayList<?>) history[0]).size());
    }

    @Test
    public void managerReordersSmartDeviceGroups() throws Exception {
        onScreen();
        StandIn.login("13800000001");
        String first = "B3a-" + fresh();
        String second = "B3b-" + fresh();
        for (String name : new String[]{first, second}) {
            ok((OnSimpleCallback<String> cb) -> RCManager.getInstance().createGroup(name, new String[]{"DP-0001"}, "", cb));
        }

        MainActivity activity = main();
        StandIn.await(() -> activity.findViewById(R.id.groupSort).getVisibility() == View.VISIBLE);
        tab(activity.findViewById(R.id.groupSort));
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        StandIn.await(() -> list.getAdapter().getItemCount() > 1);
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        row(activity, second);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(list.getItemDecorationCount() - 1)))
                .onMove(list, list.findViewHolderForAdapterPosition(last), list.findViewHolderForAdapterPosition(last - 1));
        activity.findViewById(R.id.commit).performClick();
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.commit).getVisibility());

        YLGroupSets sets = ok((OnSimpleCallback<YLGroupSets> cb) -> RCManager.getInstance().getComposeGroups(cb));
        ArrayList<String> order = new ArrayList<>();
        for (YLGroup g : sets.smartGroup) order.add(g.getGroupName());
        assertTrue(order.toString(), order.indexOf(second) == order.indexOf(first) - 1);
    }

    /** Follows a public group as a new user and opens the 关注 sub-tab. */
    private static MainActivity followed(String groupId) {
        onScreen();
        StandIn.login(fresh());
        ok((OnSimpleCallback<Boolean> cb) -> RCManager.getInstance().focusOperation(groupId, true, cb));
        MainActivity activity = main();
        tab(activity.findViewById(R.id.followedGroup));
        return activity;
    }

    private static ArrayList<String> followedIds() {
        ArrayList<YLGroup> groups = ok((OnSimpleCallback<ArrayList<YLGroup>> cb) -> RCManager.getInstance().obtainPublicGroups4Follow(cb));
        ArrayList<String> ids = new ArrayList<>();
        for (YLGroup g : groups) ids.add(g.getGroupId());
        return ids;
    }

    @Test
    public void followedPublicGroupIsUnfollowedFromItsRow() {
        MainActivity activity = followed("20003");
        menu(row(activity, "大厅公告"), "取消关注");
        toast("已取消");
        assertNull(find(activity.findViewById(R.id.mRecyclerView), "大厅公告"));
        assertFalse(followedIds().contains("20003"));
    }

    @Test
    public void vendorGroupCannotBeUnfollowed() {
        MainActivity activity = followed("20004");
        menu(row(activity, "厂商频道"), "取消关注");
        toast("定制群组，不能取消关注。");
        assertTrue(followedIds().contains("20004"));
    }

    @Test
    public void publicTabFollowsAGroupOfItsCategory() {
        onScreen();
        StandIn.login(fresh());
        MainActivity activity = main();
        activity.findViewById(R.id.bigScreen).performClick();
        row((RecyclerView) activity.findViewById(R.id.titleRecyclerView), "公告");
        menu(row(activity, "大厅公告"), "关注");
        toast("已关注");
        assertTrue(followedIds().contains("20003"));
    }

    @Test
    public void receivePaymentOpensItsWebPage() {
        onScreen();
        StandIn.login(fresh());
        MainActivity activity = main();
        activity.findViewById(R.id.add).performClick();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "收付款");
        Intent next = shadowOf(activity).getNextStartedActivity();
        WebBrowserActivity page = Robolectric.buildActivity(WebBrowserActivity.class, next).setup().get();
        assertEquals("收付款", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("http://app.example/manager/daping/pay.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** Scans a code from the "+" menu: the camera permission first, then the scanner's result. */
    private static void scan(MainActivity activity, String code) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.add).performClick();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "扫一扫");
        Intent scanner = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    private static Intent next(MainActivity activity) {
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void scanningAUserCodeOpensTheProfileAfterAskingForTheCamera() {
        onScreen();
        StandIn.login(fresh());
        MainActivity activity = main();
        activity.findViewById(R.id.add).performClick();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "扫一扫");
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());

        scan(activity, "{\"userid\":\"10002\"}");
        Intent next = next(activity);
        assertEquals(FriendInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10002", next.getStringExtra("friend"));
    }

    @Test
    public void scanningABigScreenCodeAddsItAsFriend() {
        onScreen();
        StandIn.login(fresh());
        MainActivity activity = main();
        scan(activity, "http://app.example/add?mac=00:11:22:33:44:55&userid=10004");
        toast("你们已经互为好友。");
        ArrayList<Friend> friends = ok((OnSimpleCallback<ArrayList<Friend>> cb) -> RCManager.getInstance().obtainFriends(-1, cb));
        assertEquals("10004", friends.get(0).getUserId());
    }

    @Test
    public void scanningAGroupCodeOpensTheChatForMembersAndTheJoinPageForOthers() {
        onScreen();
        String name = "B6-" + fresh();
        String gid = newGroup(name);
        MainActivity activity = main();
        row(activity, name);
        String code = "{\"groupid\":\"" + gid + "\"}";
        scan(activity, code);
        Intent chat = next(activity);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(gid, chat.getStringExtra("groupId"));

        StandIn.login(fresh());
        scan(activity, code);
        Intent join = next(activity);
        assertEquals(AddGroupActivity.class.getName(), join.getComponent().getClassName());
    }

    @Test
    public void unknownCodesAreRefusedButYunbangUpdateCodesPassSilently() {
        onScreen();
        StandIn.login(fresh());
        MainActivity activity = main();
        scan(activity, "{\"account_yunbang\":\"yb1\",\"qrcode_type\":\"update\"}");
        assertNull(ShadowToast.getTextOfLatestToast());
        scan(activity, "hello");
        toast("不可识别的二维码");
    }
}
