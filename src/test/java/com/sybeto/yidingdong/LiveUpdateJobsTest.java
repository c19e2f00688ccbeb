/*
 * Drives MainActivity and its chat list through messages and commands that come from a second
 * account, and checks the notification, the live order and badges of the list, the offline banner
 * and rows leaving the list. Each test logs in a fresh user through StandIn, builds screens with
 * Robolectric, and waits with StandIn.await, which idles the main looper until replies from other
 * threads land. Shared steps come from MainTabsJobsTest. sender logs in another account only to
 * capture its identity, so the test's own user is logged in again after it; send then posts a text
 * as that account straight to the server's /im/send endpoint.
 */
package com.sybeto.yidingdong;

import static com.sybeto.yidingdong.ui.MainTabsJobsTest.badge;
import static com.sybeto.yidingdong.ui.MainTabsJobsTest.confirm;
import static com.sybeto.yidingdong.ui.MainTabsJobsTest.find;
import static com.sybeto.yidingdong.ui.MainTabsJobsTest.fresh;
import static com.sybeto.yidingdong.ui.MainTabsJobsTest.newGroup;
import static com.sybeto.yidingdong.ui.MainTabsJobsTest.ok;
import static com.sybeto.yidingdong.ui.MainTabsJobsTest.onScreen;
import static com.sybeto.yidingdong.ui.MainTabsJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.http.model.msgext.MsgExtFactory;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.Friend;
import com.sybeto.rclib.model.User;
import com.sybeto.rclib.utils.ChatFactory;
import com.sybeto.yidingdong.ui.MainActivity;
import com.sybeto.yidingdong.ui.chat.ChatActivity;
import com.sybeto.yidingdong.util.NotificationManagerCompat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import io.rong.imlib.RongIMClient;

/** Notifications, live updates and commands from the user's other client. */
@RunWith(RobolectricTestRunner.class)
public class LiveUpdateJobsTest {

    /** A new user, logged in for a moment: uid, nickname, IM token, avatar. */
    private static String[] sender() {
        // Logging in the second account replaces the current session in RCManager, so each caller
        // here logs its own user in again after calling sender.
        StandIn.login(fresh());
        User u = RCManager.getInstance().getUser();
        // send reads these values back by index: 0 for the uid, 1 for the name, 2 for the IM token
        // and 3 for the avatar path.
        return new String[]{u.getUid(), u.getNickName(), u.getRCToken(), u.getImagePath()};
    }

    /** The sender's own IM client sends a text (type 1 private, 3 group) through the stand-in's IM hub. */
    private static void send(String[] from, int type, String target, String text) throws Exception {
        // The message is an RC:TxtMsg whose body comes from ChatFactory, with the sender's id,
        // name and portrait attached as its user block.
        JSONObject user = new JSONObject().put("id", from[0]).put("name", from[1]).put("portrait", from[3]);
        JSONObject content = new JSONObject().put("objectName", "RC:TxtMsg")
                .put("content", ChatFactory.createText(text).toString()).put("user", user);
        // StandIn.server() starts the server on first use and returns its base URL, so send also
        // works as a test's first call.
        HttpURLConnection c = (HttpURLConnection) new URL(StandIn.server() + "/im/send").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The token names the sending account; type and target choose a private chat with a
            // user's uid or a group chat with a group id.
            out.write(new JSONObject().put("token", from[2]).put("type", type).put("target", target)
                    .put("content", content).toString().getBytes(StandardCharsets.UTF_8));
        }
        // The hub must answer with code 100; reading the reply also completes the request.
        assertEquals(100, new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("code"));
    }

    @Test
    public void messageInTheBackgroundIsNotifiedWithItsCount() throws Exception {
        // The sender is created before the user's own login so that the user's session is the one
        // left current.
        String[] from = sender();
        StandIn.login(fresh());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing and stopping the screen puts the app in the background before any message
        // arrives.
        main.pause().stop();
        // The expected count is the unread total before these messages plus the two sent: if
        // unReadMsgCount is 3, the second notification must read "[5条]第二条".
        int count = MainApplication.unReadMsgCount + 2;

        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        send(from, 1, RCManager.getInstance().getUser().getUid(), "第一条");
        // Each message is notified once the sender's avatar has loaded, and two loads may end in either
        // order (Glide hands over a loaded avatar at once, a fresh one a post later): the second message
        // comes after the first one's notification, as messages some time apart do.
        StandIn.await(() -> notifications.size() == 1
                && notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT).endsWith("第一条"));
        send(from, 1, RCManager.getInstance().getUser().getUid(), "第二条");
        // Still exactly one notification: the second message updates the same entry instead of
        // adding another.
        StandIn.await(() -> notifications.size() == 1
                && ("[" + count + "条]第二条").equals(notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT)));
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals(from[1], n.extras.getString(Notification.EXTRA_TITLE));
        // The notification's content intent must open ChatActivity with the sender's uid in the
        // "friendid" extra.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(from[0], open.getStringExtra("friendid"));

        // Bringing MainActivity back to the foreground must clear the notification.
        main.start().resume();
        assertEquals(0, notifications.size());
    }

    @Test
    public void notificationPermissionIsAskedForOnce() {
        onScreen();
        StandIn.login(fresh());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications switched off, the screen asks the user to enable them; confirm()
        // accepts, and the app must open its system settings page.
        shadowOf(manager).setNotificationsEnabled(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        confirm();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        // A second launch must not show the prompt again: no fragment is found under the
        // NotificationManagerCompat.spName tag.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(again.getSupportFragmentManager().findFragmentByTag(NotificationManagerCompat.spName));
    }

    @Test
    public void newMessagesUpdateTheListLiveAndMoveTheirChatToTheTop() throws Exception {
        onScreen();
        String me = fresh();
        StandIn.login(me);
        String[] from = sender();
        // The group names embed the user's own login value, so they cannot clash with groups made
        // by other tests.
        String older = "K2a-" + me;
        String newer = "K2b-" + me;
        // The list sorts by the second of each chat's last message.
        String olderId = newGroup(older, me);
        // The list orders by whole seconds, so a one-second gap keeps the two groups from tying.
        Thread.sleep(1000);
        newGroup(newer, me);
        Thread.sleep(1000);
        // This login makes this test's user current again after sender().
        StandIn.login(me);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        row(activity, older);
        // Before any message, the newer group heads the list.
        StandIn.await(() -> newer.equals(((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString()));

        // A group message (type 3) to the older group must move it to the top, with its text as
        // the row's content and an unread badge of 1 on both the row's avatar and the dingDong
        // tab.
        send(from, 3, olderId, "开会了");
        StandIn.await(() -> older.equals(((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString()));
        View row = list.getChildAt(0);
        assertEquals("开会了", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals("1", badge(row.findViewById(R.id.avatar)));
        assertEquals("1", badge(activity.findViewById(R.id.dingDong)));
    }

    @Test
    public void connectionLossShowsTheOfflineBanner() throws Exception {
        onScreen();
        StandIn.login(fresh());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reads RongIMClient's private static statusListener by reflection, so the test can hand
        // it connection statuses directly.
        java.lang.reflect.Field listener = RongIMClient.class.getDeclaredField("statusListener");
        listener.setAccessible(true);
        RongIMClient.ConnectionStatusListener sdk = (RongIMClient.ConnectionStatusListener) listener.get(null);
        View banner = activity.findViewById(R.id.networkUnavailable);

        sdk.onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
        StandIn.await(() -> banner.getVisibility() == View.VISIBLE);
        sdk.onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        // The banner must be GONE once connected again, not merely hidden.
        StandIn.await(() -> banner.getVisibility() == View.GONE);
    }

    @Test
    public void conversationDeletedOnTheOtherClientLeavesTheList() throws Exception {
        onScreen();
        String me = fresh();
        StandIn.login(me);
        String[] friend = sender();
        // This runs while the friend account from sender() is still logged in, before the test's
        // own user logs in again.
        ok((OnSimpleCallback<Friend> cb) -> RCManager.getInstance().addFriend(me, 0, cb));
        StandIn.login(me);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        send(friend, 1, RCManager.getInstance().getUser().getUid(), "在吗");
        // A chat that is not listed yet is fetched again a second later.
        StandIn.await(() -> {
            // Each check also moves the looper clock 200 ms, so the one-second refetch for an
            // unlisted chat can fire; a plain idle would not advance time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return find(activity.findViewById(R.id.mRecyclerView), friend[1]) != null;
        });

        // The delete-conversation command for the friend's private chat (type 1) is sent through
        // extendCommand, and the friend's row must then leave the list.
        ok((OnSimpleCallback<Boolean> cb) -> RCManager.getInstance().extendCommand(
                MsgExtFactory.createExtDeleteConversation(friend[0], 1, false), cb));
        StandIn.await(() -> find(activity.findViewById(R.id.mRecyclerView), friend[1]) == null);
    }

    @Test
    public void groupLeftOnTheOtherClientLeavesTheList() {
        onScreen();
        String me = fresh();
        String name = "K3-" + me;
        StandIn.login(me);
        String gid = newGroup(name, me);
        StandIn.login(me);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        StandIn.await(() -> find(list, name) != null);

        String uid = RCManager.getInstance().getUser().getUid();
        // The user is removed from the group on the server first, then the exit-group command for
        // gid is sent; the test expects the row gone after both.
        ok((OnSimpleCallback<Boolean> cb) -> RCManager.getInstance().deleteMemberFromGroup(gid, new String[]{uid}, false, cb));
        ok((OnSimpleCallback<Boolean> cb) -> RCManager.getInstance().extendCommand(MsgExtFactory.createExtExitGroup(gid, 1), cb));
        StandIn.await(() -> find(list, name) == null);
    }
}
