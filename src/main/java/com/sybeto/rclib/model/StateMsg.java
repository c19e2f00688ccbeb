/*
 * Pairs an integer state code with a message string, both fixed once built.
 */
package com.sybeto.rclib.model;

public class StateMsg {
    public final int state;
    public final String msg;

    public StateMsg(int state, String msg) {
        this.state=state;
        this.msg=msg;
    }

}
