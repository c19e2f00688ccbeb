/*
 * Reports a room as working or newly created with its RoomState; errors arrive only through the
 * coded onError, since the string variant is a final no-op.
 */
package com.sybeto.rclib.voip.listener;

import com.sybeto.rclib.model.meeting.RoomState;

public abstract class OnRoomStateCallback implements OnErrorCallback {

    public abstract void onRoomIsWorking(RoomState roomState);

    public abstract void onRoomCreated(RoomState room);

    public abstract void onError(int errorCode, String errMsg);

    @Override
    public final void onError(String errorMsg) {
        // ignore
    }
}
