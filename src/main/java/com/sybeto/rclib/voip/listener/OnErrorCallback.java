/*
 * Base callback whose single error-message method every other listener here inherits.
 */
package com.sybeto.rclib.voip.listener;

public interface OnErrorCallback {

    void onError(String errorMsg);
}
