package com.sybeto.yidingdong.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The project's vertical list layout manager.
 */
public class YLLinearLayoutManager extends LinearLayoutManager {
    public YLLinearLayoutManager(Context context) {
        super(context);
    }
}
