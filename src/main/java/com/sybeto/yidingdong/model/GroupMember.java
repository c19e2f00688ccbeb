/*
 * Holds the mid, name and pic strings of one member cell; the constructor sets all three, and the
 * class has no setters, so they stay as built.
 */
package com.sybeto.yidingdong.model;

/**
 * One member cell of the create-group grid.
 */
public class GroupMember {
    private String mid;
    private String name;
    private String pic;

    public GroupMember(String mid, String name, String pic) {
        this.mid = mid;
        this.name = name;
        this.pic = pic;
    }

    public String getMid() {
        return mid;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }
}
