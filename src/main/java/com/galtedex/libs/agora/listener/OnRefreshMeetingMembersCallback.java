/*
 * Signals that a member list refresh finished, or an error message.
 */
package com.galtedex.libs.agora.listener;

public interface OnRefreshMeetingMembersCallback extends OnErrorCallback {

    void onRefreshFinish();

}
