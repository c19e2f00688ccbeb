/*
 * Column constants for the 云邦 binding table. The CREATE statement orders the columns ybid,
 * userid_bind, yb_nickname, not the declaration order here.
 */
package com.sybeto.yidingdong.db;

/**
 * 云邦数据表
 * */
public class Table_Chat_YB {
    // 表名
    public static final String TABLE_NAME = "T_Chat_Yunbang";
    public static final String YBID = "ybid";//云邦id
    public static final String YB_NICKNAME = "yb_nickname";//云邦名称
    /**
     * The column updateYBForYBid overwrites for every row with a matching ybid.
     */
    public static final String USERID_BIND = "userid_bind";//绑定人id

}
