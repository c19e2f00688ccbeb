/*
 * Describes one shared media item or file, with the TYPE_ constants marking it as text, image,
 * music, voice, video or file. Instances are made from a local File by the static create methods,
 * or from JSON. They travel as JSON through toJson and between Android components as a Parcelable.
 * All constructors are protected, so code outside the package and its subclasses creates instances
 * only through the factories and CREATOR.
 */
package com.sybeto.rclib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sybeto.common.base.BaseJson;

import java.io.File;

import org.json.JSONObject;

public class LinkInfo implements Parcelable {
    /**
     * Values stored in contentType and written under "content_type".
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_MUSIC = 2;
    public static final int TYPE_VOICE = 3;
    public static final int TYPE_VIDEO = 4;
    public static final int TYPE_FILE = 5;

    /**
     * For every factory, downUrl holds the file's absolute local path, which setDownUrl can
     * replace. fileSize comes from File.length, which is 0 for a file that does not exist, and
     * vodId and title stay null.
     */
    public static LinkInfo createImage(File file,int width,int height){
        return new LinkInfo(file.getName(),TYPE_IMAGE,"",file.getAbsolutePath(),file.length(),0,width,height);
    }

    /**
     * Music and voice keep the caller's duration in fileLength, and width and height are 0.
     */
    public static LinkInfo createMusic(File file,long len){
        return new LinkInfo(file.getName(),TYPE_MUSIC,"",file.getAbsolutePath(),file.length(),len,0,0);
    }

    public static LinkInfo createVoice(File file,long len){
        return new LinkInfo(file.getName(),TYPE_VOICE,"",file.getAbsolutePath(),file.length(),len,0,0);
    }

    /**
     * Only the video factory sets a thumbnail, taken from the cover argument; the other factories
     * pass "".
     */
    public static LinkInfo createVideo(File file,String cover,long len,int width,int height){
        return new LinkInfo(file.getName(),TYPE_VIDEO,cover,file.getAbsolutePath(),file.length(),len,width,height);
    }

    public static LinkInfo createFile(File file){
        return new LinkInfo(file.getName(),TYPE_FILE,"",file.getAbsolutePath(),file.length(),0,0,0);
    }

    private String fileName;
    private int contentType;
    private String thumbnail;
    private String downUrl;
    private long fileSize;//bytes
    private long fileLength;//millisecond
    private int width;
    private int height;
    private String vodId;
    private String title;

    /**
     * Field-by-field constructor used by the factories; vodId and title are not parameters, so
     * they stay null.
     */
    protected LinkInfo(String fileName, int contentType, String thumbnail, String downUrl,long fileSize,long fileLength,int width,int height) {
        this.fileName = fileName;
        this.contentType = contentType;
        this.thumbnail = thumbnail;
        this.downUrl = downUrl;
        this.fileSize = fileSize;
        this.fileLength = fileLength;
        this.width = width;
        this.height = height;
    }

    /**
     * Reads the same keys toJson writes, including "file_lenght" for the duration and "min_picurl"
     * for the thumbnail; missing keys give "" or 0.
     */
    protected LinkInfo(JSONObject obj){
        this.fileName = obj.optString("filename");
        this.contentType = obj.optInt("content_type");
        this.thumbnail = obj.optString("min_picurl");
        this.downUrl = obj.optString("downurl");
        this.fileSize = obj.optLong("file_size");
        this.fileLength = obj.optLong("file_lenght");
        this.width = obj.optInt("width");
        this.height = obj.optInt("height");
        this.vodId = obj.optString("vod_id");
        this.title = obj.optString("title");
    }

    /**
     * Writes all ten fields, so the output can be fed back to the JSON constructor.
     */
    public JSONObject toJson() {
        BaseJson object = new BaseJson();
        object.put("filename",fileName);
        object.put("content_type", contentType);
        object.put("min_picurl", thumbnail);
        object.put("downurl", downUrl);
        object.put("file_size", fileSize);
        object.put("file_lenght", fileLength);
        object.put("width", width);
        object.put("height", height);
        object.put("vod_id", vodId);
        object.put("title", title);
        return object;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Reads in exactly the order writeToParcel writes: name, type, thumbnail, url, size, duration,
     * width, height, vod id, title. A new field must go at the same position in both methods, or
     * every later value is read from the wrong slot.
     */
    protected LinkInfo(Parcel in) {
        fileName = in.readString();
        contentType = in.readInt();
        thumbnail = in.readString();
        downUrl = in.readString();
        fileSize = in.readLong();
        fileLength = in.readLong();
        width = in.readInt();
        height = in.readInt();
        vodId = in.readString();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeInt(contentType);
        dest.writeString(thumbnail);
        dest.writeString(downUrl);
        dest.writeLong(fileSize);
        dest.writeLong(fileLength);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(vodId);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written to the parcel.
        return 0;
    }

    /**
     * Required by Parcelable to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<LinkInfo> CREATOR = new Creator<LinkInfo>() {
        @Override
        public LinkInfo createFromParcel(Parcel in) {
            return new LinkInfo(in);
        }

        @Override
        public LinkInfo[] newArray(int size) {
            return new LinkInfo[size];
        }
    };

    @Override
    public String toString() {
        return "LinkInfo{" +
                "fileName='" + fileName + '\'' +
                ", contentType=" + contentType +
                ", thumbnail='" + thumbnail + '\'' +
                ", downUrl='" + downUrl + '\'' +
                ", fileSize=" + fileSize +
                ", fileLength=" + fileLength +
                ", width=" + width +
                ", height=" + height +
                ", vodId='" + vodId + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
