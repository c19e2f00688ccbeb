/*
 * Drives the app's friend screens under Robolectric, with several users created through
 * StandIn.login and switched between inside one test. Each test builds its friendships and
 * requests through RCManager calls wrapped by ok(), opens the screen with start() or
 * Robolectric.buildActivity, then waits on rows, toasts and dialogs with the polling helpers
 * row(), toast() and confirm(). All of these helpers wait through StandIn.await, because RCManager
 * replies and screen updates come later. A test that switches user must log back in as the viewing
 * user before it opens that user's screens.
 */
package com.sybeto.yidingdong.ui.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.RemoteCallback;
import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.Friend;
import com.sybeto.rclib.model.InviteInfo;
import com.sybeto.rclib.utils.ChatFactory;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.StandIn;
import com.sybeto.yidingdong.ui.MainActivity;
import com.sybeto.yidingdong.ui.chat.ChatActivity;
import com.sybeto.yidingdong.view.badge.QBadgeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.function.Consumer;

import stubserver.StubServer;

/** Friends, requests, address book, recommendations, friend details, clearing a chat. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {

    private static final Random RANDOM = new Random();

    public static String fresh() {
        // Always "139" followed by eight digits from 10000000 to 99999999, so each call gives an
        // eleven-digit phone number that is most likely unused.
        return "139" + (10000000 + RANDOM.nextInt(90000000));
    }

    /** Runs one RCManager call and returns its data once it has succeeded. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> T ok(Consumer<OnSimpleCallback> call) {
        // Slots: [0] the success flag, [1] the error text, [2] the data. The await keys on [0]
        // only, because the data can be null even when the call succeeds.
        Object[] r = new Object[3];
        call.accept((success, error, data) -> {
            r[0] = success;
            r[1] = error;
            r[2] = data;
        });
        StandIn.await(() -> r[0] != null);
        // The error text becomes the assertion message, so a failed call shows the server's reason
        // in the test output.
        assertTrue(String.valueOf(r[1]), (Boolean) r[0]);
        return (T) r[2];
    }

    /** Logs a new user in and returns the user id. */
    public static String newUser(String phone) {
        // Leaves the new user logged in, so any later RCManager call acts as this user until the
        // next login.
        StandIn.login(phone);
        return RCManager.getInstance().getUser().getUid();
    }

    public static View row(RecyclerView list, int id, String text) {
        // Waits until a matching row is on screen, then searches again to return it; the view
        // found inside the lambda is not kept.
        StandIn.await(() -> find(list, id, text) != null);
        return find(list, id, text);
    }

    private static View find(RecyclerView list, int id, String text) {
        // Only checks the rows the RecyclerView has attached, so rows scrolled out of view are
        // never found. With an empty text, any row whose view is visible matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            // A row matches when its view with this id is visible and its text contains the given
            // text, so a partial text is enough.
            if (t != null && t.getVisibility() == View.VISIBLE && t.getText().toString().contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    public static void toast(String text) {
        // Passes only once the latest toast has exactly this text; an earlier toast with the same
        // text also counts if no toast came after it.
        StandIn.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the confirm button of the TipDialogFragment the activity shows. */
    static void confirm(FragmentActivity activity) {
        // Finds the dialog by the fragment tag "tag" and taps its view with id determine.
        StandIn.await(() -> activity.getSupportFragmentManager().findFragmentByTag("tag") != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag")).getView().findViewById(R.id.determine).performClick();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ArrayList<InviteInfo> sent() {
        return ok(cb -> RCManager.getInstance().getInvites(1, cb));
    }

    private static String badge(View target) {
        // The badge is found as a QBadgeView sibling of the target in the target's parent, and its
        // text is read from the private field badgeText through reflection.
        ViewGroup box = (ViewGroup) target.getParent();
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof QBadgeView) return ReflectionHelpers.getField(box.getChildAt(i), "badgeText");
        }
        return null;
    }

    @Test
    public void friendsTabListsFriendsAndRequestsAndOpensAProfile() {
        // The friend is created first so that its nickname can be read while it is still the
        // logged-in user.
        String friendId = newUser(fresh());
        String friendName = RCManager.getInstance().getUser().getNickName();
        String phone = fresh();
        String me = newUser(phone);
        ok(cb -> RCManager.getInstance().addFriend(friendId, 0, cb));
        // A third, throwaway user sends me a request, which should make the badge read "1".
        StandIn.login(fresh());
        ok(cb -> RCManager.getInstance().addInvite(me, "hi", cb));
        // Logs back in as me so that MainActivity shows my friends and my requests.
        StandIn.login(phone);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.friend).performClick();
        View row = row(main.findViewById(R.id.book_layout), R.id.tv_book_name, friendName);
        StandIn.await(() -> "1".equals(badge(main.findViewById(R.id.close_btn))));
        // For a plain new user the big-screen tab stays hidden; the next test shows the case where
        // it appears.
        assertEquals(View.GONE, main.findViewById(R.id.bigScreenFriends).getVisibility());

        row.performClick();
        // The tap should start FriendInfoActivity with the friend's user id in the "friend" extra,
        // the same extra that profile() sets.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(friendId, next.getStringExtra("friend"));
    }

    @Test
    public void managersSeeTheirBigScreensUnderTheirCompany() {
        // A fixed, already existing account whose friends tab is expected to offer big screens.
        StandIn.login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.friend).performClick();
        RecyclerView list = main.findViewById(R.id.book_layout);
        StandIn.await(() -> list.getAdapter().getItemCount() > 0);
        View tab = main.findViewById(R.id.bigScreenFriends);
        assertEquals(View.VISIBLE, tab.getVisibility());
        tab.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.infoHolder).getVisibility());
        StandIn.await(() -> "示例科技".equals(((TextView) main.findViewById(R.id.name)).getText().toString()));
        // After the tab switch, each listed item must have view type 0, and the list must not be
        // empty.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) assertEquals(0, list.getAdapter().getItemViewType(i));
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void profileOffersWhatTheRelationAllows() {
        String other = fresh();
        String otherId = newUser(other);
        String mine = fresh();
        String me = newUser(mine);
        // Only my side adds the other user. Deleting then gives two different states: the other
        // user's view of me and my view of the former friend.
        ok(cb -> RCManager.getInstance().addFriend(otherId, 0, cb));
        FriendInfoActivity friend = start(FriendInfoActivity.class, profile(otherId));
        // Waits for the profile to load, shown by a non-empty name and the button text for an
        // existing friend.
        StandIn.await(() -> text(friend, R.id.name).length() > 0 && "发送私聊消息".equals(text(friend, R.id.sendMessage)));
        friend.findViewById(R.id.deleteAndExit).performClick();
        confirm(friend);
        toast("删除成功");
        assertTrue(friend.isFinishing());

        // the other side still lists me: it may edit or delete me, or invite me again
        StandIn.login(other);
        FriendInfoActivity kept = start(FriendInfoActivity.class, profile(me));
        StandIn.await(() -> "邀请成为好友".equals(text(kept, R.id.sendMessage)));
        assertEquals(View.VISIBLE, kept.findViewById(R.id.deleteAndExit).getVisibility());

        StandIn.login(mine);
        FriendInfoActivity former = start(FriendInfoActivity.class, profile(otherId));
        // Seen from my side, the former friend offers re-adding and no delete button. Tapping the
        // button sends the request directly, and the button then switches back to the text for an
        // existing friend.
        StandIn.await(() -> "重新添加成为好友".equals(text(former, R.id.sendMessage)));
        assertEquals(View.GONE, former.findViewById(R.id.deleteAndExit).getVisibility());
        former.findViewById(R.id.sendMessage).performClick();
        toast("发送成功");
        StandIn.await(() -> "发送私聊消息".equals(text(former, R.id.sendMessage)));

        // A fixed user id that is not related to this new user, so its profile offers the plain
        // invitation, which opens AddFriendActivity instead of sending.
        FriendInfoActivity stranger = start(FriendInfoActivity.class, profile("10002"));
        StandIn.await(() -> "邀请成为好友".equals(text(stranger, R.id.sendMessage)));
        stranger.findViewById(R.id.sendMessage).performClick();
        assertEquals(AddFriendActivity.class.getName(), shadowOf(stranger).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void friendRequestGoesOutWithTheGreeting() {
        String target = fresh();
        String targetId = newUser(target);
        StandIn.login(fresh());
        // The Friend passed to AddFriendActivity comes from getFriendInfo, as seen by a new user
        // who is not yet related to the target.
        Friend friend = ok(cb -> RCManager.getInstance().getFriendInfo(targetId, cb));
        AddFriendActivity add = start(AddFriendActivity.class, new Intent(app(), AddFriendActivity.class).putExtra("friend", friend));
        // The request screen fills the greeting from the user's name, and the same text must
        // arrive unchanged in the outbox below.
        String greeting = "我是" + RCManager.getInstance().getUser().getName();
        assertEquals(greeting, text(add, R.id.editTextTextPersonName));
        add.findViewById(R.id.edit).performClick();
        toast("发送成功");
        assertTrue(add.isFinishing());

        // A null intent makes Robolectric build a default one; these screens need no extras.
        Activity outbox = start(com.sybeto.yidingdong.ui.FriendMessageConfirmAcitivty.class, null);
        View row = row(outbox.findViewById(R.id.book_layout_near), R.id.friend_name, friend.getNickName());
        assertEquals(greeting, ((TextView) row.findViewById(R.id.friend_from)).getText().toString());
    }

    @Test
    public void friendRequestThatFailsKeepsTheScreen() {
        StandIn.login(fresh());
        // addFriend has already made user 10002 a friend, so sending a request to it afterwards is
        // expected to fail with a toast that mentions friends.
        Friend lina = ok(cb -> RCManager.getInstance().addFriend("10002", 0, cb));
        AddFriendActivity add = start(AddFriendActivity.class, new Intent(app(), AddFriendActivity.class).putExtra("friend", lina));
        add.findViewById(R.id.edit).performClick();
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("好友"));
        ((TextView) add.findViewById(R.id.editTextTextPersonName)).setText("");
        add.findViewById(R.id.edit).performClick();
        toast("申请内容为必填项");
        assertFalse(add.isFinishing());
    }

    @Test
    public void receivedRequestIsAccepted() {
        String phone = fresh();
        String me = newUser(phone);
        // newUser logs the asker in, so addInvite goes out from the asker to me.
        String asker = newUser(fresh());
        ok(cb -> RCManager.getInstance().addInvite(me, "hello", cb));
        StandIn.login(phone);
        Activity inbox = start(com.sybeto.yidingdong.ui.FriendMessageAcitivty.class, null);
        RecyclerView near = inbox.findViewById(R.id.book_layout_near);
        // Finds the pending request by its accept button text; after the tap, the same button must
        // change to the "added" text.
        View row = row(near, R.id.friend_staute, "同意");
        assertEquals("hello", ((TextView) row.findViewById(R.id.friend_from)).getText().toString());
        row.findViewById(R.id.friend_staute).performClick();
        row(near, R.id.friend_staute, "已添加");
        // The accept must also reach the server: my friends list then has to contain the asker.
        ArrayList<Friend> friends = ok(cb -> RCManager.getInstance().obtainFriends(-1, cb));
        assertTrue(friends.stream().anyMatch(f -> f.getUserId().equals(asker)));
    }

    @Test
    public void addressBookMarksFriendsAndInvitesOthersByPhone() {
        String friendPhone = fresh();
        newUser(friendPhone);
        String friendName = RCManager.getInstance().getUser().getNickName();
        StandIn.login(fresh());
        ok(cb -> RCManager.getInstance().addFriend(friendPhone, 0, cb));
        String stranger = fresh();
        RoboCursor contacts = new RoboCursor();
        // The fake address book answers queries on Phone.CONTENT_URI. The friend's number is
        // stored with a "+86 " prefix and a dash, so the screen must normalise numbers to match
        // it.
        contacts.setColumnNames(Arrays.asList(Phone.CONTACT_ID, Phone.NUMBER, Phone.DISPLAY_NAME));
        contacts.setResults(new Object[][]{{1, "+86 " + friendPhone.substring(0, 3) + "-" + friendPhone.substring(3), "A"},
                {2, stranger, "Zhao"}, {3, "010-12345678", "Office"}});
        shadowOf(app().getContentResolver()).setCursor(Phone.CONTENT_URI, contacts);
        // Without this permission granted, the contacts screen would not read the cursor.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);

        Activity book = start(com.sybeto.yidingdong.ui.ContactsActivity.class, null);
        RecyclerView list = book.findViewById(R.id.book_layout);
        View known = row(list, R.id.tv_book_phone_num, "亿叮咚:" + friendName);
        assertEquals("已添加", ((TextView) known.findViewById(R.id.add)).getText().toString());
        // Three contacts go in but two rows are expected, so the landline entry must be left out
        // of the list.
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, R.id.tv_book_name, "Zhao").findViewById(R.id.add).performClick();
        // The add button on a contact without an account opens AddFriendForMessageActivity through
        // the intent that the address book started.
        AddFriendForMessageActivity add = start(AddFriendForMessageActivity.class, shadowOf(book).getNextStartedActivity());
        add.findViewById(R.id.edit).performClick();
        toast("发送成功");
        // The newest sent invite (first in the list) must name the stranger's phone number, and
        // the stub server must have recorded a text message to that number.
        assertEquals(stranger, sent().get(0).getInvitedAccount());
        StandIn.await(() -> StubServer.smsText(stranger) != null);
        assertTrue(StubServer.smsText(stranger).contains("邀请你加为亿叮咚好友"));
    }

    @Test
    public void recommendedPeopleGetRequestsAndTheListMovesOn() {
        StandIn.login(fresh());
        Activity find = start(com.sybeto.yidingdong.ui.chat.FindFriendForDPActivity.class, null);
        RecyclerView list = find.findViewById(R.id.recyclerView);
        // An empty text matches the first visible row with a name, whoever was recommended.
        View first = row(list, R.id.friend_name, "");
        String name = ((TextView) first.findViewById(R.id.friend_name)).getText().toString();
        View send = find.findViewById(R.id.change_textview);
        assertFalse(send.isEnabled());
        first.findViewById(R.id.checkBox).performClick();
        assertTrue(send.isEnabled());
        send.performClick();
        // Sending removes the requested person from the list, so the wait ends once no row carries
        // that name.
        StandIn.await(() -> find(list, R.id.friend_name, name) == null);
        InviteInfo invite = sent().get(0);
        assertEquals(name, invite.getInvitedNickName());
        // Unlike AddFriendActivity, which uses getName, this greeting is built from the nickname.
        assertEquals("我是" + RCManager.getInstance().getUser().getNickName(), invite.getMsg());
        find.findViewById(R.id.complete_btn).performClick();
        assertTrue(find.isFinishing());
    }

    @Test
    public void friendDetailsAreEditedWithACardAndTheCallerShowsTheRemark() throws Exception {
        String friendPhone = fresh();
        String friendId = newUser(friendPhone);
        StandIn.login(fresh());
        ok(cb -> RCManager.getInstance().addFriend(friendPhone, 0, cb));
        FriendInfoActivity profile = start(FriendInfoActivity.class, profile(friendId));
        StandIn.await(() -> text(profile, R.id.name).length() > 0);
        profile.findViewById(R.id.edit).performClick();
        // The intent is kept so that EditInfoActivity's result can later be delivered to the
        // profile as the reply to this same request.
        Intent editing = shadowOf(profile).getNextStartedActivity();
        EditInfoActivity edit = start(EditInfoActivity.class, editing);
        // Gives the edit screen about half a second of real time to finish loading before its
        // fields are overwritten.
        settle();
        ((TextView) edit.findViewById(R.id.editTextTextPersonName)).setText("老同学");
        ((TextView) edit.findViewById(R.id.editPhoneNumber)).setText("010-1234");
        ((TextView) edit.findViewById(R.id.editDescription)).setText("同事");
        // The tap starts the image picker, and the picker's result is then delivered by hand: an
        // ImageItem pointing to a three-byte temp file, under the extra "extra_result_items".
        edit.findViewById(R.id.defEditImgBg).performClick();
        ImageItem card = new ImageItem();
        File file = File.createTempFile("card", ".png");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        card.path = file.getPath();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra("extra_result_items", new ArrayList<>(Arrays.asList(card))));
        edit.findViewById(R.id.edit).performClick();
        toast("修改成功");

        // Passes the edit screen's result back to the profile, which must then show the remark
        // "老同学" in place of the name.
        shadowOf(profile).receiveResult(editing, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("老同学", text(profile, R.id.name));
        Friend saved = ok(cb -> RCManager.getInstance().getFriendInfo(friendId, cb));
        assertEquals("010-1234", saved.getPhone());
        assertEquals("同事", saved.getMemo());
        // The saved card is a URL; downloading it must return exactly the three bytes that were
        // uploaded.
        try (InputStream in = new URL(saved.getCard()).openStream()) {
            assertEquals(3, in.readAllBytes().length);
        }
    }

    @Test
    public void clearingAChatEmptiesItHereAndOnTheServer() {
        String friendPhone = fresh();
        String friendId = newUser(friendPhone);
        StandIn.login(fresh());
        ok(cb -> RCManager.getInstance().addFriend(friendPhone, 0, cb));
        ok(cb -> RCManager.getInstance().sendMediaMessage(false, friendId, ChatFactory.createText("你好"), null, cb));
        // The sent message must be in the server history before the clear, so that the later count
        // of 0 shows a real deletion.
        assertEquals(1, remote(friendId));
        // Not made visible: the chat's ChatHolderViewGroup asks for a new layout after every layout.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app(), ChatActivity.class)
                .putExtra("friendid", friendId)).create().start().resume().get();
        RecyclerView messages = chat.findViewById(R.id.mRecyclerView);
        // Waits for the one message and the chat title together, so that the screen has loaded
        // before More is tapped.
        StandIn.await(() -> messages.getAdapter().getItemCount() == 1 && text(chat, R.id.group_name).length() > 0);
        chat.findViewById(R.id.more).performClick();
        Intent managing = shadowOf(chat).getNextStartedActivity();
        FragmentActivity manager = start(com.sybeto.yidingdong.ui.FriendManagerActivity.class, managing);
        manager.findViewById(R.id.clear_layout).performClick();
        confirm(manager);
        toast("删除成功");

        // The manager's result goes back to the chat as the reply to the intent it started, and
        // the chat must then empty its list.
        shadowOf(chat).receiveResult(managing, Activity.RESULT_OK, shadowOf(manager).getResultIntent());
        assertEquals(0, messages.getAdapter().getItemCount());
        assertEquals(0, remote(friendId));
    }

    private static int remote(String friendId) {
        // Starts at -1, so that an empty history (0) can be told apart from a reply that has not
        // yet arrived.
        int[] n = {-1};
        RCManager.getInstance().obtainPrivateRemoteHistoryMessages(friendId, 0, new RemoteCallback() {
            @Override
            public void onCallback(boolean success, String err, ArrayList<ChatMessage> list) {
                n[0] = list.size();
            }
        });
        StandIn.await(() -> n[0] >= 0);
        return n[0];
    }

    private static void settle() {
        // Wall-clock time, not the Robolectric clock: the wait lasts at least 500 ms of real time.
        long until = System.currentTimeMillis() + 500;
        StandIn.await(() -> System.currentTimeMillis() > until);
    }

    private static Intent profile(String userId) {
        return new Intent(app(), FriendInfoActivity.class).putExtra("friend", userId);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
