/*
 * A Parcelable group member: group id, user id, nickname, picture and an isAdd flag. The Parcel
 * constructor reads four strings then a boolean, in the same order writeToParcel writes them.
 * Parcel.readBoolean and writeBoolean exist only from API level 29.
 */
package com.sybeto.yidingdong.db;

import android.os.Parcel;
import android.os.Parcelable;

public class Groupitem implements Parcelable {
    private String groupid;
    private String userid;
    private String nickname;
    private String pic;
    /**
     * Only stored, parcelled and printed here; nothing in this class gives it meaning.
     */
    private boolean isAdd;

    protected Groupitem(Parcel in) {
        groupid = in.readString();
        userid = in.readString();
        nickname = in.readString();
        pic = in.readString();
        isAdd = in.readBoolean();
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    @Override
    public String toString() {
        return "Groupitem{" +
                "groupid='" + groupid + '\'' +
                ", userid='" + userid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", pic='" + pic + '\'' +
                ", isAdd=" + isAdd +
                '}';
    }

    /**
     * Public, unlike Group's protected no-arg constructor, so any caller can build an empty item
     * and fill it with setters.
     */
    public Groupitem() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupid);
        dest.writeString(userid);
        dest.writeString(nickname);
        dest.writeString(pic);
        dest.writeBoolean(isAdd);
    }

    public static final Creator<Groupitem> CREATOR = new Creator<Groupitem>() {
        @Override
        public Groupitem createFromParcel(Parcel in) {
            return new Groupitem(in);
        }

        @Override
        public Groupitem[] newArray(int size) {
            return new Groupitem[size];
        }
    };
}
