/*
 * Column-name constants for the chat content table. AdStoreDbHelper concatenates them into its
 * CREATE TABLE statement and WHERE clauses, but writes the table name as a literal rather than
 * using TABLE_NAME.
 */
package com.sybeto.yidingdong.db;

/**
 * 内容表
 *
 * */
public class Table_Chat_Content {
    // 表名
    public static final String TABLE_NAME = "T_chat_Content";
    /**
     * deleteChatForGroupid filters on this column. It is not unique, so one group owns many rows.
     */
    public static final String GROUPID = "groupid";//群id
    /**
     * Declared TEXT with no uniqueness constraint.
     */
    public static final String CONTENTID = "contentid";
    //消息发送方id
    public static final String FROMID = "fromid";
    //消息发送方名字
    public static final String FROMNAME = "fromname";
    //消息发送方头像
    public static final String FROMAVATAR = "fromavatar";
    //消息时间
    public static final String CREATE_TIME = "create_time";
    //消息内容
    public static final String CONTENT = "content";
    //消息类型int
    public static final String CONTENT_TYPE = "content_type";
    //文件大小int
    public static final String FILE_SIZE = "file_size";
    //文件时长int
    public static final String FILE_LENGHT = "file_lenght";
    //缩略图路径
    public static final String MIN_PICURL = "min_picurl";
    //大图地址
    public static final String DOWNURL = "downurl";

}
