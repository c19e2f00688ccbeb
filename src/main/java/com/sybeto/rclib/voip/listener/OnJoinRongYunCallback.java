/*
 * Callback with a no-argument success signal plus the inherited error report.
 */
package com.sybeto.rclib.voip.listener;

public interface OnJoinRongYunCallback extends OnErrorCallback {

    void onSuccess();
}
