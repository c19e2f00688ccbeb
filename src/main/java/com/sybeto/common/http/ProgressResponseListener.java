/*
 * Receives response progress as current and total counts with a done flag.
 */
package com.sybeto.common.http;

public interface ProgressResponseListener {

    void onResponseProgress(long current, long total, boolean isDone);
}
