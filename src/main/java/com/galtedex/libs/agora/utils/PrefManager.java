/*
 * Opens the same app-private SharedPreferences file under one fixed name, so every caller reads
 * and writes shared settings.
 */
package com.galtedex.libs.agora.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

    private static final String PREF_NAME = "io.agora.openlive";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
