package com.sybeto.yidingdong.rongyun;

/**
 * Media type of a call record, by the "mediaType" code of the call message.
 */
public enum CallMediaType {
    AUDIO(1),
    VIDEO(2);

    private final int value;

    CallMediaType(int value) {
        this.value = value;
    }

    /**
     * Returns null for a code that names no type.
     */
    public static CallMediaType valueOf(int value) {
        for (CallMediaType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
