/*
 * Signals that closing a meeting succeeded, or delivers an error message.
 */
package com.galtedex.libs.agora.listener;

public interface OnCloseMeetingCallback extends OnErrorCallback {

    void onSuccess();

}
