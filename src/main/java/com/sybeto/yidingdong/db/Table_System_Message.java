package com.sybeto.yidingdong.db;

/**
 * 本地系统信息表
 *
 * */
public class Table_System_Message {
    //表名
    public static final String tableName = "sys_msg";
    //消息id
    public static final String msgid = "msgid";
    //消息发送方id
    public static final String userid_from = "userid_from";
    //消息发送方名字
    public static final String username_from = "username_from";
    //消息接收方id
    public static final String userid_to = "userid_to";
    //消息接收方名字
    public static final String username_to = "username_to";
    //消息接收方头像
    public static final String pic_to = "pic_to";
    //群id
    public static final String groupid = "groupid";
    //群名称
    public static final String groupname = "groupname";
    //云邦id
    public static final String ybid = "ybid";
    //消息内容
    public static final String msg = "msg";
    //消息类型int
    public static final String msg_type_int = "msg_type";
    //消息时间
    public static final String createtime = "createtime";
    //消息状态
    public static final String statue = "statue";
    //消息所属人
    public static final String owner = "owner";
}
