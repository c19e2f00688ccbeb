/*
 * Builds one category of the public list from JSON, reading its id, parent id, type and name and
 * turning each entry of the groups array into a YLGroup. getGroups returns the internal list
 * itself, which RIMPublicConversationCallback walks to build its per-category conversations.
 */
package com.sybeto.rclib.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公共列表中的分类包装类
 */
public class Category {
    private String cid; // 列表类型cateid
    private String pid; // 父ID

    private String type; // 类型
    private String name; // 名称

    private ArrayList<YLGroup> groups = new ArrayList<>(); // 组

    public Category(JSONObject jo) {
        this.cid = jo.optString("cateId");
        this.pid = jo.optString("cateParentId");
        this.type = jo.optString("cateType");
        this.name = jo.optString("cateName");
        JSONArray g = jo.optJSONArray("groups");
        // Without a groups array the category keeps its empty list, so getGroups never returns
        // null.
        if (g == null) {
            return;
        }
        for (int i = 0; i < g.length(); i++) {
            groups.add(new YLGroup(g.optJSONObject(i)));
        }
    }

    public String getCid() {
        return cid;
    }

    public String getPid() {
        return pid;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public ArrayList<YLGroup> getGroups() {
        return groups;
    }
}
