/*
 * Reports whether a checked meeting is over or still running, or an error.
 */
package com.sybeto.rclib.voip.listener;

public interface OnCheckMeetingStateCallback extends OnErrorCallback {

    void onMeetingOver();

    void onMeetingRunning();
}
