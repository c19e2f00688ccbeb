/*
 * Login outcome listener; failures report separate business and Rong error codes.
 */
package com.sybeto.rclib.listener;

public interface OnLoginCallback {

     void onSuccess();

     void onFailure(int ybErrorCode, int rongErrorCode, String errorMessage);

}
