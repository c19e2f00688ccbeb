/*
 * A Parcelable notice whose only payload is the int groupid. writeToParcel and the Parcel
 * constructor write and read that single int, and CREATOR lets Android rebuild the object from a
 * parcel.
 */
package com.sybeto.yidingdong.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * System notice carried by the "com.apps.SysMessage" broadcast; groupid names the group it is
 * about.
 */
public class SysMessage implements Parcelable {
    public int groupid;

    public SysMessage() {
    }

    /**
     * Reads fields in the order writeToParcel writes them; a new field must be added to both, in
     * the same position.
     */
    protected SysMessage(Parcel in) {
        groupid = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupid);
    }

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptors.
        return 0;
    }

    public static final Creator<SysMessage> CREATOR = new Creator<SysMessage>() {
        @Override
        public SysMessage createFromParcel(Parcel in) {
            return new SysMessage(in);
        }

        @Override
        public SysMessage[] newArray(int size) {
            return new SysMessage[size];
        }
    };
}
