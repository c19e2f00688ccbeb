/*
 * Adapter for TextWatcher with empty before and during callbacks, leaving afterTextChanged
 * abstract for subclasses to implement.
 */
package com.sybeto.yidingdong.listener;

import android.text.TextWatcher;

/**
 * TextWatcher whose users only implement afterTextChanged.
 */
public abstract class OnTextChangedListener implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
