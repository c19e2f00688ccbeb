package com.sybeto.yidingdong.model;

import com.sybeto.rclib.model.Friend;
import com.sybeto.rclib.model.YLGroup;

import java.io.Serializable;

/**
 * Row of the contact and member pickers: a person (friend set) or a group (group set). Serializable
 * so it can travel in an Intent.
 */
public class ContactInfo implements Serializable {
    private String phone;
    private String contactName;
    private Friend friend;
    private YLGroup group;
    private boolean check;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public Friend getFriend() {
        return friend;
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
    }

    public YLGroup getGroup() {
        return group;
    }

    public void setGroup(YLGroup group) {
        this.group = group;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
