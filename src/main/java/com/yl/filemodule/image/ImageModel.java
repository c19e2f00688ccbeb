package com.yl.filemodule.image;

import com.yl.filemodule.base.ABSModel;
import com.yl.filemodule.base.BaseModel;

/**
 * An image entry: adds width, height and the selection flag used by ImageAdapter2.
 */
public class ImageModel extends ABSModel {
    public boolean isSelected;
    private int w;
    private int h;

    public ImageModel(String path) {
        super(path);
    }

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

    @Override
    public BaseModel.TYPE getType() {
        return BaseModel.TYPE.IMAGE;
    }
}
