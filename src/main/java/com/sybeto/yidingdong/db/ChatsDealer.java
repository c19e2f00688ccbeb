package com.sybeto.yidingdong.db;

import android.content.Context;

import com.sybeto.yidingdong.ui.ManagerGroupActivity;

import java.util.Map;

/**
 * Kept by MainActivity; also serves the query-string building of HttpUtils.
 */
public class ChatsDealer {

    public ChatsDealer(Context context) {
    }

    public static String appendUrl(String url, Map<String, Object> params) {
        return ManagerGroupActivity.appendUrl(url, params);
    }
}
