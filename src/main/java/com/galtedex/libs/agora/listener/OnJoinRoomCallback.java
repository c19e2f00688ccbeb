/*
 * Join-room result: success delivers a token string, and failures go to onError.
 */
package com.galtedex.libs.agora.listener;

public interface OnJoinRoomCallback extends OnErrorCallback {

    void onSuccess(String token);

}
