/*
 * Parses a company's name, logo and count, together with its list of YBItem entries, from JSON.
 */
package com.sybeto.rclib.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class YBCompany {
	public final ArrayList<YBItem> yunbangs = new ArrayList<>();
	public final String companyName, companyLogo;
	public final int totalCount;

    public YBCompany(JSONObject json) {
        companyName = json.optString("companyName");
        companyLogo = json.optString("companyLogo");
        // Read from its own key rather than taken from the array, so it can differ from
        // yunbangs.size().
        totalCount = json.optInt("yunbang_totalCount");
        JSONArray jAry = json.optJSONArray("yunbangs");
        int total = jAry != null ? jAry.length() : 0;
        for (int i=0;i<total;i++){
            yunbangs.add(new YBItem(jAry.optJSONObject(i)));
        }
    }

    /**
     * A non-static inner class: each YBItem keeps a reference to the YBCompany that built it and
     * needs an enclosing instance to be created.
     */
    public class YBItem{
        public final String batch, remark;

        public YBItem(JSONObject json){
            batch = json.optString("batch");
            remark = json.optString("remark");
        }

        @Override
		public String toString() {
			return "YBItem{" +
					"batch='" + batch + '\'' +
					", remark='" + remark + '\'' +
					'}';
		}
	}
}
