/*
 * Leave-room result: success, a failure reason, or an error message.
 */
package com.galtedex.libs.agora.listener;

public interface OnLeaveRoomCallback extends OnErrorCallback {

    void onSuccess();

    void onFailed(String reason);
}
