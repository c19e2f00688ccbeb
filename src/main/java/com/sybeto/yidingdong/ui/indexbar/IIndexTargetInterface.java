/*
 * A one-method contract: implementers supply a String from getTarget.
 */
package com.sybeto.yidingdong.ui.indexbar;

public interface IIndexTargetInterface {
    public String getTarget();
}
