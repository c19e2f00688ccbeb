/*
 * Parses one count entry, a data type code and its count, from JSON; absent values read as 0.
 */
package com.sybeto.rclib.model;

import org.json.JSONObject;

public class Statistics {
	public final int dataType, dataCount;

	public Statistics(JSONObject json) {
		dataType = json.optInt("dataType");
		dataCount = json.optInt("dataCount");
	}

	@Override
	public String toString() {
		return "Statistics{" +
				"dataType=" + dataType +
				", dataCount=" + dataCount +
				'}';
	}
}
