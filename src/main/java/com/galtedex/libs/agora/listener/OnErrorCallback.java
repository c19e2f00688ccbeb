/*
 * Carries a failure message; the single-result callbacks in this package extend it.
 */
package com.galtedex.libs.agora.listener;

public interface OnErrorCallback {

    void onError(String msg);

}
