/*
 * Declares the group table, one JSON content row per group id tagged with its owner, and the save
 * and per-owner query calls.
 */
package com.sybeto.rclib.db.table;

import com.sybeto.rclib.model.YLGroup;

import java.util.ArrayList;

public interface TableGroupHelper {

    String TABLE_NAME = "tab_group";

    String GID = "gid";
    String CONTENT = "content";
    String OWNER = "owner";


    void insertOrUpdateGroup(String ownerId, YLGroup group);

    ArrayList<YLGroup> queryGroups(String ownerId);

}
