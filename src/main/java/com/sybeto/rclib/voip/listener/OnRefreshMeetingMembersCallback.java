/*
 * Signals that a member refresh finished, or reports an error message.
 */
package com.sybeto.rclib.voip.listener;

public interface OnRefreshMeetingMembersCallback extends OnErrorCallback {

    void onRefreshFinish();
}
