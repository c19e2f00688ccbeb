package com.sybeto.yidingdong.db;

/**
 * 群信息
 * */
public class Table_Chat_Group {
    // 表名
    public static final String TABLE_NAME = "T_Chat_Group";
    //群id
    public static final String GROUPID = "groupid";//群id
    //群名称
    public static final String GROUP_NAME = "group_name";
    //创建人id
    public static final String USERID_CREATER = "userid_creater";
    // 归属的用户账号
    public static final String ACCOUNT_OWNER = "account_owner";
    //绑定人
    public static final String USERID_BIND = "userid_bind";
    //创建人name
    public static final String USERNAME_CREATER = "username_creater";
    //绑定人name
    public static final String USERNAME_BIND = "username_bind";
    //群成员总数
    public static final String MEMBERCOUNT = "membercount";
    //群头像
    public static final String PIC = "pic";

}
