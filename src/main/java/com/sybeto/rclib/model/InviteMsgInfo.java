/*
 * Parses a group-join notice from JSON into three parts: the top-level status, content and group
 * id; the inviting user, from the nested "inviteuserinfo" object; and one InvitedPerson per entry
 * of the "inviteduserids" array, kept in array order.
 */
package com.sybeto.rclib.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteMsgInfo {
    public final int status;//1:有人申请加群;2已同意 3已拒绝
    public final String content;
    /**
     * Parsed as an int here, while GroupEvtInfo keeps its group id as a string.
     */
    public final int groupId;
    public final String inviteId;
    public final String inviteName;
    public final String invitePic;
    public final ArrayList<InvitedPerson> persons = new ArrayList<>();
    /**
     * Requires "inviteuserinfo" to be an object and "inviteduserids" to be an array whose entries
     * are objects. If not, optJSONObject and optJSONArray return null and the following calls
     * throw a NullPointerException. An empty array leaves persons empty.
     */
    public InviteMsgInfo(JSONObject object) {
        status = object.optInt("statue");
        content = object.optString("content");
        groupId = object.optInt("groupid");
        JSONObject info = object.optJSONObject("inviteuserinfo");
        inviteId = info.optString("userid");
        inviteName = info.optString("usernick");
        invitePic = info.optString("userpic");
        JSONArray array = object.optJSONArray("inviteduserids");
        for (int i = 0; i < array.length(); i++) {
            persons.add(new InvitedPerson(array.optJSONObject(i)));
        }
    }

    @Override
    public String toString() {
        return "InviteMsgInfo{" +
                "status=" + status +
                ", content='" + content + '\'' +
                ", groupId=" + groupId +
                ", inviteId='" + inviteId + '\'' +
                ", inviteName='" + inviteName + '\'' +
                ", invitePic='" + invitePic + '\'' +
                ", persons=" + persons +
                '}';
    }

    /**
     * Inner, non-static class, so each instance needs an enclosing InviteMsgInfo; the outer
     * constructor supplies it while parsing.
     */
    public class InvitedPerson {
        public final String userId;
        public final String nickName;
        public final String pic;
        public final int userType;
        public final String homeAddress;
        public final String yddNumber;
        /**
         * Not read from JSON and not printed by toString; it stays 0 until a caller sets it.
         */
        public int spanSize;
        public InvitedPerson(JSONObject object) {
            userId = object.optString("userid");
            nickName = object.optString("nickname");
            pic = object.optString("pic");
            userType = object.optInt("usertype");
            homeAddress = object.optString("homeAddress");
            yddNumber = object.optString("yddnumber");
        }

        @Override
        public String toString() {
            return "InvitedPerson{" +
                    "userId='" + userId + '\'' +
                    ", nickName='" + nickName + '\'' +
                    ", pic='" + pic + '\'' +
                    ", userType=" + userType +
                    ", homeAddress='" + homeAddress + '\'' +
                    ", yddNumber='" + yddNumber + '\'' +
                    '}';
        }
    }
}
