package com.sybeto.rclib.listener;

/**
 * Shared failure path for call listeners. The error is only a text description, with no code.
 */
public interface OnSingleCallCallback {
    /**
     * 错误回调
     *
     * @param error 错误原因说明
     */
    void onError(String error);
}
