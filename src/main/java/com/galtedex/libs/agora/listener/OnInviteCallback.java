/*
 * Invite result: success with a room id, room busy, or error.
 */
package com.galtedex.libs.agora.listener;

public interface OnInviteCallback extends OnErrorCallback {

    void onRoomIsBusy();

    void onSuccess(String roomId);
}
