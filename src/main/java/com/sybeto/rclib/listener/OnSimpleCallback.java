/*
 * Generic result callback with success flag, error text and typed data.
 */
package com.sybeto.rclib.listener;

public interface OnSimpleCallback<T> {

    void onCallback(boolean isSuccess, String errorMessage, T data);
}
