/*
 * Holds one contact record parsed from a JSON object, and writes it back with toJson under the
 * same keys the JSON constructor reads, so a record can go from JSON to object and back. Two short
 * constructors build a partial record with only the picture and user type, and optionally the user
 * id, leaving every other field null or 0. Most fields are fixed after construction. Only sex,
 * remark, tag name, phone, memo and card have setters, and changing the remark changes what
 * getDisplayName returns.
 */
package com.sybeto.rclib.model;

import android.text.TextUtils;

import com.sybeto.common.base.BaseJson;

import java.io.Serializable;

import org.json.JSONObject;

public class Friend implements Serializable{
    /**
     * Numeric record id from the "id" key, returned by getFriendId; it is separate from the string
     * userId.
     */
    private int id;
    private String account;
    private String nickName;
    private String pic;
    private int userType;//1 普通用户; 2 商务用户;3 手表
    /**
     * String user id from the "userid" key; apart from the JSON constructor, only the
     * three-argument constructor sets it.
     */
    private String userId;
    private String ipAddress;
    private String homeAddress;
    private String expireTime;
    private int userRole;//1非会员 2普通会员 3个人云棒用户 4企业云棒用户
    private String regTime;
    private String yddnumber;
    private int userSex;//1 男 2 女
    private String remark;
    private String tagName;
    private String phone;
    private String memo;
    private String card;

    private String customerName;//云谷-学生姓名
    private int managerYunbang;//是否管理者云棒（1 :是 0：否）
    private String yunbangCustomerId;//云棒-学生id

    /**
     * Builds a partial record, for example for showing an avatar. All other fields stay null or 0,
     * so getDisplayName returns null for such an instance, since both remark and nickName are
     * null.
     */
    public Friend(String userId, String pic, int userType) {
        this.userId = userId;
        this.pic = pic;
        this.userType = userType;
    }

    /**
     * Same as above without a user id, so getUserId also returns null.
     */
    public Friend(String pic, int userType) {
        this.pic = pic;
        this.userType = userType;
    }

    /**
     * Reads each field by its exact key, and the keys mix styles: "nickname" and "usertype" are
     * lower case, "ipAddress" and "homeAddress" are camel case, and "manager_yunbang" has an
     * underscore, so a key must be matched character for character. Missing string keys become ""
     * and missing int keys become 0 through the org.json opt methods, rather than null or an
     * exception.
     */
    public Friend(JSONObject object) {
        this.id = object.optInt("id");
        this.account = object.optString("account");
        this.nickName = object.optString("nickname");
        this.pic = object.optString("pic");
        this.userType = object.optInt("usertype");
        this.userId = object.optString("userid");
        this.ipAddress = object.optString("ipAddress");
        this.homeAddress = object.optString("homeAddress");
        this.expireTime = object.optString("expireTime");
        this.userRole = object.optInt("userRole");
        this.regTime = object.optString("regTime");
        this.yddnumber = object.optString("yddnumber");
        this.userSex = object.optInt("usersex");
        this.remark = object.optString("remark");
        this.tagName = object.optString("tagname");
        this.phone = object.optString("phone");
        this.memo = object.optString("memo");
        this.card = object.optString("card");
        this.customerName = object.optString("customername");
        this.managerYunbang = object.optInt("manager_yunbang");
        this.yunbangCustomerId = object.optString("yunbang_customerid");
    }

    /**
     * Writes all 21 fields under the same keys the JSON constructor reads. The result is a
     * BaseJson, which the return type shows is a JSONObject.
     */
    public JSONObject toJson() {
        BaseJson object = new BaseJson();
        object.put("id",id);
        object.put("account", account);
        object.put("nickname", nickName);
        object.put("pic", pic);
        object.put("usertype", userType);
        object.put("userid", userId);
        object.put("ipAddress", ipAddress);
        object.put("homeAddress", homeAddress);
        object.put("expireTime", expireTime);
        object.put("userRole", userRole);
        object.put("regTime", regTime);
        object.put("yddnumber", yddnumber);
        object.put("usersex", userSex);
        object.put("remark", remark);
        object.put("tagname", tagName);
        object.put("phone", phone);
        object.put("memo", memo);
        object.put("card", card);
        object.put("customername", customerName);
        object.put("manager_yunbang",managerYunbang);
        object.put("yunbang_customerid",yunbangCustomerId);
        return object;
    }

    /**
     * Returns the numeric id, not the string returned by getUserId.
     */
    public int getFriendId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Prefers the remark over the nickname. TextUtils.isEmpty treats null and "" alike, so remark
     * "" with nickname "Tom" gives "Tom", while remark "Mom" gives "Mom".
     */
    public String getDisplayName(){
        return TextUtils.isEmpty(remark)?nickName:remark;
    }

    public String getPic() {
        return pic;
    }

    public int getUserType() {
        return userType;
    }

    public String getUserId() {
        return userId;
    }

    public String getIpAddress (){
        return ipAddress;
    }

    public String getHomeAddress(){
        return homeAddress;
    }

    public String getExpireTime(){
        return expireTime;
    }

    public int getUserRole(){
        return userRole;
    }


    public String getRegTime(){
        return regTime;
    }

    public String getYddnumber(){
        return yddnumber;
    }

    public int getUserSex(){
        return userSex;
    }

    public String getRemark(){
        return remark;
    }

    public String getTagName(){
        return tagName;
    }

    public String getPhone(){
        return phone;
    }

    public String getMemo(){
        return memo;
    }

    public String getCard(){
        return card;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }

    /**
     * Also changes the result of getDisplayName; setting an empty or null remark makes it fall
     * back to the nickname.
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getCustomerName() {
        return customerName;
    }

    public int getManagerYunbang() {
        return managerYunbang;
    }

    public String getYunbangCustomerId() {
        return yunbangCustomerId;
    }

    @Override
    public String toString() {
        // Lists every field for logging, with managerYunbang placed after yunbangCustomerId rather
        // than in declaration order.
        return "Friend{" +
                "id=" + id +
                ", account='" + account + '\'' +
                ", nickName='" + nickName + '\'' +
                ", pic='" + pic + '\'' +
                ", userType=" + userType +
                ", userId='" + userId + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", homeAddress='" + homeAddress + '\'' +
                ", expireTime='" + expireTime + '\'' +
                ", userRole=" + userRole +
                ", regTime='" + regTime + '\'' +
                ", yddnumber='" + yddnumber + '\'' +
                ", userSex=" + userSex +
                ", remark='" + remark + '\'' +
                ", tagName='" + tagName + '\'' +
                ", phone='" + phone + '\'' +
                ", memo='" + memo + '\'' +
                ", card='" + card + '\'' +
                ", customerName='" + customerName + '\'' +
                ", yunbangCustomerId='" + yunbangCustomerId + '\'' +
                ", managerYunbang=" + managerYunbang +
                '}';
    }
}
