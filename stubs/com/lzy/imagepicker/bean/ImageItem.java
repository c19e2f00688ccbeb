// Stand-in for com.lzy.imagepicker.bean.ImageItem of the ImagePicker library (not served by any
// registry here): one picked image, returned in ImagePicker.EXTRA_RESULT_ITEMS.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    /**
     * Absolute path of the image file
     */
    public String path;
}
