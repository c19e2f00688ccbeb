/*
 * Caches the user's profile as one JSON string under the key user_info in a preferences file also
 * named user_info.
 */
package com.sybeto.rclib.io;

import android.content.Context;

import com.sybeto.common.base.io.AbsSharePreference;

import org.json.JSONObject;

public class UserInfoSharePrefer extends AbsSharePreference {


    public UserInfoSharePrefer(Context context) {
        super(context);
    }

    @Override
    protected String getFileName() {
        return "user_info";
    }


    public void clearCache() {
        clear();
    }

    private final String USER_INFO = "user_info";

    public JSONObject getUserInfo() {
        return getJSONObject(USER_INFO);
    }

    public void saveUserInfo(JSONObject userInfo) {
        // userInfo must be non-null, since toString is called on it.
        putString(USER_INFO, userInfo.toString());
    }

}
