package com.sybeto.common.http;

/**
 * 请求token失效，异常回调
 */

public interface ITokenInvalidCallback {
    /**
     * token过期
     */
    void onTokenTimeout(String msg);

    /**
     * 登录冲突
     */
    void onKickOut(String msg);
}
