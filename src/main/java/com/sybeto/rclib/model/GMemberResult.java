/*
 * Parses a pay mode and price from JSON and carries a member list that starts empty. The
 * constructor does not fill data, so callers add GMember entries themselves.
 */
package com.sybeto.rclib.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class GMemberResult {
    public final int payMode;
    public final double price;
    public final ArrayList<GMember> data = new ArrayList<>();
    public GMemberResult(JSONObject object) {
        // A missing "paymode" gives 0, and a missing "price" gives NaN from optDouble, not 0.
        payMode = object.optInt("paymode");
        price = object.optDouble("price");
    }

    @Override
    public String toString() {
        return "GMemberResult{" +
                "payMode=" + payMode +
                ", price=" + price +
                ", data=" + data +
                '}';
    }
}
