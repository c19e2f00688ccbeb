/*
 * Reads a public account's company logo and name from JSON into immutable fields; missing keys
 * give optString's default instead of an exception.
 */
package com.sybeto.rclib.model;

import org.json.JSONObject;

/**
 * 公共号归属的公司信息
 */
public class CompanyInfo {

    public final String companyLogo;
    public final String companyName;

    public CompanyInfo(JSONObject json) {
        this.companyLogo = json.optString("companyLogo");
        this.companyName = json.optString("companyName");
    }

    @Override
    public String toString() {
        return "CompanyInfo{" +
                "companyLogo='" + companyLogo + '\'' +
                ", companyName='" + companyName + '\'' +
                '}';
    }
}
