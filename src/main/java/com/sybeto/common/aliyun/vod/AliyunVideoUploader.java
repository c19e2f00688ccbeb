/*
 * Signs and sends one blocking HTTP PUT of a local file, using credentials carried in a
 * VodResponse. It reports progress, success or failure to a VodRequestListener, then returns
 * whatever that listener has built. init creates the singleton once, and getInstance returns null
 * before init. The call blocks on OkHttp's execute, so on Android it has to run off the main
 * thread.
 */
package com.sybeto.common.aliyun.vod;

import android.content.Context;
import android.util.Base64;

import com.sybeto.common.http.ProgressHelper;
import com.sybeto.common.http.ProgressRequestListener;
import com.sybeto.common.http.ServerSetting;

import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a video or music file to the VOD storage that /plugs/CreateUploadVideo handed out:
 * UploadAddress is Base64 JSON {Endpoint, Bucket, FileName} and UploadAuth Base64 JSON
 * {AccessKeyId, AccessKeySecret, SecurityToken}. The file is PUT to Endpoint/Bucket/FileName with
 * an OSS signature made from the auth.
 */
public class AliyunVideoUploader {

    private static final String CONTENT_TYPE = "application/octet-stream";
    private static AliyunVideoUploader instance;
    /**
     * One client serves all uploads, so its connection pool is reused.
     */
    private final OkHttpClient client = new OkHttpClient();

    private AliyunVideoUploader() {
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new AliyunVideoUploader();
        }
    }

    public static AliyunVideoUploader getInstance() {
        return instance;
    }

    /**
     * Uploads on the calling thread and reports through the listener, whose response is returned.
     * Progress and the end are reported under listener.getTag(path of file).
     */
    public UploadResponse uploadVideoFileSync(File file, String title, VodResponse vodResponse, final VodRequestListener listener) {
        // The tag is computed before the try, so the catch reports failures under the same key as
        // progress.
        final String tag = listener.getTag(file.getAbsolutePath());
        try {
            // Bad Base64 throws IllegalArgumentException, and malformed JSON or a missing key
            // throws JSONException; the catch turns either into a failure with code -1.
            JSONObject address = new JSONObject(new String(Base64.decode(vodResponse.uploadAddress, Base64.DEFAULT), "UTF-8"));
            JSONObject auth = new JSONObject(new String(Base64.decode(vodResponse.uploadAuth, Base64.DEFAULT), "UTF-8"));
            String resource = "/" + address.getString("Bucket") + "/" + address.getString("FileName");
            String token = auth.getString("SecurityToken");
            // The signature and the Date header must carry this same string in RFC 1123 form with
            // English day and month names, hence Locale.US and GMT.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = format.format(new Date());
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(auth.getString("AccessKeySecret").getBytes("UTF-8"), "HmacSHA1"));
            // The string to sign is the verb, an empty Content-MD5, the content type, the date,
            // the single x-oss- header and the resource. Any change to the headers sent below has
            // to be mirrored here, or OSS rejects the signature.
            String signature = Base64.encodeToString(mac.doFinal(("PUT\n\n" + CONTENT_TYPE + "\n" + date
                    + "\nx-oss-security-token:" + token + "\n" + resource).getBytes("UTF-8")), Base64.NO_WRAP);
            RequestBody body = ProgressHelper.addProgressRequestListener(RequestBody.create(MediaType.parse(CONTENT_TYPE), file),
                    new ProgressRequestListener() {
                        @Override
                        public void onRequestStart() {
                        }

                        @Override
                        public void onRequestProgress(long current, long total, boolean isDone) {
                            listener.onUploadProgress(tag, current, total);
                        }
                    });
            // ServerSetting.url may move the endpoint to another host, but the signed resource
            // /Bucket/FileName stays the same.
            Request request = new Request.Builder()
                    .url(ServerSetting.url(address.getString("Endpoint")) + resource)
                    .header("Date", date)
                    .header("x-oss-security-token", token)
                    .header("Authorization", "OSS " + auth.getString("AccessKeyId") + ":" + signature)
                    .put(body)
                    .build();
            // try-with-resources closes the response on both branches; any non-2xx code is
            // reported with its status number and message.
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    listener.onUploadSucceed(tag, vodResponse.videoId);
                } else {
                    listener.onUploadFailed(tag, String.valueOf(response.code()), response.message());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Code -1 marks failures raised before or during the call, rather than an HTTP status.
            listener.onUploadFailed(tag, "-1", e.toString());
        }
        // Read only after onUploadSucceed or onUploadFailed has been called, on every path.
        return listener.getUploadResponse();
    }
}
