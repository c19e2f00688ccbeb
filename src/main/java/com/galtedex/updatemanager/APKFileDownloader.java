/*
 * Downloads one URL to one file as a Callable and reports start, progress, failure and success to
 * an optional DownloadCallback. The worker thread running call never invokes the callback itself.
 * It posts message codes to a Handler bound to the main Looper, so the callbacks run on the main
 * thread in the order they were posted. Progress messages carry the bytes written so far and the
 * server's content length in a Bundle. The Boolean result of call is what APKDownloadManager
 * returns through its Future.
 */
package com.galtedex.updatemanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

public class APKFileDownloader implements Callable<Boolean> {
    private static final String TAG = "FileDownloader";

    private final String url;
    private final String filePath;
    private final DownloadCallback callback;

    /**
     * All methods run on the main thread; onSuccess receives the target path given to the
     * constructor.
     */
    public interface DownloadCallback {
        void onStart();

        void onProgress(long currentSize, long total);

        void onFailure();

        void onSuccess(String filePath);
    }

    public APKFileDownloader(String url, String filePath, DownloadCallback callback) {
        this.url = url;
        this.filePath = filePath;
        this.callback = callback;
    }

    /**
     * These codes only link call to mHandler; handleMessage ignores any other value.
     */
    private final int START = 0x100;
    private final int PROGRESS = 0x101;
    private final int FAILURE = 0x102;
    private final int SUCCESS = 0x103;


    /**
     * Built when the downloader is constructed; binding to the main Looper makes callbacks land on
     * the main thread whichever thread creates the object.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With no callback, messages are still posted and are simply dropped here.
            if(callback == null){
                return;
            }
            switch (msg.what) {
                case START:
                    callback.onStart();
                    break;
                case PROGRESS:
                    Bundle bundle = msg.getData();
                    long current = bundle.getLong("progress");
                    // total can be -1 when the server sends no length, so a receiver computing a
                    // percentage should check it first.
                    long total = bundle.getLong("total", 1);
                    callback.onProgress(current, total);
                    break;
                case FAILURE:
                    callback.onFailure();
                    break;
                case SUCCESS:
                    callback.onSuccess(filePath);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public Boolean call() {


        long startTime = System.currentTimeMillis();
        Log.d(TAG, Thread.currentThread().getName() + " 开始下载 --> " + url);

        HttpURLConnection conn = null;
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            // START is posted before connecting, so onStart comes before any onFailure caused by
            // the connection.
            mHandler.sendEmptyMessage(START);
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestMethod("GET");
            is = conn.getInputStream();
            fos = new FileOutputStream(filePath);
            byte[] buf = new byte[4 * 1024];
            //获取总大小
            int len = -1;
            long currentTotal = 0;
            // getContentLength returns an int and gives -1 when the length is unknown; the value
            // is widened to long for the Bundle.
            long contentLength = conn.getContentLength();
            while ((len = is.read(buf)) != -1) {
                currentTotal += len;
                fos.write(buf, 0, len);
                //发送进度数据
                Message message = mHandler.obtainMessage(PROGRESS);
                Bundle bundle = message.getData();
                bundle.putLong("progress", currentTotal);
                bundle.putLong("total", contentLength);
                mHandler.sendMessage(message);
            }
            fos.flush();
            Log.i(TAG, Thread.currentThread().getName() + " 下载完成 --> " + url + "\t耗时(ms)：" + (System.currentTimeMillis() - startTime));
            // SUCCESS is queued after the last PROGRESS message, so onSuccess follows the final
            // onProgress on the main thread.
            mHandler.sendEmptyMessage(SUCCESS);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, Thread.currentThread().getName() + " 下载失败 --> " + url + "\t耗时(ms)：" + (System.currentTimeMillis() - startTime) + " Exception:" + e.getMessage());
            // The partial file is deleted before FAILURE is posted; if the failure came before the
            // output stream opened, no file was created by this call.
            if (fos != null) {
                closeStream(fos);
                new File(filePath).delete();
            }
            mHandler.sendEmptyMessage(FAILURE);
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
     * Ignores close errors so the finally block cannot throw.
     */
    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
