package com.sybeto.yidingdong.rongyun;

/**
 * Why a call ended, by the "reasonValue" code of the call message: codes below 10 are this side's
 * reasons, the REMOTE_ ones the other side's.
 */
public enum CallDisconnectedReason {
    CANCEL(1),
    REJECT(2),
    HANGUP(3),
    BUSY_LINE(4),
    NO_RESPONSE(5),
    NETWORK_ERROR(7),
    OTHER_DEVICE_HAD_ACCEPTED(9),
    REMOTE_CANCEL(11),
    REMOTE_REJECT(12),
    REMOTE_HANGUP(13),
    REMOTE_BUSY_LINE(14),
    REMOTE_NO_RESPONSE(15);

    private final int value;

    CallDisconnectedReason(int value) {
        this.value = value;
    }

    /**
     * Returns null for a code that names no reason.
     */
    public static CallDisconnectedReason valueOf(int value) {
        for (CallDisconnectedReason reason : values()) {
            if (reason.value == value) {
                return reason;
            }
        }
        return null;
    }
}
