/*
 * Keeps cookies across app restarts. The constructor loads every saved entry from the ok_cookies
 * preferences into a map. saveFromResponse writes each new cookie to both the map and the
 * preferences, and loadForRequest hands OkHttp the unexpired cookies that match the URL. The map
 * is the working copy, and the preferences mirror it for the next start. After construction, the
 * map is touched only inside synchronized methods.
 */
package com.sybeto.common.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookie jar kept in memory and in SharedPreferences, each cookie stored as a Base64
 * OkSerializableCookies under "name@domain@path", so a new cookie of that key replaces the old
 * one. Expired cookies are dropped when met.
 */
public class OkCookiesManager implements CookieJar {

    private final SharedPreferences preferences;
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public OkCookiesManager(Context context) {
        preferences = context.getSharedPreferences("ok_cookies", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            try {
                // An entry that fails to decode is skipped and stays in preferences.
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode((String) entry.getValue(), Base64.NO_WRAP)));
                cookies.put(entry.getKey(), ((OkSerializableCookies) in.readObject()).getCookies());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Cookie cookie : list) {
            String key = cookie.name() + "@" + cookie.domain() + "@" + cookie.path();
            // A response deletes a cookie by sending it already expired; that removes it from both
            // copies instead of storing it.
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                cookies.remove(key);
                editor.remove(key);
                continue;
            }
            cookies.put(key, cookie);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(new OkSerializableCookies(cookie));
                out.close();
                editor.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // apply writes to disk asynchronously after the map is updated, so callers never wait for
        // storage.
        editor.apply();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        SharedPreferences.Editor editor = preferences.edit();
        Iterator<Map.Entry<String, Cookie>> iterator = cookies.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Cookie> entry = iterator.next();
            // Expiry is checked on every request, so a stored cookie drops out of both copies once
            // its time passes.
            if (entry.getValue().expiresAt() < System.currentTimeMillis()) {
                iterator.remove();
                editor.remove(entry.getKey());
            } else if (entry.getValue().matches(url)) {
                result.add(entry.getValue());
            }
        }
        editor.apply();
        return result;
    }

    /**
     * Every stored cookie, whatever its domain.
     */
    public synchronized List<Cookie> getCookies() {
        // Returns a copy that callers may change freely; expired cookies not yet swept out are
        // included.
        return new ArrayList<>(cookies.values());
    }
}
