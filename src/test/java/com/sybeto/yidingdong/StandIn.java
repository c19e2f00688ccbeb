package com.sybeto.yidingdong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sybeto.common.http.YLCallbackHandler;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnLoginCallback;
import com.sybeto.yidingdong.http.HttpUtils;

import org.json.JSONObject;

import java.net.URI;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.StubServer;

/**
 * Test support: the stand-in server of stubs/ on the port of the app.server property that the build
 * sets for every test JVM (so the app's HTTP classes see it from their first use), and the main looper
 * run until the replies that come on other threads have arrived.
 */
public final class StandIn {

    private static String base;

    public static synchronized String server() {
        if (base == null) {
            try {
                base = StubServer.start(URI.create(System.getProperty("app.server")).getPort());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return base;
    }

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * await for a screen whose layout asks for a new pass after every pass (ChatActivity's
     * ChatHolderViewGroup): set ShadowChoreographer.setPaused(true) before its setup(), so that idling
     * ends; a layout pass is then always pending and holds back other posts until its frame, so the
     * clock moves a frame at a time here. Close the screen, setPaused(false) and idle one frame before
     * the plain await again: any other screen still up may need a frame too.
     */
    public static void awaitFrames(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Asks the server for an SMS code for this phone (getcode) and returns the code it sent. */
    public static String smsCode(String phone) {
        server();
        final String[] sent = {null};
        HttpUtils.getCode(phone, 1, new YLCallbackHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                sent[0] = "ok";
            }

            @Override
            public void onFailure(int statusCode, int errorCode, String reason) {
                sent[0] = reason;
            }
        });
        await(() -> sent[0] != null);
        assertTrue(sent[0], "ok".equals(sent[0]));
        return StubServer.smsCode(phone);
    }

    /** Logs a user in the way the login screen does: getcode, the SMS code, loginByMobile. */
    public static void login(String phone) {
        String result = login(cb -> RCManager.getInstance().loginByMobile(phone, smsCode(phone), cb));
        assertTrue(result, "ok".equals(result));
    }

    /** Runs a login call and returns "ok" or the failure's reason. */
    public static String login(Consumer<OnLoginCallback> call) {
        String[] r = {null};
        call.accept(new OnLoginCallback() {
            @Override
            public void onSuccess() {
                r[0] = "ok";
            }

            @Override
            public void onFailure(int statusCode, int errorCode, String reason) {
                r[0] = reason;
            }
        });
        await(() -> r[0] != null);
        return r[0];
    }
}
