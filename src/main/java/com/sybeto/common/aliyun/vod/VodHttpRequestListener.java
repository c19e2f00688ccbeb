/*
 * Callbacks for one file upload, keyed by file path: progress, success with a video id, or failure
 * with a code and message.
 */
package com.sybeto.common.aliyun.vod;

public interface VodHttpRequestListener {

    String getTag(String filePath);

    /**
     * 上传进度监听
     */
    void onUploadProgress(String filePath, long uploadedSize, long totalSize);

    /**
     * 上传成功监听
     */
    void onUploadSucceed(String filePath, String videoId);

    /**
     * 上传失败监听
     */
    void onUploadFailed(String filePath, String code, String message);

}
