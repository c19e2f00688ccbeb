/*
 * An audio file entry: the base model plus a duration taken from MediaStore, always typed File so
 * the list shows it as a selectable row. Two instances are equal when their paths are equal, which
 * is what the selection lookups rely on.
 */
package com.yl.filemodule.audio;

import com.yl.filemodule.base.ABSModel;
import com.yl.filemodule.base.BaseModel;

public class AudioModel extends ABSModel {

    private int duration;

    @Override
    public String getParentDirectory() {
        return parentDirectory;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Path handling is left to the base constructor; duration is the MediaStore value, in
     * milliseconds.
     */
    public AudioModel(String path, int duration) {
        super(path);
        this.duration = duration;
    }


    @Override
    public String toString() {
        return "AudioModel{" +
                "duration=" + duration +
                ", path='" + path + '\'' +
                ", parentDirectory='" + parentDirectory + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", size=" + size +
                ", fileExtension='" + fileExtension + '\'' +
                ", localID=" + localID +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AudioModel)) return false;
        AudioModel that = (AudioModel) o;
        return path.equals(that.path);
    }

    @Override
    public BaseModel.TYPE getType() {
        return BaseModel.TYPE.File;
    }
}
