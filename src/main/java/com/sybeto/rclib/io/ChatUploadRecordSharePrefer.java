/*
 * Keeps a preferences file named upload_record that maps an upload record id to its URL, with
 * lookup, save and bulk removal by id.
 */
package com.sybeto.rclib.io;

import android.content.Context;

import com.sybeto.common.base.io.AbsSharePreference;

import java.util.ArrayList;

public class ChatUploadRecordSharePrefer extends AbsSharePreference {


    public ChatUploadRecordSharePrefer(Context context) {
        super(context);
    }

    @Override
    protected String getFileName() {
        return "upload_record";
    }


    /**
     * @param key id值
     * @return 返回原始的url
     */
    public String getUrl(String key) {
        // Passing null as the default means an unknown id returns null.
        return getString(key, null);
    }

    public void saveUrl(String key, String url) {
        putString(key, url);
    }


    /**
     * 清除 key-value
     */
    public void clearUrl(ArrayList<String> uploadYBInfoIds) {
        // The list must not be null; an empty list removes nothing.
        for (String uploadYBInfoId : uploadYBInfoIds) {
            clearKeyValue(uploadYBInfoId);
        }

    }
}
