package com.yl.filemodule.base;

import java.io.File;
import java.io.Serializable;

/**
 * A picked file. Name, parent folder name, extension (lower case, without the dot) and size are
 * read from the path; an empty path, as for title rows, leaves them empty.
 */
public class ABSModel implements BaseModel, Serializable {
    protected String path;
    protected String parentDirectory;
    protected String name;
    protected BaseModel.TYPE type;
    protected long size;
    protected String fileExtension;
    protected int localID;

    public ABSModel(String path) {
        this.path = path;
        File file = new File(path);
        name = file.getName();
        File parent = file.getParentFile();
        parentDirectory = parent == null ? "" : parent.getName();
        int dot = name.lastIndexOf('.');
        fileExtension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
        size = file.length();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public BaseModel.TYPE getType() {
        return type;
    }

    public void setType(BaseModel.TYPE type) {
        this.type = type;
    }

    public String getParentDirectory() {
        return parentDirectory;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    /**
     * The MediaStore id, 0 when the model was not read from MediaStore.
     */
    public int getLocalID() {
        return localID;
    }
}
