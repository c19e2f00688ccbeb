/*
 * Reports success with the joined room's id, or an error message.
 */
package com.sybeto.rclib.voip.listener;

public interface OnJoinRoomCallback extends OnErrorCallback {

    void onSuccess(String roomId);
}
