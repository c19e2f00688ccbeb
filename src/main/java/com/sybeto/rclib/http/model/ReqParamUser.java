/*
 * User-profile request parameters: each setter writes one key through the inherited put and
 * returns this for chaining, and each key has a matching has/get pair for reading it back.
 */
package com.sybeto.rclib.http.model;

import android.text.TextUtils;

public class ReqParamUser extends BaseReqParam {

    /**
     * Nickname and Pic are written only when non-empty, so a null or "" value leaves the key
     * absent and hasNickNameKey/hasPicKey stay false.
     */
    public ReqParamUser setNickName(String nickname) {
        if (!TextUtils.isEmpty(nickname)) {
            put("nickname", nickname);
        }
        return this;
    }

    public String getNickName() {
        return optString("nickname");
    }

    public boolean hasNickNameKey() {
        return has("nickname");
    }

    public ReqParamUser setPic(String pic) {
        if (!TextUtils.isEmpty(pic)) {
            // The key is "Pic" with a capital P, unlike the lowercase keys elsewhere; getPic and
            // hasPicKey must use the same spelling.
            put("Pic", pic);
        }
        return this;
    }

    public String getPic() {
        return optString("Pic");
    }

    public boolean hasPicKey() {
        return has("Pic");
    }

    /**
     * @param usersex 性别
     */
    public ReqParamUser setUserSex(int usersex) {
        put("usersex", usersex);
        return this;
    }

    public boolean hasUserSexKey() {
        return has("usersex");
    }

    public int getUserSex() {
        return optInt("usersex");
    }

    /**
     * @param homeAddress 家乡地址
     */
    public ReqParamUser setHomeAddress(String homeAddress) {
        put("homeAddress", homeAddress);
        return this;
    }

    public boolean hasHomeAddressKey() {
        return has("homeAddress");
    }

    public String getHomeAddress() {
        return optString("homeAddress");
    }

    /**
     * @param yddNumber 电话号码
     */
    public ReqParamUser setYddNumber(String yddNumber) {
        put("yddnumber", yddNumber);
        return this;
    }

    public boolean hasYddNumberKey() {
        return has("yddnumber");
    }

    public String getYddNumber() {
        return optString("yddnumber");
    }

}
