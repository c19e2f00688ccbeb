/*
 * Loads chat images and video thumbnails with Glide and sizes the target ImageView from the
 * decoded picture's proportions. Each load method picks a source in order: a bundled default
 * drawable when the message has no URL, then a same-named file found by
 * FileCopyTools.isFileInDownload for http URLs, then a thumbnail URL or the raw string. The
 * proportional loaders first refresh the static screen size from the context. Once Glide delivers
 * the bitmap or drawable, they overwrite the static maxWidth by orientation and write width and
 * height into the view's layout params. Memory and disk caches are skipped for these loads, so
 * every call fetches and decodes again.
 */
package com.sybeto.yidingdong.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.yidingdong.R;

import java.io.File;

/**
 * 图片加载工具
 */
public class GlideTools {

    /**
     * Screen size in pixels, written by each proportional loader whose context is non-null and
     * read later inside the load callbacks, so a callback uses whatever size the most recent call
     * stored.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    /**
     * Target width shared by all loads; each size callback and the failure path assign it by
     * orientation just before reading it.
     */
    private static int maxWidth = 300;

    /**
     * Shows imageUrl in imageView, preferring a local downloaded copy; an empty URL or a null view
     * loads nothing and leaves the view's current image.
     */
    public static void loadImage(Context context, String imageUrl, ImageView imageView) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        if(imageView == null) {
            return;
        }
        // The local copy is looked up by the text after the last slash, e.g. "a/b/c.jpg" gives
        // "c.jpg"; without a slash lastIndexOf returns -1 and the whole string is used.
        String name = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
        // A found File is loaded from disk; otherwise Glide loads the URL string itself.
        Object url = FileCopyTools.isFileInDownload(context, name) != null ? FileCopyTools.isFileInDownload(context, name) :
                imageUrl;
        Glide.with(context)
                .load(url)
                .into(imageView);

    }

    /**
     * Loads a chat image and resizes imageView to match it; listener, if given, receives the new
     * layout params.
     */
    public static void loadPicturesProportionally(Context context, ChatMessage chatMessage, ImageView imageView, OnImageLoadComplete listener) {
        if(context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            Log.i("wqm", "screenWidth=" + screenWidth + ",  screenHeight=" + screenHeight + ", dm.xdpi= " + dm.xdpi);

        }
        String imageUrl = chatMessage.getDownUrl();
        Object url = imageUrl;
        if(imageView == null) {
            return;
        }
        // Without a URL a bundled default is shown, chosen from the message's stored size:
        // 1920x1080 is wider than tall and gets the 640x360 default, while equal sides fall to the
        // 360x640 one.
        if(TextUtils.isEmpty(imageUrl)) {
            if(chatMessage.getWidth()>chatMessage.getHeight()) {
                url =R.drawable.default_image_640_360;
            }else {
                url =R.drawable.default_image_360_640;
            }
        } else if(imageUrl.contains("http")) {
            // For http URLs the downloaded file wins, then the message's thumbnail URL; if neither
            // exists the full URL stays. Strings without "http" reach Glide unchanged.
            File file = FileCopyTools.isFileInDownload(context,imageUrl.substring(imageUrl.lastIndexOf("/")+1));
            if(file!=null) {
                url = file;
            }
            else if (!TextUtils.isEmpty(chatMessage.getMinPicUrl())) {
                url = chatMessage.getMinPicUrl();
            }

        }

            Log.i("fx_is_load", url.toString());
        Glide.with(context)
                .load(url)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)//设置磁盘不缓存
                .into(new ImageViewTarget<Drawable>(imageView) {
                    @Override
                    protected void setResource(Drawable resource) {
                        // A null resource carries no size, so sizing is skipped and the view is
                        // left as it is.
                        if (resource == null) return;
                        int pixWidth = resource.getIntrinsicWidth();
                        int pixHeight = resource.getIntrinsicHeight();
                        // Landscape pictures get 202/540 of the screen width, others 115/540; with
                        // screenWidth 1080 that is 1080*202/540 = 404 or 1080*115/540 = 230,
                        // integer division dropping any fraction.
                        if (pixWidth > pixHeight) {
                            maxWidth = screenWidth * 202 / 540;
                        } else {
                            maxWidth = screenWidth * 115 / 540;
                        }
                        int imageViewWidth = imageView.getWidth();
                        // Height keeps the picture's aspect ratio at maxWidth: a 1280x720 drawable
                        // at width 404 gives 720 * (404/1280.0) = 227.25, cast down to 227.
                        int imageViewHeight = (int) (pixHeight * (maxWidth / (float) pixWidth));

                        // The view's existing params object is changed in place and handed back
                        // through setLayoutParams so a new layout pass is requested.
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        params.height = imageViewHeight;
                        params.width = maxWidth;
                        imageView.setLayoutParams(params);
                        // The listener sees the params after width and height are set but before
                        // the drawable is shown.
                        if (listener != null) {
                            listener.onComplete(params);
                        }
                        // ImageViewTarget leaves setResource to subclasses, so this line is what
                        // actually puts the drawable into the view.
                        imageView.setImageDrawable(resource);

                        Log.d("fx_is_load", "screenWidth->" + screenWidth + "screenHeight->" + screenHeight);
                        Log.d("fx_is_load", "width->" + pixWidth + "height->" + pixHeight);
                        Log.d("fx_is_load", "maxWidth->" + maxWidth + "imageViewHeight->" + imageViewHeight);
                        Log.d("fx_is_load", "imageViewWidth->" + imageView.getWidth() + "imageViewHeight->" + imageView.getHeight());
                    }
                });
    }


    /**
     * Loads a video message's thumbnail as a Bitmap and sizes imageView to it with the same rule
     * as images; if the load fails Glide shows R.drawable.default_video instead.
     */
    public static void loadVideoPicturesProportionally(Context context, ChatMessage chatMessage, ImageView imageView) {
        if(context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            Log.i("wqm", "screenWidth=" + screenWidth + ",  screenHeight=" + screenHeight + ", dm.xdpi= " + dm.xdpi);

        }
        if(imageView == null) {
            return;
        }
        Object defImage;
        // Video messages use the thumbnail URL as their only source.
        String imageUrl = chatMessage.getMinPicUrl();
        if(TextUtils.isEmpty(imageUrl)) {
            if(chatMessage.getWidth()>chatMessage.getHeight()) {
                defImage =R.drawable.default_video_640_360;
            }else {
                defImage =R.drawable.default_video_360_640;
            }
        }else if ( imageUrl.contains("http")){
            String name = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
            File file = FileCopyTools.isFileInDownload(context,name);
            // Prefers the downloaded file; otherwise the thumbnail URL, which here is imageUrl
            // itself since it was checked non-empty.
            defImage = file != null ? file : !TextUtils.isEmpty(chatMessage.getMinPicUrl()) ? chatMessage.getMinPicUrl() : imageUrl;
        }else {
            // A non-http thumbnail string is handed to Glide as it is.
            defImage = imageUrl;
        }
        Log.i("fx_is_load", defImage.toString());
        Glide.with(context)
                .asBitmap()
                .load(defImage)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)//设置磁盘不缓存
                .error(R.drawable.default_video)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // BitmapImageViewTarget's own setResource puts the bitmap, or null, into
                        // the view first; the resizing below follows for non-null bitmaps only.
                        super.setResource(resource);
                        if (resource == null) return;
                        int pixWidth = resource.getWidth();
                        int pixHeight = resource.getHeight();
                        if (pixWidth > pixHeight) {
                            maxWidth = screenWidth * 202 / 540;
                        } else {
                            maxWidth = screenWidth * 115 / 540;
                        }
                        int imageViewWidth = imageView.getWidth();
                        // Same proportional height as for images, taken from the bitmap's pixel
                        // size instead of intrinsic drawable size.
                        int imageViewHeight = (int) (pixHeight * (maxWidth / (float) pixWidth));
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        params.height = imageViewHeight;
                        params.width = maxWidth;
                        imageView.setLayoutParams(params);
                        imageView.setImageBitmap(resource);
                        Log.d("fx_is_load", "width->" + pixWidth + "height->" + pixHeight);
                        Log.d("fx_is_load", "maxWidth->" + maxWidth + "imageViewHeight->" + imageViewHeight);
                        Log.d("fx_is_load", "imageViewWidth->" + imageView.getWidth() + "imageViewHeight->" + imageView.getHeight());
                    }

                });
    }




    /**
     * Variant that reports through listener whether a real thumbnail (false) or the failure
     * default (true) was shown, and gives the view a portrait-sized slot before loading starts.
     */
    public static void loadVideoPicturesProportionally(Context context, ChatMessage chatMessage, ImageView imageView,OnImageLoadHasErr listener) {

        if(context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            Log.i("wqm", "screenWidth=" + screenWidth + ",  screenHeight=" + screenHeight + ", dm.xdpi= " + dm.xdpi);
            if (imageView != null) {
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                // Pre-sizes the slot in integer steps: for screenWidth 1080, 1080*115/540 = 230,
                // 230/115 = 2, 2*203 = 406, so the view starts 230 wide and 406 tall until a
                // callback resizes it.
                params.height = screenWidth * 115 / 540 / 115 * 203;
                params.width = screenWidth * 115 / 540;
                imageView.setLayoutParams(params);
            }

        }
        if(imageView == null) {
            return;
        }

        Object defImage;
        String imageUrl = chatMessage.getMinPicUrl();
        if(TextUtils.isEmpty(imageUrl)) {
            if(chatMessage.getWidth()>chatMessage.getHeight()) {
                defImage =R.drawable.default_video_640_360;
            }else {
                defImage =R.drawable.default_video_360_640;
            }
        }else if ( imageUrl.contains("http")){
            String name = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
            File file = FileCopyTools.isFileInDownload(context,name);
            defImage = file != null ? file : !TextUtils.isEmpty(chatMessage.getMinPicUrl()) ? chatMessage.getMinPicUrl() : imageUrl;
        }else {
            defImage = imageUrl;
        }
        Log.i("fx_is_load", defImage.toString());
        Glide.with(context)
                .asBitmap()
                .load(defImage)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)//设置磁盘不缓存
                .listener(new RequestListener<Bitmap>() {
                    // The listener runs before the target: on failure it does the layout itself,
                    // on success it lets the target go on.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // The failure work is posted to the view's queue so the layout and image
                        // changes run on the UI thread.
                        imageView.post(()->{
                            Log.i("fx_onLoadFailed", e.toString());
                            Log.i("fx_onLoadFailed", "onLoadFailed");
                            ViewGroup.LayoutParams params = imageView.getLayoutParams();
                            imageView.setLayoutParams(params);
                            //失败的 布局
                            if(chatMessage.getWidth()>chatMessage.getHeight()) {
                                // Failure layout uses the message's stored width and height
                                // instead of a decoded bitmap: for 1920x1080 and screenWidth 1080,
                                // maxWidth is 404 and height is 1080 * (404/1920.0) = 227.25, cast
                                // to 227.
                                maxWidth = screenWidth*202/540;
                                float aspectRatio = maxWidth/ (float) chatMessage.getWidth();//參數比率
                                params.width = maxWidth;
                                params.height = (int) (chatMessage.getHeight() * aspectRatio);
                                imageView.setImageResource(R.drawable.default_video_640_360);
                            }else {
                                maxWidth = screenWidth*115/540;
                                float aspectRatio = maxWidth/ (float) chatMessage.getWidth();//參數比率
                                params.width = maxWidth;
                                params.height = (int) (chatMessage.getHeight() * aspectRatio);
                                imageView.setImageResource(R.drawable.default_video_360_640);
                            }
                            imageView.setLayoutParams(params);
                            if(listener!=null){
                                listener.onHasErr(true);
                            }
                        });
                        // Returning true marks the failure as handled, so Glide does not call the
                        // target's onLoadFailed and no error drawable replaces the default chosen
                        // above.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        imageView.post(()->{
                            Log.i("fx_onResourceReady", "");
                        });
                        // Returning false lets Glide deliver the bitmap to the target below, which
                        // resizes the view and reports no error.
                        return false;
                    }
                }).into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                super.setResource(resource);
                if (resource == null) return;
                int pixWidth = resource.getWidth();
                int pixHeight = resource.getHeight();
                if (pixWidth > pixHeight) {
                    maxWidth = screenWidth * 202 / 540;
                } else {
                    maxWidth = screenWidth * 115 / 540;
                }
                int imageViewWidth = imageView.getWidth();
                int imageViewHeight = (int) (pixHeight * (maxWidth / (float) pixWidth));
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.height = imageViewHeight;
                params.width = maxWidth;
                imageView.setLayoutParams(params);
                imageView.setImageBitmap(resource);
                // Reported only after a non-null bitmap has been shown and sized.
                if(listener!=null){
                    listener.onHasErr(false);
                }
                Log.d("fx_is_load", "width->" + pixWidth + "height->" + pixHeight);
                Log.d("fx_is_load", "screenWidth->" + screenWidth + "screenHeight->" + screenHeight);
                Log.d("fx_is_load", "maxWidth->" + maxWidth + "imageViewHeight->" + imageViewHeight);
                Log.d("fx_is_load", "imageViewWidth->" + imageView.getWidth() + "imageViewHeight->" + imageView.getHeight());

            }

        });
    }


    /**
     * Told true after the failure default is shown, false after a thumbnail is applied.
     */
    public interface OnImageLoadHasErr {
        void onHasErr(boolean hasErr);
    }

    /**
     * Receives the image view's params once width and height are set, before the drawable appears.
     */
    public interface OnImageLoadComplete {
        void onComplete(ViewGroup.LayoutParams params);
    }


    /**
     * Returns origin rotated by alpha degrees as a bitmap sized to the rotated bounds, e.g. a
     * 100x200 bitmap turned by 90 comes back 200x100; null input returns null.
     */
    public static Bitmap rotateBitmap(Bitmap origin, float alpha) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(alpha);
        // 围绕原地进行旋转
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // createBitmap can hand back origin itself when no new bitmap is needed; then origin is
        // the result and must not be recycled.
        if (newBM.equals(origin)) {
            return newBM;
        }
        // Otherwise origin is recycled, so callers must not use the passed bitmap after this
        // returns.
        origin.recycle();
        return newBM;
    }

}
