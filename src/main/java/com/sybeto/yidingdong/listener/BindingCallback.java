package com.sybeto.yidingdong.listener;

/**
 * Host activity of the binding fragments: the device and binder data, and the two binding actions.
 */
public interface BindingCallback {

    String getProductNum();

    String getGrouperName();

    String getAvatarUrl();

    void becomeBinder();

    void changeBinder();
}
