package com.sybeto.yidingdong.util;

import android.app.Activity;
import android.widget.ImageView;

import com.lzy.imagepicker.ImagePicker;

/**
 * Sets up the image picker before its grid screen is opened; pictures load through GlideUtil.
 */
public class ImagePickerUtil {
    private static final GlideUtil imageLoader = new GlideUtil();

    /**
     * The user's head image: one picture, cropped.
     */
    public static void configImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(imageLoader);
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(true);
    }

    /**
     * A big screen's head image or cover: one picture, cropped.
     */
    public static void configDPImagePicker() {
        configImagePicker();
    }

    /**
     * The card picture of an info page: one picture, as it is.
     */
    public static void getEditInfoImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(imageLoader);
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(false);
    }

    public static void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        imageLoader.displayImage(activity, path, imageView, width, height);
    }
}
