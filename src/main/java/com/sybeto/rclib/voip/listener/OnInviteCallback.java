/*
 * Reports a successful invite with its meeting id, a busy room, or an error.
 */
package com.sybeto.rclib.voip.listener;

public interface OnInviteCallback extends OnErrorCallback {

    void onSuccess(String meetingId);

    void onRoomIsBusy();
}
