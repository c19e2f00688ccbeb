/*
 * Process-wide OkHttp wrapper that must be set up once with init before getInstance is used. One
 * OkHttpClient with a cookie manager serves every request. The request helpers build JSON-typed
 * requests through initRequest. They either enqueue them with an OkCallback that wraps the
 * caller's handler and the shared token-invalid callback, or run them synchronously and return the
 * result. upload also feeds the body's upload progress to the same OkCallback.
 */
package com.sybeto.common.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {

    private final String TAG = this.getClass().getSimpleName();

    private OkHttpClient okHttpClient;
    private static HttpClient httpClient;
    private static ITokenInvalidCallback tokenInvalidCallback;

    private static final String APPLICATION_JSON = "application/json;charset=utf-8";

    private HttpClient(Context cxt) {
        okHttpClient = new OkHttpClient.Builder().cookieJar(new OkCookiesManager(cxt)).build();
    }

    /**
     * Double-checked creation, using the class's string constant as the lock. Later calls keep the
     * first instance and ignore their context.
     */
    public static void init(Context context) {
        if (httpClient == null) {
            synchronized (APPLICATION_JSON) {
                if (httpClient == null) {
                    httpClient = new HttpClient(context);
                }
            }
        }
    }

    /**
     * The callback is static and not tied to the instance. Each request is given the value current
     * when it is built, so a later change affects only later requests.
     */
    public static void setTokenInvalidCallback(ITokenInvalidCallback callback) {
        tokenInvalidCallback = callback;
    }

    public static HttpClient getInstance() {
        if (httpClient != null) {
            return httpClient;
        }
        // Fails fast with a RuntimeException until init has run.
        throw new RuntimeException("must be invoke init(Context context) in Application");
    }

    /**
     * Returns the first stored cookie whose domain equals the given string exactly, formatted as
     * name:value, or an empty string when none matches.
     */
    public String getCookieSession(String domain) {
        String cookieSession = "";
        OkCookiesManager cookieJar = (OkCookiesManager) okHttpClient.cookieJar();
        List<Cookie> cookies = cookieJar.getCookies();
        for (Cookie cookie : cookies) {
            if (TextUtils.equals(domain, cookie.domain())) {
                cookieSession = cookie.name() + ":" + cookie.value();
                break;
            }
        }
        if (cookieSession.startsWith("=")) {
            cookieSession = "";
        }
        return cookieSession;
    }

    private Request.Builder initRequest(String url, Map<String, String> header) {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .header("Accept", APPLICATION_JSON)
                .header("Content-Type", APPLICATION_JSON);
        // Custom headers are skipped when none are given, and every caller in this class passes
        // null. header() replaces existing values while addHeader appends, so a custom Accept or
        // Content-Type entry is sent alongside the JSON one, not instead of it.
        if (header == null || header.size() == 0) {
            return builder;
        }
        Set<Map.Entry<String, String>> entries = header.entrySet();
        for (Map.Entry entry : entries) {
            builder.addHeader((String) entry.getKey(), (String) entry.getValue());
        }
        return builder;
    }

    /**
     * Enqueues the call and returns at once; results arrive through OkCallback.
     */
    public void get(String url, final YLCallbackHandler callbackHandler) {
        Log.d(TAG, "get --> " + url);
        Request request = initRequest(url, null).build();
        Call call = okHttpClient.newCall(request);
        OkCallback okCallback = new OkCallback(callbackHandler, tokenInvalidCallback);
        call.enqueue(okCallback);
    }

    public Response getSync(String url) {
        Log.d(TAG, "get --> " + url);
        Request request = initRequest(url, null).build();
        Call call = okHttpClient.newCall(request);
        Response response = null;
        try {
            // Returns null when execute throws IOException. Otherwise the caller owns the response
            // and must close it.
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    public String postSync(String url, String postArgs) {
        Log.d(TAG, "post Sync --> " + url + "\n" + postArgs);
        // A null or empty postArgs is sent as an empty JSON body.
        Request request = initRequest(url, null)
                .post(RequestBody.create(MediaType.parse(APPLICATION_JSON), TextUtils.isEmpty(postArgs) ? "" : postArgs))
                .build();
        String resultData = null;
        try {
            Call call = okHttpClient.newCall(request);
            Response response = call.execute();
            // Only a 2xx response yields the body text; other statuses and any exception give
            // null.
            if (response.isSuccessful()) {
                resultData = response.body().string();
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultData;
    }

    public void post(String url, final YLCallbackHandler callbackHandler) {
        post(url, "", callbackHandler);
    }

    /**
     * description:post request
     *
     * @param postArgs       post body data
     */
    public void post(String url, String postArgs, final YLCallbackHandler callbackHandler) {
        Log.d(TAG, "post --> " + url);
        Log.d(TAG, "args --> " + postArgs);
        Request request = initRequest(url, null)
                .post(RequestBody.create(MediaType.parse(APPLICATION_JSON), TextUtils.isEmpty(postArgs) ? "" : postArgs))
                .build();
        Call call = okHttpClient.newCall(request);
        OkCallback okCallback = new OkCallback(callbackHandler, tokenInvalidCallback);
        call.enqueue(okCallback);
    }

    /**
     * description:form post request
     *
     * @param from           post form body data
     */
    public void post(String url, HashMap<String, String> from, final YLCallbackHandler callbackHandler) {
        Log.d(TAG, "post --> " + url);
        Log.d(TAG, "args --> " + from);
        FormBody.Builder builder = new FormBody.Builder();
        // from must be non-null. Each entry becomes one form field, in the map's iteration order.
        Iterator<Map.Entry<String, String>> iterator = from.entrySet().iterator();
        Map.Entry<String, String> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            builder.add(entry.getKey(), entry.getValue());
        }
        Request request = initRequest(url, null)
                .post(builder.build())
                .build();
        Call call = okHttpClient.newCall(request);
        OkCallback okCallback = new OkCallback(callbackHandler, tokenInvalidCallback);
        call.enqueue(okCallback);
    }

    /**
     * description:upload file
     *
     * @param fileObject     your file Object
     * @param fileKey        server get the file by this key
     */
    public Call upload(String url, File fileObject, String fileKey, final YLCallbackHandler callbackHandler) {
        Log.d(TAG, "upload --> " + url);
        Log.d(TAG, "args -- > " + (fileObject == null ? "file is null" : fileObject.toString()));
        // A null file fails at once: the handler, if any, gets codes 0 and 0, and null is returned
        // with no request made.
        if (fileObject == null) {
            if (callbackHandler != null) {
                callbackHandler.onFailure(0, 0, "error:file cannot find");
            }
            return null;
        }
        // The file becomes a single multipart form part under fileKey, named after the file
        // itself.
        RequestBody fileBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(fileKey, fileObject.getName(), RequestBody.create(MultipartBody.FORM, fileObject))
                .build();
        // okCallback serves both as the enqueue callback and as the progress listener that
        // ProgressHelper attaches to the body.
        OkCallback okCallback = new OkCallback(callbackHandler, tokenInvalidCallback);
        //构造Request
        Request.Builder builder = new Request.Builder()
                .url(url)
                .header("User-Agent", "android-ok-http")
                .header("Content-Type", MultipartBody.FORM.toString())
                .header("Accept", APPLICATION_JSON)
                .post(ProgressHelper.addProgressRequestListener(fileBody, okCallback));
        Call call = okHttpClient.newCall(builder.build());
        call.enqueue(okCallback);
        // The Call is returned so the caller can cancel the upload.
        return call;
    }


}
