/*
 * Downloads a URL with HTTP GET to a local file path. The download runs either as an
 * APKFileDownloader task on a shared pool that reports through callbacks, or synchronously on the
 * calling thread. The synchronous path streams the body to disk in 4 KB chunks and, on any
 * exception, deletes the partly written file and returns false. On both paths the streams and the
 * connection are closed in finally.
 */
package com.galtedex.updatemanager;

import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 封装的下载工具类
 */

public class APKDownloadManager {

    private static final String TAG = "DownloadManager";


    /**
     * One static pool serves every downloadAsync call, so at most three downloads run at once and
     * later ones wait in its queue.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(3);

    //带回调的
    static public Future<Boolean> downloadAsync(String url, String filePath, APKFileDownloader.DownloadCallback callback) {
        APKFileDownloader apkFileDownloader = new APKFileDownloader(url, filePath, callback);
        // The Future yields the Boolean returned by APKFileDownloader.call, while the callbacks
        // arrive separately on the main thread.
        return executorService.submit(apkFileDownloader);
    }

    //同步  无回调
    static public boolean downloadFromNet(String url, String filePath) {
        // Any file already at filePath is returned as success without contacting the server; an
        // empty path skips this check.
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            Log.d(TAG, Thread.currentThread().getName() + " 本地已存在 --> " + url);
            return true;
        }

        long startTime = System.currentTimeMillis();
        Log.d(TAG, Thread.currentThread().getName() + " 开始下载 --> " + url);

        HttpURLConnection conn = null;
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            // Both limits are 30 000 ms, and the read limit applies to each blocking read rather
            // than to the whole transfer.
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestMethod("GET");
            is = conn.getInputStream();
            fos = new FileOutputStream(filePath);
            byte[] buf = new byte[4 * 1024];
            int len = -1;
            // read returns -1 only at end of stream, and only the len bytes it filled are written,
            // so a short final chunk adds no stale buffer bytes.
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            Log.i(TAG, Thread.currentThread().getName() + " 下载完成 --> " + url + "\t耗时(ms)：" + (System.currentTimeMillis() - startTime));
            return true;

        } catch (Exception e) {
            Log.w(TAG, Thread.currentThread().getName() + " 下载失败 --> " + url + "\t耗时(ms)：" + (System.currentTimeMillis() - startTime) + " Exception:" + e.getMessage());
            if (fos != null) {
                // The stream is closed before the delete so the partial file is released; the
                // second close in finally is then a no-op.
                closeStream(fos);
                new File(filePath).delete();
            }

            return false;
        } finally {
            closeStream(is);
            closeStream(fos);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Swallows close failures so cleanup in a finally block cannot throw and replace the method's
     * return value.
     */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
