/*
 * Video entry built from a media row. On top of the base model's path, it holds duration, width,
 * height and the local id, plus an optional thumbnail path that the adapter checks before
 * generating a thumbnail. getType reports VIDEO.
 */
package com.yl.filemodule.video;

import com.yl.filemodule.base.ABSModel;
import com.yl.filemodule.base.BaseModel;

public class VideoModel extends ABSModel {
    private String videoThumbnail;//视频缩略图的路径

    public String getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(String videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }

    public int getDuration() {
        // Returned as given to the constructor; the adapter divides it by 1000 before formatting.
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    private int duration;
    private int w;
    private int h;

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    /**
     * Private, so the five-argument constructor is the only way to build a model and every
     * instance gets its duration, id and dimensions there.
     */
    private VideoModel(String path) {
        super(path);
    }

    public VideoModel(String path, int duration, int localID, int w, int h) {
        this(path);
        this.duration = duration;
        // localID is inherited from ABSModel.
        this.localID = localID;
        this.w = w;
        this.h = h;
    }

    @Override
    public BaseModel.TYPE getType() {
        return BaseModel.TYPE.VIDEO;
    }

    @Override
    public String toString() {
        // The string leaves out w, h and localID.
        return "VideoModel{" +
                "duration=" + duration +
                ", videoThumbnail='" + videoThumbnail + '\'' +
                ", path='" + path + '\'' +
                ", parentDirectory='" + parentDirectory + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", size=" + size +
                ", fileExtension='" + fileExtension + '\'' +
                '}';
    }
}
