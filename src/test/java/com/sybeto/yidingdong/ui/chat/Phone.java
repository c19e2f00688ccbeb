package com.sybeto.yidingdong.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sybeto.common.http.YLCallbackHandler;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.YLGroup;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.StandIn;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Random;
import java.util.function.Consumer;

/**
 * Test support for the call and meeting jobs. Each Phone is a new user: the last one logged in is
 * the app's user, the others keep their tokens and act as the other side's phone through the app's
 * own HTTP calls.
 */
final class Phone {
    final String account;
    final String uid;
    String token;

    private Phone(String account) {
        this.account = account;
        use();
        uid = RCManager.getInstance().getUser().getUid();
    }

    /** Makes this user the app's user again. */
    void use() {
        StandIn.login(account);
        token = RCManager.getInstance().getUser().getToken();
    }

    static Phone login() {
        return new Phone("139" + String.format("%08d", new Random().nextInt(100000000)));
    }

    /** A request that must succeed; its reply. */
    static JSONObject ok(Consumer<YLCallbackHandler> request) {
        Object[] r = http(request);
        assertTrue(String.valueOf(r[1]), r[0] != null);
        return (JSONObject) r[0];
    }

    /** A request that must fail; the server's reason. */
    static String fails(Consumer<YLCallbackHandler> request) {
        Object[] r = http(request);
        assertTrue("succeeded", r[0] == null);
        return (String) r[1];
    }

    private static Object[] http(Consumer<YLCallbackHandler> request) {
        Object[] r = new Object[3];
        request.accept(new YLCallbackHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                r[0] = json;
                r[2] = true;
            }

            @Override
            public void onFailure(int statusCode, int errorCode, String reason) {
                r[1] = reason;
                r[2] = true;
            }
        });
        StandIn.awaitFrames(() -> r[2] != null);
        return r;
    }

    /** An RCManager call that must succeed; its data. */
    @SuppressWarnings("unchecked")
    static <T> T call(Consumer<OnSimpleCallback<T>> request) {
        Object[] r = new Object[3];
        request.accept((success, reason, data) -> {
            r[0] = data;
            r[1] = success ? null : reason;
            r[2] = true;
        });
        StandIn.awaitFrames(() -> r[2] != null);
        assertTrue(String.valueOf(r[1]), r[1] == null);
        return (T) r[0];
    }

    /** A group of the app's user with these members, as the local cache holds it. */
    static String group(Phone... members) {
        String name = "g" + new Random().nextInt(1000000);
        String[] ids = new String[members.length];
        for (int i = 0; i < ids.length; i++) ids[i] = members[i].uid;
        Phone.<String>call(cb -> RCManager.getInstance().createGroup(name, ids, "", cb));
        ArrayList<YLGroup> groups = call(cb -> RCManager.getInstance().obtainGroupsByMobile(cb));
        for (YLGroup g : groups) if (g.getGroupName().equals(name)) return g.getGroupId();
        throw new AssertionError("group not listed");
    }

    /** The chat screen with a friend ("friendid") or a group ("groupId"), once its title is loaded. */
    static ChatActivity chat(String extra, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra(extra, id);
        // Its ChatHolderViewGroup asks for a new layout on every layout: frames run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        StandIn.awaitFrames(() -> ((TextView) chat.findViewById(R.id.group_name)).getText().length() > 0);
        return chat;
    }

    /** Taps the chat's video call button, then "视频通话" in the sheet it opens; the sheet's label. */
    static String videoCall(ChatActivity chat) {
        chat.findViewById(R.id.videoCall).performClick();
        StandIn.awaitFrames(() -> sheet(chat) != null && sheet(chat).getView() != null);
        TextView row = sheet(chat).getView().findViewById(R.id.videoCall);
        String label = row.getText().toString();
        row.performClick();
        return label;
    }

    private static DialogFragment sheet(ChatActivity chat) {
        return (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("BottomDialogFragment");
    }

    /** A plain screen in front, as on a phone where the app is open. */
    static Activity screen() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The screen that {@code from} starts next, created and resumed. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent[] next = {null};
        StandIn.awaitFrames(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
