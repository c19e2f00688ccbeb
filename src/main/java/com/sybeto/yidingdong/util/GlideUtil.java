/*
 * Adapts Glide to the image picker's ImageLoader interface: displayImage loads a local file into
 * the view centre-cropped, showing def_head while loading and on failure.
 */
package com.sybeto.yidingdong.util;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sybeto.yidingdong.R;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

public class GlideUtil implements ImageLoader {
    private static final String TAG = "GlideUtil";
    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Log.d("displayImage", "displayImage: path:"+path);
        // path must be a file-system path, since it is wrapped with Uri.fromFile; the memory cache
        // is skipped, so each display decodes the file again.
        Glide.with(activity)//配置上下文
                .load(Uri.fromFile(new File(path)))      //设置图片路径
                .placeholder(R.mipmap.def_head)
                .error(R.mipmap.def_head)
                .centerCrop()
                .skipMemoryCache(true)
                .into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        //这里是清除缓存的方法,根据需要伊朗相应图片加载器实现
    }
}
