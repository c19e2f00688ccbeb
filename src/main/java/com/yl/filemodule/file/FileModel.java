/*
 * A file-row model whose type is always File. Equality compares only the path, which lets the
 * adapter's contains and remove find a selected file again after the list is rebuilt with new
 * objects.
 */
package com.yl.filemodule.file;

import com.yl.filemodule.base.ABSModel;
import com.yl.filemodule.base.BaseModel;

public class FileModel extends ABSModel {


    @Override
    public String getParentDirectory() {
        return parentDirectory;
    }

    public FileModel(String path) {
        super(path);
    }

    @Override
    public String toString() {
        return "FileModel{" +
                "path='" + path + '\'' +
                ", parentDirectory='" + parentDirectory + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", size=" + size +
                ", fileExtension='" + fileExtension + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Paths must match; other fields may differ, and a non-FileModel such as a plain title row
        // never matches.
        if (this == o) return true;
        if (!(o instanceof FileModel)) return false;
        FileModel fileModel = (FileModel) o;
        return path.equals(fileModel.path);
    }

    @Override
    public BaseModel.TYPE getType() {
        return BaseModel.TYPE.File;
    }
}
