// Stand-in for com.lzy.imagepicker.ImagePicker of the ImagePicker library (not served by any
// registry here): the picker's settings and the keys of its result, used by the ImageGridActivity
// stand-in.
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;

public class ImagePicker {

    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    private static final ImagePicker INSTANCE = new ImagePicker();

    private ImageLoader imageLoader;
    private boolean crop;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * The grid returns one image per pick, so only single mode is offered.
     */
    public void setMultiMode(boolean multiMode) {
    }

    public boolean isCrop() {
        return crop;
    }

    /**
     * Crop cuts the picked image to its centred square.
     */
    public void setCrop(boolean crop) {
        this.crop = crop;
    }
}
