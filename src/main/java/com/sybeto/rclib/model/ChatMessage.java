/*
 * Holds one chat message: sender, timing, text or media fields, upload and download state, parsed
 * link entries and the underlying Rong Message. It crosses Android components as a Parcelable,
 * where writeToParcel and the Parcel constructor must handle the same fields in the same order,
 * while upload flags, status, download progress, user ids and the Rong message stay in memory
 * only. compareToLastCreateTime decides whether a time label is produced for a message relative to
 * the previous one, and parseLinkInfos and convertLinkInfo2JSONArray move link entries to and from
 * JSON.
 */
package com.sybeto.rclib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sybeto.rclib.utils.TimeUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;

/**
 * 聊天消息包装类，
 * 普通消息（ChatType）类型0
 * 公共消息类型（ChatType）类型2
 * 公共消息通用（上线通知类的消息）（ChatType）类型3
 */
public class ChatMessage implements Parcelable {
    // ChatType 用于区别正常消息和公共消息
    public static final int CHAT_TYPE_OTHER = 0; // 普通是0
    public static final int CHAT_TYPE_PUBLIC = 2; // 大公共号发的第一类消息
    public static final int CHAT_TYPE_PUBLIC_NOTIFY = 3; // 大公共号的第二类通知类型的消息

    private String fromAvatar; // 消息头像

    private String createTime; // 消息的创建时间
    private long sendTime;// 时间戳

    private String content;

    private int contentType;
    private int msgId; // 消息ID

    private int width; // 图片的宽度
    private int height; // 图片的高度
    private String vodId;

    private String minPicUrl; // 缩略图
    private String downUrl; // 原图

    private String groupCreatorUserId; // 群组创建者的ID

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_MUSIC = 2;
    public static final int TYPE_VOICE = 3;
    public static final int TYPE_VIDEO = 4;
    public static final int TYPE_FILE = 5;
    public static final int TYPE_SYSTEM = 6; // 通知消息类型(广播类消息)
    public static final int TYPE_VOIP = 7; // voip消息
    public static final int TYPE_INVITE_INFO = 8; // 邀请信息消息


    /**
     * Lets Parcel-based transport rebuild instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }

        @Override
        public ChatMessage createFromParcel(Parcel source) {
            return new ChatMessage(source);
        }
    };

    public static int getTypeText() {
        return TYPE_TEXT;
    }

    /**
     * Stamps createTime with the current time in a seconds-only pattern that
     * compareToLastCreateTime later parses back.
     */
    public ChatMessage() {
        createTime = TimeUtils.longToString(System.currentTimeMillis(), "yyyy年MM月dd日 HH:mm:ss");
    }

    // 解析出的 linkInfo
    private ArrayList<LinkInfo> linkInfos = new ArrayList<>();

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field. Fields never written (isLocal, isUploading, isUploadFailed,
     * status, fileSizeDowned, userIds, rimMessage) come back as defaults, with userIds an empty
     * array from its initializer.
     */
    protected ChatMessage(Parcel in) {
        this.msgId = in.readInt();
        this.contentId = in.readString();
        this.fromId = in.readString();
        this.fromName = in.readString();
        this.fromAvatar = in.readString();
        this.createTime = in.readString();
        this.sendTime = in.readLong();
        this.content = in.readString();
        this.contentType = in.readInt();
        this.minPicUrl = in.readString();
        this.downUrl = in.readString();
        this.groupId = in.readString();
        this.fileSize = in.readInt();
        this.fileLength = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.vodId = in.readString();
        this.chatType = in.readInt();
        // Passes LinkInfo's class loader so the list's elements can be rebuilt, replacing the list
        // from the field initializer.
        this.linkInfos = in.readArrayList(LinkInfo.class.getClassLoader());
        this.title = in.readString();
        this.groupCreatorUserId = in.readString();
        // A null serialized value, or one of another type, leaves uploadYBInfo null.
        Object object = in.readSerializable();
        if (object instanceof YBUploadInfo) {
            this.uploadYBInfo = (YBUploadInfo) object;
        }
    }

    private boolean isLocal; // 是否是本地消息
    private boolean isUploading; // 是否在上传中

    private int fileSizeDowned; // 已经下载多少
    private int status; // 状态

    public void setFileSizeDowned(int mFileSizeDowned) {
        this.fileSizeDowned = mFileSizeDowned;
    }

    public int getFileSizeDowned() {
        return fileSizeDowned;
    }

    public void setStatue(int statue) {
        this.status = statue;
    }

    public int getStatue() {
        return status;
    }

    public boolean isUploading() {
        return isUploading;
    }

    public void setUploading(boolean uploading) {
        isUploading = uploading;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(msgId);
        dest.writeString(contentId);
        dest.writeString(fromId);
        dest.writeString(fromName);
        dest.writeString(fromAvatar);
        dest.writeString(createTime);
        dest.writeLong(sendTime);
        dest.writeString(content);
        dest.writeInt(contentType);
        dest.writeString(minPicUrl);
        dest.writeString(downUrl);
        dest.writeString(groupId);
        dest.writeInt(fileSize);
        dest.writeInt(fileLength);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(vodId);
        dest.writeInt(chatType);
        dest.writeList(linkInfos);
        dest.writeString(title);
        dest.writeString(groupCreatorUserId);
        dest.writeSerializable(uploadYBInfo);
    }

    /**
     * @param jsonArray JSON 形式的 LinkInfo[]
     */
    public void parseLinkInfos(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            linkInfos.add(new LinkInfo(jsonArray.optJSONObject(i)));
        }
    }

    /**
     * 将linkInfo转成JSON
     */
    public JSONArray convertLinkInfo2JSONArray() {
        // Builds a fresh array from each LinkInfo's toJson, the reverse of parseLinkInfos.
        JSONArray array = new JSONArray();
        for (LinkInfo i : linkInfos) {
            array.put(i.toJson());
        }
        return array;
    }

    /**
     * Returns the live list, so changes made through it alter this message.
     */
    public ArrayList<LinkInfo> getLinkInfoArray() {
        return linkInfos;
    }

    private String contentId;
    private String fromId;
    private String fromName;
    private int fileSize;
    private int fileLength;
    private boolean isUploadFailed; // 是否上传失败
    /**
     * In memory only, never parceled; isGroupType reads it.
     */
    private Message rimMessage;

    private int chatType; // CHAT_TYPE_OTHER
    private String groupId; // 如果是群聊，记录fromId和groupId

    public String getContentId() {
        return contentId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public void setFromAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * 将自己的时间和上一条信息进行比较，<br/>
     * 上一条为空或相隔大于5分钟，返回 TimeUtils.getChatMessageTime 格式化的时间 <br/>
     * 否则返回 null
     */
    public String compareToLastCreateTime(String lastCreateTime) {
        // Chooses the pattern by whether createTime carries a fractional part, so both
        // seconds-only and millisecond strings parse.
        String tmpFormat = "yyyy年MM月dd日 HH:mm:ss.SSS";
        if (!createTime.contains(".")) {
            tmpFormat = "yyyy年MM月dd日 HH:mm:ss";
        }
        Date createDate = TimeUtils.stringToDate(createTime, tmpFormat);
        // Five minutes in milliseconds, 300000.
        final long mis = 5 * 60 * 1000L;
        long thisSend = createDate.getTime();
        // With no previous time, such as the first message of a list, a label is always returned.
        if (TextUtils.isEmpty(lastCreateTime)) {
            return TimeUtils.getChatMessageTime(thisSend);
        }

        String format = "yyyy年MM月dd日 HH:mm:ss.SSS";
        if (!lastCreateTime.contains(".")) {
            format = "yyyy年MM月dd日 HH:mm:ss";
        }
        Date lastSendDate = TimeUtils.stringToDate(lastCreateTime, format);
        long lastSend = lastSendDate.getTime();
        long offset = thisSend - lastSend; // 消息发送时间相隔时间 单位毫秒
        // Strictly greater: with the previous message at 10:00:00, one at 10:06:00 gives offset
        // 360000 and a label, one at exactly 10:05:00 gives 300000 and null, and one older than
        // the previous gives a negative offset and null.
        if (offset > mis) {
            return TimeUtils.getChatMessageTime(thisSend);
        }
        return null;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int type) {
        this.contentType = type;
    }

    public String getMinPicUrl() {
        return minPicUrl;
    }

    public void setMinPicUrl(String minurl) {
        this.minPicUrl = minurl;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String origin) {
        this.downUrl = origin;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int file_size) {
        this.fileSize = file_size;
    }

    public int getFileLength() {
        return fileLength;
    }

    public void setFileLength(int file_lenght) {
        this.fileLength = file_lenght;
    }

    public boolean isUploadFailed() {
        return isUploadFailed;
    }

    public void setUploadFailed(boolean uploadFailed) {
        isUploadFailed = uploadFailed;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public Message getRimMessage() {
        return rimMessage;
    }

    public void setRimMessage(Message rimMessage) {
        this.rimMessage = rimMessage;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getVodId() {
        return vodId;
    }

    public void setVodId(String vodId) {
        this.vodId = vodId;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    /**
     * Requires rimMessage to be set, otherwise it throws NullPointerException; rimMessage is not
     * restored after parceling.
     */
    public boolean isGroupType() {
        return rimMessage.getConversationType() == Conversation.ConversationType.GROUP;
    }

    /**
     * Starts empty rather than null, so callers can iterate it without a null check unless
     * setUserIds is given null.
     */
    private String[] userIds = new String[0]; // 用户ID列表

    public String[] getUserIds() {
        return userIds;
    }

    public void setUserIds(String[] userIds) {
        this.userIds = userIds;
    }

    private String title; // 标题

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGroupCreatorUserId() {
        return groupCreatorUserId;
    }

    public void setGroupCreatorUserId(String groupCreatorUserId) {
        this.groupCreatorUserId = groupCreatorUserId;
    }

    /**
     * Written with writeSerializable, so it crosses a Parcel through Java serialization.
     */
    private YBUploadInfo uploadYBInfo; // 上传录音的信息（如果有）

    public YBUploadInfo getUploadYBInfo() {
        return uploadYBInfo;
    }

    public void setUploadYBInfo(YBUploadInfo uploadYBInfo) {
        this.uploadYBInfo = uploadYBInfo;
    }

    @Override
    public String toString() {
        return "ChatMessage{" +
                "msgId=" + msgId +
                ", contentId='" + contentId + '\'' +
                ", fromId='" + fromId + '\'' +
                ", fromName='" + fromName + '\'' +
                ", fromAvatar='" + fromAvatar + '\'' +
                ", createTime='" + createTime + '\'' +
                ", sendTime=" + sendTime +
                ", content='" + content + '\'' +
                ", contentType=" + contentType +
                ", minPicUrl='" + minPicUrl + '\'' +
                ", downUrl='" + downUrl + '\'' +
                ", groupId='" + groupId + '\'' +
                ", fileSize=" + fileSize +
                ", fileLength=" + fileLength +
                ", width=" + width +
                ", height=" + height +
                ", vodId='" + vodId + '\'' +
                ", isLocal=" + isLocal +
                ", isUploading=" + isUploading +
                ", isUploadFailed=" + isUploadFailed +
                ", status=" + status +
                ", fileSizeDowned=" + fileSizeDowned +
                ", chatType=" + chatType +
                ", linkInfos=" + linkInfos +
                ", userIds=" + Arrays.toString(userIds) +
                ", title='" + title + '\'' +
                ", groupCreatorUserId='" + groupCreatorUserId + '\'' +
                ", uploadYBInfo=" + uploadYBInfo +
                ", rimMessage=" + rimMessage +
                '}';
    }
}
