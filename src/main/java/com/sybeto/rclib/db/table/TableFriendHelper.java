/*
 * Declares the friend table, one JSON content row per friend id tagged with its owner, and the
 * save and per-owner query calls.
 */
package com.sybeto.rclib.db.table;

import com.sybeto.rclib.model.Friend;

import java.util.ArrayList;

public interface TableFriendHelper {

    String TABLE_NAME = "tab_friend";

    String FID = "fid";
    String CONTENT = "content";
    String OWNER = "owner";


    void insertOrUpdateFriend(String ownerId, Friend friend);

    ArrayList<Friend> queryFriends(String ownerId);

}
