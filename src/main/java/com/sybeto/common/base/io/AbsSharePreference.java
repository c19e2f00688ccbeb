/*
 * Wraps one private SharedPreferences file, named by the subclass, with typed protected getters
 * and setters plus JSON readers. Every write opens its own editor and applies it, so each put is a
 * separate asynchronous commit. getJSONArray and getJSONObject read a stored string and parse it.
 */
package com.sybeto.common.base.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsSharePreference {
    protected final String TAG = getClass().getSimpleName();

    protected abstract String getFileName();

    protected final SharedPreferences sharedPreferences;

    /**
     * getFileName is called from this constructor, before subclass fields are initialised, so it
     * must return a value that does not come from subclass instance fields.
     */
    public AbsSharePreference(Context context) {
        sharedPreferences = context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
    }

    protected final void putBoolean(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, with no
        // result to check.
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    protected final void putFloat(String key, float value) {
        sharedPreferences.edit().putFloat(key, value).apply();
    }

    protected final void putLong(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    protected final void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    protected final void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    protected final int getInt(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    protected final long getLong(String key, long defValue) {
        return sharedPreferences.getLong(key, defValue);
    }

    protected final float getFloat(String key, float defValue) {
        return sharedPreferences.getFloat(key, defValue);
    }

    protected final boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    protected final String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    protected final void clearKeyValue(String key) {
        sharedPreferences.edit().remove(key).apply();
    }

    protected final void clear() {
        sharedPreferences.edit().clear().apply();
    }

    protected final JSONArray getJSONArray(String key) {
        // Returns null for a missing or empty value, and also when the text is not a valid JSON
        // array, after printing the parse error.
        String message = getString(key, null);
        if (TextUtils.isEmpty(message)) {
            return null;
        } else {
            try {
                return new JSONArray(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    protected final JSONObject getJSONObject(String key) {
        // Same null handling as getJSONArray, but for a JSON object.
        String message = getString(key, null);
        if (TextUtils.isEmpty(message)) {
            return null;
        } else {
            try {
                return new JSONObject(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
