/*
 * Tests group flows through the screens a user opens: create, manage members, rename, cover, QR
 * join, clear history, leave and disband. The static helpers are shared with FinanceJobsTest. call
 * turns an OnSimpleCallback request into a blocking call that asserts success, and newGroup and
 * group create groups and find them by name. manage opens the manager screen once it has loaded,
 * next opens whichever activity was started last, and click lays out a RecyclerView before it taps
 * a row. Helpers act as the account last passed to StandIn.login, so tests log in before each
 * step.
 */
package com.sybeto.yidingdong.ui;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import com.sybeto.common.utils.DensityUtil;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.listener.RIMCallback;
import com.sybeto.rclib.listener.RemoteCallback;
import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.rclib.model.GMemberResult;
import com.sybeto.rclib.model.YLGroup;
import com.sybeto.rclib.utils.ChatFactory;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.StandIn;
import com.sybeto.yidingdong.ui.chat.ChatActivity;
import com.sybeto.yidingdong.ui.group.AddGroupActivity;
import com.sybeto.yidingdong.util.QRCodeUtils;
import com.sybeto.yidingdong.util.ZxingTools;

import io.rong.imlib.RongIMClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.function.Consumer;

/** Groups, from the screens a user opens. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    /** The user is in the app: a screen is on top when IM events arrive. */
    @Before
    public void inApp() {
        Robolectric.buildActivity(Activity.class).setup();
    }

    @Test
    public void createGroupFromPickedFriends() throws Exception {
        // b and c are registered, and a logs in as the creator who befriends them.
        String b = user(), c = user(), a = phone();
        StandIn.login(a);
        befriend(b);
        befriend(c);
        StartGroupActivity start = Robolectric.buildActivity(StartGroupActivity.class).setup().get();
        RecyclerView list = start.findViewById(R.id.book_layout);
        // The friend list loads asynchronously, so both picks wait for the two rows.
        StandIn.await(() -> list.getAdapter().getItemCount() == 2);
        click(list, 0);
        click(list, 1);
        start.findViewById(R.id.confirm_btn).performClick();
        BuildGroupActivity build = next(start, BuildGroupActivity.class);
        build.findViewById(R.id.groupHolder).performClick();
        // peek keeps the request intent, so the rename result can be routed back to it after next
        // consumes it.
        Intent ask = shadowOf(build).peekNextStartedActivity();
        ModifyGroupNameActivity modify = next(build, ModifyGroupNameActivity.class);
        String name = "组" + a;
        ((EditText) modify.findViewById(R.id.name_et)).setText(name);
        modify.findViewById(R.id.complete_btn).performClick();
        // Robolectric does not pass results between separately built activities, so the result is
        // handed back by hand.
        shadowOf(build).receiveResult(ask, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        FrontCoverActivity cover = cover(build); // only uploaded, handed back to the new group
        shadowOf(build).receiveResult(cover.getIntent(), shadowOf(cover).getResultCode(), shadowOf(cover).getResultIntent());
        build.findViewById(R.id.saveAndExit).performClick();
        StandIn.await(build::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        // Three members: the creator plus the two friends picked.
        assertEquals(3, group(name).getMemberCount());
        // The group picture is a URL on the test server, which shows that the cover was uploaded.
        assertTrue(group(name).getPic().startsWith(StandIn.server()));
    }

    @Test
    public void managerScreenShowsMembersFeeAndOwnerRows() {
        String b = user(), c = user(), a = phone();
        YLGroup g = newGroup(a, b, c);
        GroupManagerActivity owner = manage(g);
        RecyclerView grid = owner.findViewById(R.id.friendsList);
        assertEquals(5, grid.getAdapter().getItemCount()); // three members, add and delete tiles
        // The title shows the member count in brackets.
        assertEquals("聊天消息  (3)", text(owner, R.id.group_name));
        assertEquals("收费模式：付费模式(0.00)", text(owner, R.id.fee_text));
        assertEquals(View.VISIBLE, owner.findViewById(R.id.disbandGroupHolder).getVisibility());
        // Tile 1 is a member, and tapping it opens that member's profile.
        click(grid, 1);
        assertEquals(com.sybeto.yidingdong.ui.friend.FriendInfoActivity.class.getName(),
                shadowOf(owner).getNextStartedActivity().getComponent().getClassName());

        StandIn.login(b);
        GroupManagerActivity member = manage(g);
        // A member sees one tile fewer than the owner's 5.
        assertEquals(4, ((RecyclerView) member.findViewById(R.id.friendsList)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, member.findViewById(R.id.deleteAndExit).getVisibility());
        member.findViewById(R.id.name_layout).performClick();
        assertEquals("非群主不能操作。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownerAddsFriendAndApprovesMembersInvite() {
        String b = user(), d = user(), e = user(), a = phone();
        YLGroup g = newGroup(a, b);
        befriend(d);
        pickAndAdd(manage(g), R.id.friendsList, 2); // tiles after the two members: add, delete
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // a and b plus d make three.
        assertEquals(3, members(g));

        StandIn.login(b);
        befriend(e);
        pickAndAdd(manage(g), R.id.friendsList, 3); // a member's add is a request to the owner
        // A member's add does not change the count until the owner approves it.
        assertEquals(3, members(g));

        StandIn.login(a); // the owner's IM session brings the request into the group chat
        int[] request = {0};
        // The query runs again on each poll, because the request message arrives only after the
        // owner's login.
        StandIn.await(() -> {
            RCManager.getInstance().getGroupLatestMessages(g.getGroupId(), new RIMCallback() {
                @Override
                public void onCallback(RongIMClient.ErrorCode code, ArrayList<ChatMessage> messages) {
                    // Messages of content type 8 carry the request, and its fileSize field holds
                    // the id the details screen expects as msgID.
                    for (ChatMessage m : messages) if (m.getContentType() == 8) request[0] = m.getFileSize();
                }
            });
            return request[0] != 0;
        });
        // The details screen takes the group id as an int, so the string id is parsed.
        Intent open = new Intent().putExtra("msgID", request[0]).putExtra("groupId", Integer.parseInt(g.getGroupId()));
        InvitationDetailsActivity details = Robolectric.buildActivity(InvitationDetailsActivity.class, open).setup().get();
        RecyclerView people = details.findViewById(R.id.mRecyclerView);
        StandIn.await(() -> people.getAdapter().getItemCount() == 1);
        click(people, 0);
        details.findViewById(R.id.commit).performClick();
        // The commit button turns off once the approval is done.
        StandIn.await(() -> !details.findViewById(R.id.commit).isEnabled());
        // The invited friend e joins, making four.
        assertEquals(4, members(g));
    }

    @Test
    public void yunbangManagerAddsSmartScreen() {
        String b = user();
        YLGroup g = newGroup("13800000001", b); // the seed Yunbang manager, a friend of DP-0001
        GroupManagerActivity manager = manage(g);
        // The screen strip holds 2 items before the add and 3 after it.
        assertEquals(2, ((RecyclerView) manager.findViewById(R.id.largeScreenList)).getAdapter().getItemCount());
        pickAndAdd(manager, R.id.largeScreenList, 0); // the picker offers the screen only
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The group is fetched again, so the manager screen shows the added screen.
        manager = manage(group(g.getGroupName()));
        // The count shows screens after the "+", apart from the two people.
        assertEquals("聊天消息  (2+1)", text(manager, R.id.group_name));
        assertEquals(3, ((RecyclerView) manager.findViewById(R.id.largeScreenList)).getAdapter().getItemCount());
    }

    @Test
    public void ownerRemovesTickedMember() {
        String b = user(), c = user(), a = phone();
        YLGroup g = newGroup(a, b, c);
        GroupManagerActivity manager = manage(g);
        click(manager.findViewById(R.id.friendsList), 4); // the delete tile
        DeleteGroupMemberActivity delete = next(manager, DeleteGroupMemberActivity.class);
        RecyclerView list = delete.findViewById(R.id.book_layout);
        assertEquals(2, list.getAdapter().getItemCount()); // the owner is not offered
        click(list, 0);
        click(list, 1);
        click(delete.findViewById(R.id.icon_layout), 1); // the second pick is taken back from the strip
        // Two picks with one taken back leave one on the delete button.
        assertEquals("删除( 1 )", text(delete, R.id.confirm_btn));
        delete.findViewById(R.id.confirm_btn).performClick();
        StandIn.await(delete::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Three members less the one deleted leave two.
        assertEquals(2, members(g));
    }

    @Test
    public void ownerRenamesGroupAndSetsCoverAndNickname() throws Exception {
        String b = user(), a = phone();
        YLGroup g = newGroup(a, b);
        GroupManagerActivity manager = manage(g);

        manager.findViewById(R.id.name_layout).performClick();
        EditGroupNameActivity rename = next(manager, EditGroupNameActivity.class);
        ((EditText) rename.findViewById(R.id.name_et)).setText("一二三四五六七八九十一二三四五六七八九十一");
        assertEquals(20, text(rename, R.id.name_et).length()); // over 60 bytes is cut to 20 characters
        ((EditText) rename.findViewById(R.id.name_et)).setText("新名" + a);
        rename.findViewById(R.id.complete_btn).performClick();
        StandIn.await(rename::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        // The rename result is handed to the manager screen by hand, as Robolectric does not pass
        // it between activities.
        shadowOf(manager).receiveResult(rename.getIntent(), shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals("新名" + a, text(manager, R.id.tv_group_name));
        // The group is looked up under its new name, which also shows that the server saved it.
        YLGroup renamed = group("新名" + a);

        manager.findViewById(R.id.nickname_layout).performClick();
        EditGroupNicknameActivity nick = next(manager, EditGroupNicknameActivity.class);
        ((EditText) nick.findViewById(R.id.name_et)).setText("老张");
        nick.findViewById(R.id.complete_btn).performClick();
        StandIn.await(nick::isFinishing);
        // Reads back the first member in the list, taken to be the owner who set the nickname.
        assertEquals("老张", GroupJobsTest.<GMemberResult>call(cb -> RCManager.getInstance().getGroupMembers(g.getGroupId(), cb))
                .data.get(0).getGroupNickName());

        cover(manager); // saved to the group on the server
        assertTrue(group(renamed.getGroupName()).getPic().startsWith(StandIn.server()));
    }

    @Test
    public void qrCardCarriesGroupAndScanJoins() {
        String b = user(), f = user(), a = phone();
        YLGroup g = newGroup(a, b);
        GroupManagerActivity manager = manage(g);
        manager.findViewById(R.id.erwei_layout).performClick();
        GroupQRCodeBusinessCardActivity card = next(manager, GroupQRCodeBusinessCardActivity.class);
        // Decodes the shown QR bitmap to check what a scanner would read.
        String scanned = ZxingTools.readQRCode(((BitmapDrawable) ((ImageView) card.findViewById(R.id.qrCode)).getDrawable()).getBitmap());
        assertEquals("{\"groupid\":\"" + g.getGroupId() + "\"}", scanned);
        // Two avatars side by side, 2 px apart, fit the 44dp head on this screen's density.
        assertTrue(2 * card.headPortrait.getChildAt(0).getLayoutParams().width + 2 <= DensityUtil.dip2px(card, 44));

        StandIn.login(f);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Feeds the scanned text into the same handler the app uses after a camera scan.
        QRCodeUtils.regonize(host, scanned);
        StandIn.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        AddGroupActivity join = next(host, AddGroupActivity.class);
        // The join screen shows the group's current size, 2, before joining.
        StandIn.await(() -> text(join, R.id.name).endsWith("(2)"));
        join.findViewById(R.id.complete_btn).performClick();
        StandIn.await(join::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // After joining, the user is taken into the group chat.
        assertEquals(ChatActivity.class.getName(), shadowOf(join).getNextStartedActivity().getComponent().getClassName());
        assertTrue(GroupJobsTest.<Boolean>call(cb -> RCManager.getInstance().queryMemberWhetherInGroup(g.getGroupId(), cb)));
    }

    @Test
    public void clearHistoryEmptiesMyRemoteHistory() {
        String b = user(), a = phone();
        YLGroup g = newGroup(a, b);
        // Sends one text message so there is remote history to clear.
        RCManager.getInstance().sendMediaMessage(true, g.getGroupId(), ChatFactory.createText("你好"), null, null);
        StandIn.await(() -> history(g) == 1);
        GroupManagerActivity manager = manage(g);
        manager.findViewById(R.id.clear_layout).performClick();
        confirm(manager);
        StandIn.await(manager::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The manager screen reports the clearing back to its caller through its result intent.
        assertEquals("clearChatHistory", shadowOf(manager).getResultIntent().getStringExtra("clearChatHistory"));
        // Afterwards the user's remote history for the group is empty.
        assertEquals(0, history(g));
    }

    @Test
    public void memberLeavesAndOwnerDisbands() {
        String b = user(), a = phone();
        YLGroup g = newGroup(a, b);
        GroupManagerActivity owner = manage(g);
        owner.findViewById(R.id.deleteAndExit).performClick();
        // The owner cannot leave, only disband.
        assertEquals("群主不能退群。", ShadowToast.getTextOfLatestToast());

        StandIn.login(b);
        GroupManagerActivity member = manage(g);
        member.findViewById(R.id.disbandGroup).performClick();
        assertEquals("非群主不能操作。", ShadowToast.getTextOfLatestToast());
        member.findViewById(R.id.deleteAndExit).performClick();
        confirm(member);
        StandIn.await(member::isFinishing);
        // The leaving member's result tells the caller to return to the home page.
        assertEquals("backToHomepage", shadowOf(member).getResultIntent().getStringExtra("backToHomepage"));
        assertFalse(GroupJobsTest.<Boolean>call(cb -> RCManager.getInstance().queryMemberWhetherInGroup(g.getGroupId(), cb)));

        StandIn.login(a);
        owner = manage(g);
        owner.findViewById(R.id.disbandGroup).performClick();
        confirm(owner);
        StandIn.await(owner::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // After disbanding, the group no longer appears in the owner's group list.
        assertNull(group(g.getGroupName()));
    }

    // ---------------------------------------------------------------- helpers

    static String phone() {
        // Builds "139" plus the random number padded to eight digits; for example 42 gives
        // 13900000042.
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** A fresh user, logged in once so the server knows them; returns the phone. */
    static String user() {
        String p = phone();
        StandIn.login(p);
        return p;
    }

    /**
     * Blocks until the callback fires and asserts success, using the error text as the failure
     * message; the data is returned with an unchecked cast to T.
     */
    static <T> T call(Consumer<OnSimpleCallback<T>> request) {
        Object[] reply = new Object[3];
        request.accept((ok, error, data) -> {
            reply[1] = error;
            reply[2] = data;
            // The flag is written last because the await polls it, so the error and data are
            // already set when the wait ends.
            reply[0] = ok;
        });
        StandIn.await(() -> reply[0] != null);
        assertTrue(String.valueOf(reply[1]), (Boolean) reply[0]);
        @SuppressWarnings("unchecked") T data = (T) reply[2];
        return data;
    }

    static void befriend(String phone) {
        GroupJobsTest.<com.sybeto.rclib.model.Friend>call(cb -> RCManager.getInstance().addFriend(phone, 0, cb));
    }

    /** Logs the owner in and creates a group with the given members (phones) through RCManager. */
    static YLGroup newGroup(String owner, String... members) {
        StandIn.login(owner);
        // Slot 0 is the owner's uid, and the given member strings follow unchanged.
        String[] ids = new String[members.length + 1];
        ids[0] = RCManager.getInstance().getUser().getUid();
        System.arraycopy(members, 0, ids, 1, members.length);
        // A random name lets group(name) find the new group again, since creation returns no group
        // object.
        String name = "群" + phone();
        GroupJobsTest.<String>call(cb -> RCManager.getInstance().createGroup(name, ids, "", cb));
        return group(name);
    }

    /**
     * Scans the logged-in user's groups and returns the first with that name, or null if none
     * matches.
     */
    static YLGroup group(String name) {
        ArrayList<YLGroup> groups = call(cb -> RCManager.getInstance().obtainGroupsByMobile(cb));
        for (YLGroup g : groups) if (name.equals(g.getGroupName())) return g;
        return null;
    }

    /**
     * Taps the given tile, expects exactly one candidate in the picker, picks it and waits for the
     * picker to close.
     */
    private static void pickAndAdd(GroupManagerActivity manager, int grid, int addTile) {
        click(manager.findViewById(grid), addTile);
        StartGroupActivity pick = next(manager, StartGroupActivity.class);
        RecyclerView list = pick.findViewById(R.id.book_layout);
        // The picker must offer exactly one candidate, so the tap below cannot pick the wrong row.
        StandIn.await(() -> list.getAdapter().getItemCount() == 1);
        click(list, 0);
        pick.findViewById(R.id.confirm_btn).performClick();
        StandIn.await(pick::isFinishing);
    }

    static int members(YLGroup g) {
        return GroupJobsTest.<GMemberResult>call(cb -> RCManager.getInstance().getGroupMembers(g.getGroupId(), cb)).data.size();
    }

    /** Opens the cover screen from its row, picks an image file and saves. */
    private static FrontCoverActivity cover(Activity from) throws Exception {
        from.findViewById(R.id.frontCover_layout).performClick();
        FrontCoverActivity cover = next(from, FrontCoverActivity.class);
        // selectPhoto(null) starts the image picker, whose result is faked just below.
        cover.selectPhoto(null);
        ImageItem picked = new ImageItem();
        picked.path = File.createTempFile("cover", ".png").getPath();
        // The file only needs to exist and start with PNG signature bytes.
        Files.write(new File(picked.path).toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        Intent result = new Intent().putExtra("extra_result_items", new ArrayList<>(Collections.singletonList(picked)));
        shadowOf(cover).receiveResult(shadowOf(cover).getNextStartedActivity(), ImagePicker.RESULT_CODE_ITEMS, result);
        cover.findViewById(R.id.save).performClick();
        StandIn.await(cover::isFinishing);
        return cover;
    }

    /** Taps the confirm button of the screen's tip dialog. */
    private static void confirm(AppCompatActivity a) {
        // Runs pending main-thread work so that the dialog fragment is attached before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The tip dialog is registered under the tag "tag".
        DialogFragment tip = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("tag");
        tip.getDialog().findViewById(R.id.determine).performClick();
    }

    private static int history(YLGroup g) {
        // -1 marks "no reply yet", because an empty history is a valid answer of 0.
        int[] count = {-1};
        RCManager.getInstance().obtainGroupRemoteHistoryMessages(g.getGroupId(), 0, new RemoteCallback() {
            @Override
            public void onCallback(boolean success, String err, ArrayList<ChatMessage> list) {
                count[0] = list.size();
            }
        });
        StandIn.await(() -> count[0] >= 0);
        return count[0];
    }

    static GroupManagerActivity manage(YLGroup g) {
        Intent intent = new Intent().putExtra("group", g);
        GroupManagerActivity a = Robolectric.buildActivity(GroupManagerActivity.class, intent).setup().get();
        // Waits for the fee row, which is filled in asynchronously, before the screen is used.
        StandIn.await(() -> text(a, R.id.fee_text).startsWith("收费模式："));
        return a;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks that the expected screen was started before building it from the same intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void click(RecyclerView list, int position) {
        // Running the main looper, then measuring and laying out on a 1080 by 4000 area, makes the
        // adapter's rows into view holders. Without this, the lookup by position finds no holder.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
