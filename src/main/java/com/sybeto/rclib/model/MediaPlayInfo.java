/*
 * Parses a playback position and a play URL from JSON. getUrl returns that URL, and toString logs
 * both together with the per-quality URL fields.
 */
package com.sybeto.rclib.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MediaPlayInfo implements Serializable{
    private long position;
    private String fdUrl;//流畅
    private String ldUrl;//低清
    private String sdUrl;//标清
    private String hdUrl;//高清
    private String odUrl;//原画
    private String hqUrl;//高品质
    private String playUrl;

    /**
     * Only "position" and "playUrl" are read; missing keys give 0 and "".
     */
    public MediaPlayInfo(JSONObject object) {
        this.position = object.optLong("position");
        this.playUrl = object.optString("playUrl");
    }

    public long getPosition() {
        return position;
    }

    public String getUrl() {
        return this.playUrl;
    }

    @Override
    public String toString() {
        return "MediaPlayInfo{" +
                "position=" + position +
                ", fdUrl='" + fdUrl + '\'' +
                ", ldUrl='" + ldUrl + '\'' +
                ", sdUrl='" + sdUrl + '\'' +
                ", hdUrl='" + hdUrl + '\'' +
                ", odUrl='" + odUrl + '\'' +
                ", hqUrl='" + hqUrl + '\'' +
                ", playUrl='" + playUrl + '\'' +
                '}';
    }
}
