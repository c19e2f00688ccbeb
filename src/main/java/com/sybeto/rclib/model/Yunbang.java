/*
 * Reads an id, account, nickname, picture and user type from a JSONObject into final public
 * fields, so the values are fixed after construction. A missing key gives 0 for the numbers and an
 * empty string for the text.
 */
package com.sybeto.rclib.model;

import org.json.JSONObject;

/**
 * 云邦相关数据模型
 */
public class Yunbang {

    public final int id;
    public final String account; // 登录账号
    public final String nickName; // 昵称
    public final String pic;
    public final int userType;

    public Yunbang(JSONObject js) {
        this.id = js.optInt("id");
        this.account = js.optString("account");
        this.nickName = js.optString("nickname");
        this.pic = js.optString("pic");
        this.userType = js.optInt("usertype");
    }

    @Override
    public String toString() {
        return "Yunbang{" +
                "id=" + id +
                ", account='" + account + '\'' +
                ", nickName='" + nickName + '\'' +
                ", pic='" + pic + '\'' +
                ", userType=" + userType +
                '}';
    }

}
