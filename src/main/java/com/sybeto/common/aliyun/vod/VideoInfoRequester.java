package com.sybeto.common.aliyun.vod;

/**
 * Play-info request for one videoId. Only the never-called executeVideoInfoRequester methods
 * create it, and OnVideoRequestCallback declares nothing to report to, so running it does nothing.
 */
public class VideoInfoRequester implements Runnable {

    public VideoInfoRequester(String videoId, OnVideoRequestCallback callback) {
    }

    @Override
    public void run() {
    }
}
