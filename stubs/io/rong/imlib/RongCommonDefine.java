package io.rong.imlib;

/**
 * Stand-in for the IM SDK's RongCommonDefine: the direction of a local history query.
 */
public class RongCommonDefine {

    public enum GetMessageDirection {
        /** Messages older than the given time, newest first. */
        FRONT,
        /** Messages newer than the given time, oldest first. */
        BEHIND
    }
}
