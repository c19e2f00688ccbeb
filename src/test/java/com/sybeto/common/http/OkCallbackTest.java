/*
 * Each test feeds OkCallback hand-built OkHttp responses through reply. reply records what reaches
 * the success, failure, timeout and kick-out callbacks as strings in events. After each response
 * the main looper is run, so anything OkCallback posts there has happened before the next reply.
 * The events keep their order across calls.
 */
package com.sybeto.common.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How every server reply reaches the app: code 100 is success, 300/301 end the session. */
@RunWith(RobolectricTestRunner.class)
public class OkCallbackTest {

    private final List<String> events = new ArrayList<>();

    /**
     * The Call is never executed; it only fills onResponse's first parameter, and its URL is never
     * contacted.
     */
    private void reply(int http, String body) {
        OkCallback callback = new OkCallback(new YLCallbackHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                events.add("success " + json.optString("data"));
            }

            @Override
            public void onFailure(int statusCode, int errorCode, String reason) {
                events.add("failure " + statusCode + " " + errorCode + " " + reason);
            }
        }, new ITokenInvalidCallback() {
            @Override
            public void onTokenTimeout(String reason) {
                events.add("timeout " + reason);
            }

            @Override
            public void onKickOut(String reason) {
                events.add("kickout " + reason);
            }
        });
        Request request = new Request.Builder().url("http://127.0.0.1/user/login").build();
        Call call = new OkHttpClient().newCall(request);
        Response response = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                .code(http).message("x")
                .body(ResponseBody.create(MediaType.get("application/json"), body)).build();
        callback.onResponse(call, response);
        // Runs the work posted to the main looper so the events are recorded before reply returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void successNeedsCode100() {
        reply(200, "{\"code\":100,\"data\":\"ok\"}");
        reply(200, "{\"code\":101,\"msg\":\"验证码错误\"}");
        // A body without a code fails with error code 0 and the fallback text 操作失败.
        reply(200, "{\"data\":\"no code\"}");
        assertEquals("success ok", events.get(0));
        assertEquals("failure 200 101 验证码错误", events.get(1));
        assertEquals("failure 200 0 操作失败", events.get(2));
    }

    @Test
    public void invalidTokenCodesEndTheSessionThenFail() {
        reply(200, "{\"code\":300,\"msg\":\"kicked\"}");
        reply(200, "{\"code\":301,\"message\":\"expired\"}");
        // For each reply the session callback comes before the failure. Code 300 goes to onKickOut
        // with msg as its reason, and 301 goes to onTokenTimeout with message as its reason.
        assertEquals("[kickout kicked, failure 200 300 kicked, timeout expired, failure 200 301 expired]",
                events.toString());
    }

    @Test
    public void brokenRepliesFail() {
        reply(500, "{}");
        reply(200, "<html>");
        // An HTTP 500 is reported with status 200 and 500 as the error code, and a body that is
        // not JSON gives error code -1.
        assertEquals("[failure 200 500 系统繁忙，请稍后重试, failure 200 -1 返回数据内容不完整]", events.toString());
    }
}
