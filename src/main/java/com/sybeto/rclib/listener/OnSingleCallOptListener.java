/*
 * Call-operation listener adding a parameterless success callback to onError.
 */
package com.sybeto.rclib.listener;

public abstract class OnSingleCallOptListener implements OnSingleCallCallback {

    public abstract void onSuccess();

}
