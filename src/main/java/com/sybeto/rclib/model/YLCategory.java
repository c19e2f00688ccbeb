/*
 * Pairs a Category with the list of YLConversation objects under it, and forwards the cid, pid,
 * type and name queries to that Category.
 */
package com.sybeto.rclib.model;

import java.util.ArrayList;

public class YLCategory {

    private Category category;
    private ArrayList<YLConversation> ylConversation;

    public YLCategory(Category category, ArrayList<YLConversation> ylConversation) {
        this.category = category;
        this.ylConversation = ylConversation;
    }

    public String getCid() {
        return category.getCid();
    }

    public String getPid() {
        return category.getPid();
    }

    public String getType() {
        return category.getType();
    }

    public String getName() {
        return category.getName();
    }

    /**
     * Returns the stored list itself rather than a copy, so changes a caller makes show up in this
     * category.
     */
    public ArrayList<YLConversation> getYlConversations() {
        return ylConversation;
    }
}
