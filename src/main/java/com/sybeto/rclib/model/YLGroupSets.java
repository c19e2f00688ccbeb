/*
 * Holds two final group lists, baseGroup and smartGroup. toString reports only their sizes, not
 * the groups themselves.
 */
package com.sybeto.rclib.model;

import java.util.ArrayList;

/**
 * 云邦群聊分类集合数据模型
 */
public class YLGroupSets {
    
    public final ArrayList<YLGroup> baseGroup = new ArrayList<>();
    public final ArrayList<YLGroup> smartGroup = new ArrayList<>();

    @Override
    public String toString() {
        return "YLGroupSets{" +
                "baseGroup.size=" + baseGroup.size() +
                ", smartGroup.size=" + smartGroup.size() +
                '}';
    }
}
