/*
 * A Parcelable chat group carrying the same fields as the T_Chat_Group columns plus a list of
 * ChatMessage. writeToParcel and the Parcel constructor must agree exactly on order: eight
 * strings, membercount as an int, then the typed message list. Changing one without the other
 * corrupts every field after the change. CREATOR rebuilds instances for Android and for YBGroup,
 * which nests a list of groups in its own parcel.
 */
package com.sybeto.yidingdong.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.sybeto.rclib.model.ChatMessage;

import java.util.ArrayList;

public class Group implements Parcelable {

    private String groupid;
    private String group_name;
    private String pic;
    private String account_owner;
    private String userid_creater;
    private String userid_bind;
    private String username_creater;
    private String username_bind;
    private int membercount;
    /**
     * May be null. writeTypedList records null as -1, and createTypedArrayList then gives back
     * null rather than an empty list.
     */
    private ArrayList<ChatMessage> chatMessages;

    /**
     * Protected, so blank groups can only be made within this package or by subclasses. Fields
     * stay null and membercount 0 until setters run.
     */
    protected Group() {

    }

    /**
     * Reads fields in the same order writeToParcel writes them; the message list must come last.
     */
    protected Group(Parcel in) {
        groupid = in.readString();
        group_name = in.readString();
        pic = in.readString();
        account_owner = in.readString();
        userid_creater = in.readString();
        userid_bind = in.readString();
        username_creater = in.readString();
        username_bind = in.readString();
        membercount = in.readInt();
        chatMessages = in.createTypedArrayList(ChatMessage.CREATOR);
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupid);
        dest.writeString(group_name);
        dest.writeString(pic);
        dest.writeString(account_owner);
        dest.writeString(userid_creater);
        dest.writeString(userid_bind);
        dest.writeString(username_creater);
        dest.writeString(username_bind);
        dest.writeInt(membercount);
        dest.writeTypedList(chatMessages);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getGroup_name() {
        return group_name;
    }

    public int getMembercount() {
        return membercount;
    }

    public void setMembercount(int membercount) {
        this.membercount = membercount;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getAccount_owner() {
        return account_owner;
    }

    public void setAccount_owner(String account_owner) {
        this.account_owner = account_owner;
    }

    public String getUserid_creater() {
        return userid_creater;
    }

    public void setUserid_creater(String userid_creater) {
        this.userid_creater = userid_creater;
    }

    public String getUserid_bind() {
        return userid_bind;
    }

    public void setUserid_bind(String userid_bind) {
        this.userid_bind = userid_bind;
    }


    public ArrayList<ChatMessage> getChatMessages() {
        return chatMessages;
    }

    public void setChatMessages(ArrayList<ChatMessage> chatMessages) {
        this.chatMessages = chatMessages;
    }

    public String getUsername_creater() {
        return username_creater;
    }

    public void setUsername_creater(String username_creater) {
        this.username_creater = username_creater;
    }

    public String getUsername_bind() {
        return username_bind;
    }

    public void setUsername_bind(String username_bind) {
        this.username_bind = username_bind;
    }

    /**
     * membercount is not included in this text.
     */
    @Override
    public String toString() {
        return "Group{" +
                "groupid='" + groupid + '\'' +
                ", group_name='" + group_name + '\'' +
                ", pic='" + pic + '\'' +
                ", account_owner='" + account_owner + '\'' +
                ", userid_creater='" + userid_creater + '\'' +
                ", userid_bind='" + userid_bind + '\'' +
                ", username_creater='" + username_creater + '\'' +
                ", username_bind='" + username_bind + '\'' +
                ", chatMessages=" + chatMessages +
                '}';
    }

}
