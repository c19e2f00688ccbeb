/*
 * A Parcelable bundle of the groups bound to one 云邦, together with its binding user id, ybid and
 * nickname. Groups are written with writeTypedList and rebuilt through Group.CREATOR, so each
 * group's own parcel layout sits inside this one. The order is the list first, then three strings.
 */
package com.sybeto.yidingdong.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class YBGroup implements Parcelable {
    /**
     * May be null, and then round-trips as null through the parcel.
     */
    private ArrayList<Group> groups;
    private String userid_bind;
    private String ybid;
    private String yb_nickname;

    protected YBGroup() {

    }

    /**
     * Must mirror writeToParcel: groups, userid_bind, ybid, yb_nickname.
     */
    protected YBGroup(Parcel in) {
        groups = in.createTypedArrayList(Group.CREATOR);
        userid_bind = in.readString();
        ybid=in.readString();
        yb_nickname = in.readString();
    }

    public static final Creator<YBGroup> CREATOR = new Creator<YBGroup>() {
        @Override
        public YBGroup createFromParcel(Parcel in) {
            return new YBGroup(in);
        }

        @Override
        public YBGroup[] newArray(int size) {
            return new YBGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must also be read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(groups);
        dest.writeString(userid_bind);
        dest.writeString(ybid);
        dest.writeString(yb_nickname);

    }

    public ArrayList<Group> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<Group> groups) {
        this.groups = groups;
    }

    public String getUserid_bind() {
        return userid_bind;
    }

    public void setUserid_bind(String userid_bind) {
        this.userid_bind = userid_bind;
    }

    public String getYbid() {
        return ybid;
    }

    public void setYbid(String ybid) {
        this.ybid = ybid;
    }

    public String getYb_nickname() {
        return yb_nickname;
    }

    public void setYb_nickname(String yb_nickname) {
        this.yb_nickname = yb_nickname;
    }

    /**
     * Prints each Group using Group's toString, including their chat message lists.
     */
    @Override
    public String toString() {
        return "YBGroup{" +
                "groups=" + groups +
                ", userid_bind='" + userid_bind + '\'' +
                ", ybid='" + ybid + '\'' +
                ", yb_nickname='" + yb_nickname + '\'' +
                '}';
    }
}
