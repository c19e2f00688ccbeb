/*
 * Turns OkHttp call results into calls on a YLCallbackHandler that run on the main thread.
 * onResponse reads the body once and logs it. It treats a 2xx reply whose JSON has code 100 as
 * success, and every other outcome becomes a failure with a reason string. Each result, and the
 * start and progress events from ProgressRequestListener, is packed into a Message for mHandler,
 * whose handleMessage dispatches on the what code. Null handlers passed to the constructor are
 * replaced by defaults that only log.
 */
package com.sybeto.common.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OkCallback implements okhttp3.Callback, ProgressRequestListener {

    private static final String TAG = "HttpClient-" + OkCallback.class.getSimpleName();

    /**
     * Message what codes; mHandler's switch matches on these, and any other value falls to
     * Handler's default handling.
     */
    private static final int RESPONSE_START = 0x100;
    private static final int REQUEST_PROGRESS = 0x101;
    private static final int RESPONSE_SUCCESS = 0x102;
    private static final int RESPONSE_FAILURE = 0x103;
    private static final int RESPONSE_CANCEL = 0x104;

    /**
     * Fallback for a null callbackHandler: success and failure are only logged, and start,
     * progress and cancel keep YLCallbackHandler's empty bodies.
     */
    private static final YLCallbackHandler defaultCallbackHandler = new YLCallbackHandler() {

        @Override
        public void onSuccess(JSONObject json) {
            Log.w(TAG, "not set callback for onSuccess(): " + json);
        }

        @Override
        public void onFailure(int statusCode, int errorCode, String reason) {
            Log.w(TAG, "not set callback for onFailure() " + statusCode + ":" + reason);
        }
    };
    /**
     * Fallback for a null tokenInvalidCallback; both events are only logged.
     */
    private final static ITokenInvalidCallback defaultTokenInvalidHandler = new ITokenInvalidCallback() {
        @Override
        public void onTokenTimeout(String reason) {
            Log.w(TAG, "onTokenTimeout reason:" + reason);
        }

        @Override
        public void onKickOut(String reason) {
            Log.w(TAG, "onKickOut reason:" + reason);
        }
    };
    private final YLCallbackHandler callbackHandler;
    private final ITokenInvalidCallback tokenInvalidCallback;

    public OkCallback(YLCallbackHandler callbackHandler, ITokenInvalidCallback tokenInvalidCallback) {
        this.callbackHandler = callbackHandler != null ? callbackHandler : defaultCallbackHandler;
        this.tokenInvalidCallback = tokenInvalidCallback != null ? tokenInvalidCallback : defaultTokenInvalidHandler;
    }

    /**
     * True only when headers exist and Content-Type contains application/json; null headers or a
     * missing header give false, and a value with a charset after the type still matches.
     */
    private static boolean isValidResponse(Headers headers) {
        return headers != null && headers.get("Content-Type") != null && headers.get("Content-Type").contains("application/json");
    }

    private static String getResponseLog(Request request, int code, String content) {
        return "## RESPONSE ==> " + code + " -- " + request.method() + "\n" + request.url().toString() + "\n" + content;
    }

    @Override
    public final void onRequestStart() {
        sendStartMessage();
    }

    @Override
    public final void onRequestProgress(long currentBytes, long totalBytes, boolean done) {
        sendProgressMessage(currentBytes, totalBytes);
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        StringBuilder message = new StringBuilder();
        // A canceled call reaches onCancel instead of onFailure, so callers can tell a
        // cancellation from a network fault; either way the log shows code -1.
        if (call.isCanceled()) {
            message.append("请求被取消");
            sendCancelMessage();
        } else {
            message.append("网络故障，请检查网络情况");
            sendFailureMessage(0, -1, "网络故障，请检查网络情况");
        }
        if (e != null) {
            message.append("\n").append(e.getLocalizedMessage()).append("\n").append(e.getMessage());
        }
        Log.e(TAG, getResponseLog(call.request(), -1, message.toString()));
    }

    @Override
    public final void onResponse(Call call, Response response) {
        try {
            // The body can be read only once, so the text is kept in origin and reused for both
            // the log and the JSON parse; an error while reading it lands in the outer catch.
            String origin = response.body().string();
            Log.d(TAG, getResponseLog(call.request(), response.code(), origin));

            if (response.isSuccessful()) {
                try {
                    JSONObject json = new JSONObject(origin);
                    // optInt gives 0 when code is absent or can't be read as a number, so such a
                    // reply is a failure with error code 0. Example: {"code":301,"msg":"x"} gives
                    // failure (200, 301, "x"), and mHandler then calls onTokenTimeout("x") before
                    // onFailure.
                    int code = json.optInt("code");
                    if (code == 100) {
                        sendSuccessMessage(json);
                    } else {
                        // The reason prefers msg, then message, then a fixed text, so a present
                        // but empty msg still wins over message.
                        String reason = json.has("msg") ? json.optString("msg") :
                                json.has("message") ? json.optString("message") : "操作失败";
                        sendFailureMessage(HttpURLConnection.HTTP_OK, code, reason);
                    }
                } catch (JSONException e) {
                    sendFailureMessage(HttpURLConnection.HTTP_OK, -1, "返回数据内容不完整");
                }
            } else {
                // For a non-2xx reply the HTTP code goes into errorCode, e.g. a 500 reply reaches
                // onFailure(200, 500, ...).
                sendFailureMessage(HttpURLConnection.HTTP_OK, response.code(), "系统繁忙，请稍后重试");
            }
        } catch (Exception e) {
            // Any exception, including an IOException while reading the body, becomes a failure
            // with error code -1 and the HTTP code inside the reason text.
            sendFailureMessage(HttpURLConnection.HTTP_OK, -1, "IOException(" + response.code() + ")");
            e.printStackTrace();
        }
    }

    /**
     * Each send method only queues a Message; no user callback runs on the thread OkHttp calls
     * from.
     */
    private void sendSuccessMessage(JSONObject json) {
        Message msg = mHandler.obtainMessage();
        msg.what = RESPONSE_SUCCESS;
        msg.obj = new ResponseEntry(json);
        mHandler.sendMessage(msg);
    }

    private void sendFailureMessage(int statusCode, int errorCode, String reason) {
        Message msg = mHandler.obtainMessage();
        msg.what = RESPONSE_FAILURE;
        msg.obj = new ResponseEntry(statusCode, errorCode, reason);
        mHandler.sendMessage(msg);
    }

    private void sendCancelMessage() {
        mHandler.sendEmptyMessage(RESPONSE_CANCEL);
    }

    private void sendProgressMessage(long current, long total) {
        Message msg = mHandler.obtainMessage();
        msg.what = REQUEST_PROGRESS;
        msg.obj = new ProgressEntry(current, total);
        mHandler.sendMessage(msg);
    }

    private void sendStartMessage() {
        mHandler.sendEmptyMessage(RESPONSE_START);
    }

    /**
     * Bound to the main Looper, so handleMessage runs on the UI thread whichever thread posts, and
     * messages are handled in the order they were sent.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ProgressEntry progressEntry;
            switch (msg.what) {
                case RESPONSE_START:
                    callbackHandler.onStart();
                    break;
                case REQUEST_PROGRESS:
                    progressEntry = (ProgressEntry) msg.obj;
                    callbackHandler.onProgress(progressEntry.byteWritten, progressEntry.contentLength);
                    break;
                case RESPONSE_SUCCESS:
                    ResponseEntry respEntry = (ResponseEntry) msg.obj;
                    callbackHandler.onSuccess(respEntry.json);
                    break;
                case RESPONSE_FAILURE:
                    ResponseEntry entry = (ResponseEntry) msg.obj;
                    // Error codes 300 and 301 notify tokenInvalidCallback first, and onFailure
                    // still follows for them.
                    if (entry.errorCode == 300) {
                        tokenInvalidCallback.onKickOut(entry.reason);
                    } else if (entry.errorCode == 301) {
                        tokenInvalidCallback.onTokenTimeout(entry.reason);
                    }
                    callbackHandler.onFailure(entry.statusCode, entry.errorCode, entry.reason);
                    break;
                case RESPONSE_CANCEL:
                    callbackHandler.onCancel();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    };

    /**
     * Carries either a parsed JSON success or a status, error code and reason for a failure from
     * the posting thread to mHandler.
     */
    private class ResponseEntry {
        final int statusCode;
        final int errorCode;
        final JSONObject json;
        final String reason;

        ResponseEntry(int statusCode, int errorCode, String reason, JSONObject json) {
            this.statusCode = statusCode;
            this.errorCode = errorCode;
            this.reason = reason;
            this.json = json;
        }

        ResponseEntry(int statusCode, int errorCode, String reason) {
            this(statusCode, errorCode, reason, null);
        }

        /**
         * Success entries use status 200, error 0 and an empty reason; handleMessage reads only
         * json for them.
         */
        ResponseEntry(JSONObject json) {
            this(HttpURLConnection.HTTP_OK, 0, "", json);
        }

    }

    /**
     * Holds one progress report; the counts are passed unchanged to onProgress.
     */
    private class ProgressEntry {
        final long byteWritten;
        final long contentLength;

        ProgressEntry(long byteWritten, long contentLength) {
            this.byteWritten = byteWritten;
            this.contentLength = contentLength;
        }

    }
}
