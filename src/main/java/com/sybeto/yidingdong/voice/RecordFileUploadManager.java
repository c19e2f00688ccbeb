/*
 * A lazily created singleton holds a blocking queue that any thread may push files into.
 * startLoopUpload starts one background thread that takes files from the head and uploads each one
 * synchronously through OssUtils, so uploads run one at a time in push order. stopLoopUpload
 * interrupts that thread, which ends once the interrupt reaches the loop check or the waiting
 * take.
 */
package com.sybeto.yidingdong.voice;

import android.util.Log;

import com.sybeto.common.utils.OssUtils;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Uploads the pieces of a broadcast recording one after another, in the order they were pushed.
 */
public class RecordFileUploadManager {
    private static final String TAG = "RecordFileUploadManager";
    private static RecordFileUploadManager mInstance;
    /**
     * Created without a capacity, so it holds up to Integer.MAX_VALUE files and offer does not
     * block.
     */
    private final LinkedBlockingQueue<File> files = new LinkedBlockingQueue<>();
    private Thread uploadThread;

    public static synchronized RecordFileUploadManager getInstance() {
        if (mInstance == null) {
            mInstance = new RecordFileUploadManager();
        }
        return mInstance;
    }

    public void push(File file) {
        files.offer(file);
    }

    public synchronized void startLoopUpload() {
        // A second start while a thread exists is ignored, so there is at most one uploader.
        if (uploadThread != null) {
            return;
        }
        uploadThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        // Blocks until a file is pushed; an interrupt while waiting here throws
                        // and ends the loop.
                        File file = files.take();
                        String url = OssUtils.uploadFileSync(file, (path, current, total) -> {
                        });
                        Log.i(TAG, "上传完成：" + file + " -> " + url);
                    }
                } catch (InterruptedException e) {
                    Log.d(TAG, "上传结束");
                }
            }
        };
        uploadThread.start();
    }

    public synchronized void stopLoopUpload() {
        if (uploadThread != null) {
            uploadThread.interrupt();
            // Clearing the field lets a later startLoopUpload create a fresh thread, and files
            // still queued wait for it.
            uploadThread = null;
        }
    }
}
