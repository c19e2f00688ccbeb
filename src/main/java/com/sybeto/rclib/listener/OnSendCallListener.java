/*
 * Call-sending listener adding a success callback carrying the call type.
 */
package com.sybeto.rclib.listener;

public abstract class OnSendCallListener implements OnSingleCallCallback {

    public abstract void onSuccess(int callType);


}
