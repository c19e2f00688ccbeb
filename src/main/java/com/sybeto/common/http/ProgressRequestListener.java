/*
 * Receives the start of a request and then its progress as current and total counts with a done
 * flag.
 */
package com.sybeto.common.http;

public interface ProgressRequestListener {

    void onRequestStart();

    void onRequestProgress(long current, long total, boolean isDone);
}
