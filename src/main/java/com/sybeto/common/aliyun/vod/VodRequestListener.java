/*
 * Lets a thread block until an upload listener receives a success or failure callback. The thread
 * passed in serves as the monitor. waitUploadEnd waits on it until uploadResponse is set, and the
 * two final result callbacks store the outcome and then notify it. getUploadResponse then reads
 * that result.
 */
package com.sybeto.common.aliyun.vod;

import android.text.TextUtils;

public abstract class VodRequestListener implements VodHttpRequestListener {

    private final Thread currentThread;
    private String tag;
    private UploadResponse uploadResponse;

    public VodRequestListener(Thread thread) {
        this.currentThread = thread;
    }

    // 等待上传结束
    public void waitUploadEnd() {
        synchronized (currentThread) {
            try {
                while (uploadResponse == null) {
                    // The null check covers a callback that ran before waiting started, and the
                    // loop waits again on any wakeup that brings no result.
                    currentThread.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // On interrupt this returns with the flag restored, so getUploadResponse may still
                // be null.
                Thread.currentThread().interrupt();
            }
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag(String filePath) {
        return TextUtils.isEmpty(tag) ? filePath : tag;
    }

    public final void onUploadSucceed(String filePath, String videoId) {
        uploadResponse = new UploadResponse(true, videoId, filePath, null, null);
        //上传结束唤醒线程
        synchronized (currentThread) {
            currentThread.notify();
        }
    }

    public final void onUploadFailed(String filePath, String code, String message) {
        uploadResponse = new UploadResponse(false, null, filePath, code, message);
        //上传结束唤醒线程
        synchronized (currentThread) {
            currentThread.notify();
        }
    }

    public UploadResponse getUploadResponse() {
        return uploadResponse;
    }
}
