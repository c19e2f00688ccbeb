package com.sybeto.common.aliyun.vod;

/**
 * Outcome of one video upload: the VOD videoId on success, the error code and message otherwise.
 */
public class UploadResponse {

    public final boolean isSuccess;
    public final String videoId;
    public final String filePath;
    public final String code;
    public final String message;

    public UploadResponse(boolean isSuccess, String videoId, String filePath, String code, String message) {
        this.isSuccess = isSuccess;
        this.videoId = videoId;
        this.filePath = filePath;
        this.code = code;
        this.message = message;
    }
}
