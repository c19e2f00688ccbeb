/*
 * Models a group that is built from a JSONObject and written back with toJson. The constructor
 * reads flat fields with opt* getters, so absent keys become "" or 0. It also turns the "members"
 * array into YLMember objects. toJson writes those members back as an array under the same key, so
 * a group rebuilt from its own toJson output keeps its members. unread is neither read nor written
 * by these methods. The member list also feeds getGroupCombineUrls and getGroupCombineName, which
 * return per-member pictures and a joined name.
 */
package com.sybeto.rclib.model;

import android.text.TextUtils;

import com.sybeto.common.base.BaseJson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云邦群聊数据模型
 */
public class YLGroup implements Serializable {

    public static final int GROUP_TYPE_COMMON = 0;  //普通群
    public static final int GROUP_TYPE_SPECIAL = 1; //特殊群
    public static final int GROUP_TYPE_ADMIN = 2;   //管理群
    public static final int GROUP_TYPE_NAVI = 3;

    private String creatorId;   // 创建人的Userid
    private String creatorRyId; // 创建人的融云Id
    private String groupId;     // 群组Id(融云)
    private String groupName;   // 群组名称
    private String pic;         // 群组图标
    private int isContainSmartDevice;//是否包含终端
    private int memberCount;    // 群组成员数量
    private int memberCount4SmartDevice;    // 智能设备数量
    private String members;     // 组成员列表
    private int groupType;      // 群组类型
    private int unread;
    private boolean isFocus;    //是否显示在界面上
    private String groupOrder;
    private int isFocusByVendor;
    private int categoryOwner;
    private String customerName;
    private ArrayList<YLMember> ylMembers = new ArrayList<>();

    private int payMode;    // 1 付费群聊，0 免费群聊
    private double price;   // 房间单价
    private int roomIsUsed; // 房间状态 1 使用 0 未使用

    public YLGroup(JSONObject json) {
        // A missing "isFocus" key counts as focused. When the key is present, only the string "1"
        // counts as true, so "0", "true" or "" all give false.
        if (json.has("isFocus")) {
            isFocus = TextUtils.equals(json.optString("isFocus"), "1");
        } else {
            isFocus = true;
        }

        creatorId = json.optString("userid_creater");
        creatorRyId = json.optString("userid_creater_rongyun");
        groupId = json.optString("groupid");
        groupName = json.optString("group_name");
        pic = json.optString("pic");
        isContainSmartDevice = json.optInt("iscontainsmartdevice");
        memberCount = json.optInt("membercount");
        memberCount4SmartDevice = json.optInt("membercount_smartdevice");
        // Reads the same key as the array below, so for an array value this stores the array's
        // JSON text. toJson never writes this string separately.
        members = json.optString("members");
        groupOrder = json.optString("grouporder");
        customerName = json.optString("customername");

        JSONArray ms = json.optJSONArray("members");

        if (ms != null) {
            // Members keep the array's order, so entry i of getGroupCombineUrls belongs to element
            // i here.
            for(int i = 0; i < ms.length(); i++) {
                ylMembers.add(new YLMember(ms.optJSONObject(i)));
            }
        }

        // 1-特殊群、0-普通群、2-管理群
        groupType = json.optInt("grouptype");

        isFocusByVendor = json.optInt("isFocusByVendor");// 群是否显示在指定云邦
        categoryOwner = json.optInt("categoryOwner");// 指定的云邦id
        //1 表示该群聊为收费群，0表示免费群聊
        payMode = json.optInt("paymode");
        // The fallback 0 is used when the key is missing or its value is not numeric.
        price = json.optDouble("price", 0);//房间单价

        // 房间使用状态，1 表示仅使用，0 表示其他状态
        roomIsUsed = json.optInt("roomIsUsed");
    }

    public JSONObject toJson() {
        BaseJson js = new BaseJson();
        // isFocus is stored as the string "1" or "0", matching how the constructor parses it.
        js.put("isFocus", isFocus ? "1" : "0");
        js.put("userid_creater", creatorId);
        js.put("groupid", groupId);
        js.put("group_name", groupName);
        js.put("pic", pic);
        js.put("iscontainsmartdevice", isContainSmartDevice);
        js.put("membercount", memberCount);
        js.put("membercount_smartdevice", memberCount4SmartDevice);
        js.put("grouptype", groupType);
        js.put("grouporder", groupOrder);
        js.put("userid_creater_rongyun", creatorRyId);
        js.put("customername", customerName);
        // Each member is serialized with YLMember.toJson, which uses the same keys the YLMember
        // constructor reads.
        JSONArray ms = new JSONArray();
        for(YLMember m : ylMembers) {
            ms.put(m.toJson());
        }
        js.put("members", ms);
        js.put("isFocusByVendor", isFocusByVendor);
        js.put("categoryOwner", categoryOwner);
        js.put("paymode", payMode);
        js.put("price", price);
        js.put("roomIsUsed", roomIsUsed);

        return js;
    }

    /**
     * Only 1 counts as used. Any other value read from JSON counts as unused, and the setter
     * stores only 1 or 0.
     */
    public boolean isRoomUsed() {
        return this.roomIsUsed == 1;
    }

    public void setRoomIsUsed(boolean isUsed) {
        this.roomIsUsed = isUsed ? 1 : 0;
    }

    public boolean isFocus() {
        return isFocus;
    }

    public void setFocus(boolean focus) {
        isFocus = focus;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorRyId() {
        return creatorRyId;
    }

    public void setCreatorRyId(String creatorRyId) {
        this.creatorRyId = creatorRyId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getIsContainSmartDevice() {
        return isContainSmartDevice;
    }

    public void setIsContainSmartDevice(int isContainSmartDevice) {
        this.isContainSmartDevice = isContainSmartDevice;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getMemberCount4SmartDevice() {
        return memberCount4SmartDevice;
    }

    public void setMemberCount4SmartDevice(int memberCount4SmartDevice) {
        this.memberCount4SmartDevice = memberCount4SmartDevice;
    }

    public int getGroupType() {
        return groupType;
    }

    public int getIsFocusByVendor() {
        return isFocusByVendor;
    }

    public int getCategoryOwner() {
        return categoryOwner;
    }

    public String getCustomerName() {
        return customerName;
    }

    /**
     * Returns one entry per member, in list order. A member without a picture gives an empty
     * string, and a group with no members gives an empty array.
     */
    public String[] getGroupCombineUrls() {

        String[] strings = new String[ylMembers.size()];

        for (int i = 0; i < ylMembers.size(); i++) {
            strings[i] = ylMembers.get(i).getMemberPic();
        }

        return strings;
    }

    public String getGroupCombineName() {

        StringBuilder builder = new StringBuilder();
        // Each member contributes its group nickname when that is non-empty, and otherwise the
        // name read from "nickname".
        for (YLMember member : ylMembers) {
            if (!TextUtils.isEmpty(member.getGroupNickName())) {
                builder.append(member.getGroupNickName());
            } else {
                builder.append(member.getName());
            }
            // The limit is checked after a name is added, so the result can pass 15 characters.
            // Example: three six-character names bring the length to 6, then 7 with the separator,
            // 13, 14, and finally 20. At 20 the loop stops without adding a separator.
            if (builder.length() >= 15) {
                break;
            } else {
                builder.append("、");
            }
        }

        // Removes the separator added after the last name when the loop ran to the end. For
        // example, two members give "甲、乙、", which is trimmed to "甲、乙".
        if(builder.lastIndexOf("、") > 0 && builder.lastIndexOf("、") == builder.length() - 1){
            builder.deleteCharAt(builder.lastIndexOf("、"));
        }
        return  builder.toString();
    }

    /**
     * Returns the live list, so a caller's changes affect toJson and both combine methods.
     */
    public ArrayList<YLMember> getYLMembers() {
        return ylMembers;
    }

    public String getGroupOrder() {
        return groupOrder;
    }

    public void setGroupOrder(String groupOrder) {
        this.groupOrder = groupOrder;
    }

    public int getPayMode() {
        return payMode;
    }

    public double getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "YLGroup{" +
                "creatorId='" + creatorId + '\'' +
                ", groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", pic='" + pic + '\'' +
                ", isContainSmartDevice=" + isContainSmartDevice +
                ", memberCount=" + memberCount +
                ", memberCount4SmartDevice=" + memberCount4SmartDevice +
                ", members='" + members + '\'' +
                ", ylMembers=" + ylMembers +
                ", groupType=" + groupType +
                ", unread=" + unread +
                ", groupOrder='" + groupOrder + '\'' +
                ", isFocus=" + isFocus +
                ", creatorRyId='" + creatorRyId + '\'' +
                ", isFocusByVendor=" + isFocusByVendor +
                ", categoryOwner=" + categoryOwner +
                ", customerName='" + customerName + '\'' +
                ", payMode=" + payMode +
                ", price=" + price +
                ", roomIsUsed=" + roomIsUsed +
                '}';
    }
}
