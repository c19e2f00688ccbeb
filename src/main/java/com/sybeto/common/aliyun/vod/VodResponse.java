/*
 * Parses a JSON response into four string fields, read once at construction. optString gives an
 * empty string rather than null for any missing key, and toString lists all four fields for
 * logging.
 */
package com.sybeto.common.aliyun.vod;

import org.json.JSONObject;

public class VodResponse {

    public final String requestId;
    public final String videoId;
    public final String uploadAddress;
    public final String uploadAuth;

    public VodResponse(JSONObject json) {
        requestId = json.optString("RequestId");
        videoId = json.optString("VideoId");
        uploadAddress = json.optString("UploadAddress");
        uploadAuth = json.optString("UploadAuth");
    }

    @Override
    public String toString() {
        return "VodResponse{" +
                "requestId='" + requestId + '\'' +
                ", videoId='" + videoId + '\'' +
                ", uploadAddress='" + uploadAddress + '\'' +
                ", uploadAuth='" + uploadAuth + '\'' +
                '}';
    }
}
