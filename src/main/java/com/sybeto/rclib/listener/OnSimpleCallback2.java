/*
 * Same as OnSimpleCallback but also passing a numeric error code.
 */
package com.sybeto.rclib.listener;

/**
 * _@desc: 带错误码的回调
 */
public interface OnSimpleCallback2<T> {

    void onCallback(boolean isSuccess,int errorCode, String errorMessage, T data);
}
