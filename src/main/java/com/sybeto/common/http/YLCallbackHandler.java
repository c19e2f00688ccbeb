/*
 * Base for request result callbacks: subclasses must implement success and failure, while start,
 * progress and cancel do nothing unless overridden.
 */
package com.sybeto.common.http;

import org.json.JSONObject;

public abstract class YLCallbackHandler {

    /*请求开始*/
    public void onStart() {

    }

    /*请求进度*/
    public void onProgress(long current, long total) {

    }

    /*请求成功*/
    public abstract void onSuccess(JSONObject json);

    /*请求失败*/
    public abstract void onFailure(int statusCode, int errorCode, String reason);

    /*请求取消*/
    public void onCancel() {

    }

}
