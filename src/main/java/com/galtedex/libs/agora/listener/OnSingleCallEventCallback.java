/*
 * Adds call timeout, elapsed time and ring start and stop events to the meeting events.
 */
package com.galtedex.libs.agora.listener;

public interface OnSingleCallEventCallback extends OnMeetingEventCallback {

    void onCallTimeOut(int seconds);

    void onElapsedTime(int seconds);

    void onCallRingStart();

    void onCallRingStop();

}
