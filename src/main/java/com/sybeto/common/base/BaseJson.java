package com.sybeto.common.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject whose put methods throw no checked exception, for building request bodies and
 * message extras inline. A null name or a non-finite number throws IllegalArgumentException.
 */
public class BaseJson extends JSONObject {

    public BaseJson() {
    }

    public BaseJson(String json) throws JSONException {
        super(json);
    }

    @Override
    public JSONObject put(String name, Object value) {
        try {
            return super.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public JSONObject put(String name, int value) {
        return put(name, (Object) value);
    }

    @Override
    public JSONObject put(String name, long value) {
        return put(name, (Object) value);
    }

    @Override
    public JSONObject put(String name, double value) {
        return put(name, (Object) value);
    }
}
