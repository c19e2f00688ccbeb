/*
 * Reports that an accepted meeting was already destroyed or is running, or an error.
 */
package com.sybeto.rclib.voip.listener;

public interface OnAcceptInviteCallback extends OnErrorCallback {

    void onMeetingDestroy();
    void onMeetingRunning();
}
