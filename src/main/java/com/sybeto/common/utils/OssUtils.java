package com.sybeto.common.utils;

import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.sybeto.common.http.ServerSetting;

import java.io.File;
import java.util.UUID;

/**
 * Uploads to OSS. The endpoint is the bucket's own domain, so an object with key k is put at, and
 * later read from, endpoint + "/" + k; that URL is what the callbacks and uploadFileSync hand back.
 * Keys are "image/" or "file/" plus a random name that keeps the file's extension.
 */
public class OssUtils {

    private static final String ENDPOINT = "http://oss.example";
    private static final String BUCKET = "yidingdong";
    private static final String ACCESS_KEY_ID = "YOUR_ACCESS_KEY_ID";
    private static final String ACCESS_KEY_SECRET = "YOUR_ACCESS_KEY_SECRET";

    private static OSS oss;
    private static String endpoint;

    /**
     * Builds the client once; later calls do nothing.
     */
    public static synchronized void init(Context context) {
        if (oss == null) {
            endpoint = ServerSetting.url(ENDPOINT);
            ClientConfiguration configuration = new ClientConfiguration();
            // For an endpoint given by IP the SDK sends this as the Host header and puts the
            // object at endpoint + "//" + key.
            configuration.setIpWithHeader(Uri.parse(endpoint).getEncodedAuthority());
            oss = new OSSClient(context.getApplicationContext(), endpoint,
                    new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET), configuration);
        }
    }

    private static PutObjectRequest newRequest(String folder, File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String key = folder + "/" + UUID.randomUUID().toString().replace("-", "") + (dot < 0 ? "" : name.substring(dot));
        return new PutObjectRequest(BUCKET, key, file.getPath());
    }

    /**
     * Uploads in the background; the callback runs on the SDK's threads.
     */
    public static void uploadPicture2Device(File file, final OnOssCallback callback) {
        PutObjectRequest request = newRequest("image", file);
        request.setProgressCallback((r, current, total) -> callback.onProgress(current, total));
        oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest r, PutObjectResult result) {
                callback.onSuccess(endpoint + "/" + r.getObjectKey());
            }

            @Override
            public void onFailure(PutObjectRequest r, ClientException clientException, ServiceException serviceException) {
                callback.onFailure();
            }
        });
    }

    /**
     * Blocks until the upload ends; returns the object's URL, or null if it failed. Progress is
     * reported under the file's absolute path.
     */
    public static String uploadFileSync(File file, final OnOssProgressCallback callback) {
        final String path = file.getAbsolutePath();
        PutObjectRequest request = newRequest("file", file);
        request.setProgressCallback((r, current, total) -> callback.onProgress(path, current, total));
        try {
            oss.putObject(request);
            return endpoint + "/" + request.getObjectKey();
        } catch (ClientException | ServiceException e) {
            e.printStackTrace();
            return null;
        }
    }

    public abstract static class OnOssCallback {

        protected void onProgress(long current, long total) {
        }

        protected abstract void onSuccess(String url);

        protected void onFailure() {
        }
    }

    public interface OnOssProgressCallback {
        void onProgress(String filePath, long current, long total);
    }
}
