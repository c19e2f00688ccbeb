/*
 * Request parameter object whose setToken stores the token and returns itself for chaining.
 */
package com.sybeto.rclib.http.model;

import com.sybeto.common.base.BaseJson;

public class BaseReqParam extends BaseJson {

    public BaseReqParam setToken(String token) {
        put("token", token);
        return this;
    }

}
