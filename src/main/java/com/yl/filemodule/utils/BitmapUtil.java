/*
 * Shrinks bitmaps and produces cached video thumbnails. Thumbnail work that writes files runs on a
 * shared pool of four worker threads, and every ImageView update is posted back to that view
 * before Glide loads into it. The VideoModel overload looks for a cached PNG first and uses the
 * FFmpeg retriever for .avi paths. Otherwise it lets Glide decode the video file, then writes the
 * frame to the cache path and records that path on the model.
 */
package com.yl.filemodule.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.yl.filemodule.video.VideoModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class BitmapUtil {

    /**
     * Shared by every background task here: at most four run at once and the rest wait in the
     * queue.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(4);
    public static void execute(Runnable runnable){
        if (runnable != null){
            executorService.execute(runnable);
        }
    }

    /**
     * Writes a JPEG at half the width and height of bmp, at quality 100; for example, 1000x600
     * becomes 500x300. Integer division gives a zero side for bitmaps under 2 pixels wide or high,
     * and createBitmap rejects that.
     */
    public static void sizeCompress(Bitmap bmp, File file) {

        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth()/2, bmp.getHeight()/2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect rect = new Rect(0, 0, bmp.getWidth()/2, bmp.getHeight()/2);
        canvas.drawBitmap(bmp, null, rect, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param context
     * @param video         要取缩略图的视频（读取其名称与路径，缩略图路径写回其中）
     * @param thumbnail     ImageView  要显示到的 imageView
     */
    public static void getVideoThumbnail(final Context context, final VideoModel video, final ImageView thumbnail) {
        // Cache name is the video name without its last extension, a hex hash of the full path
        // and .png, e.g. clip.mp4 gives <cacheDir>/clip_<hash>.png. The name must contain a dot,
        // or substring(0, -1) throws.
        String tempPath = context.getCacheDir() + "/"
                + video.getName().substring(0,video.getName().lastIndexOf(".")) + "_"
                + Integer.toHexString(video.getPath().hashCode()) + ".png";
        // On a cache hit, the model gets the cached path and the view loads it with no decoding.
        if (new File(tempPath).exists()){
            video.setVideoThumbnail(tempPath);
            Glide.with(context).load(tempPath).centerCrop().into(thumbnail);
            return;
        }
        // Clears the view so it shows nothing until the background extraction posts the frame.
        if (video.getPath().contains(".avi")) {
            thumbnail.setImageBitmap(null);
            getVideoThumbnail(context,video.getPath(),tempPath,thumbnail);
            return;
        }

        Log.i("fx_**","start");
        // Both caches are off, so Glide does not keep the decoded frame; the PNG written below
        // serves as the cache instead.
        Glide.with(context)
                .load(new File(video.getPath()))
                .skipMemoryCache(true)               //  关闭内存缓存
                .diskCacheStrategy(DiskCacheStrategy.NONE)    //  关闭硬盘缓存
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // File writing moves off the thread that delivered the resource and onto
                        // the shared pool.
                        execute(new Runnable() {
                            @Override
                            public void run() {
                                File file  = new File(tempPath);
                                try {
                                    // Any stale file is deleted and recreated empty before the new
                                    // frame is written.
                                    if(file.exists()){
                                        file.delete();
                                    }
                                    if(!file.exists()){
                                        file.createNewFile();
                                    }
                                    // The cast requires Glide to deliver a BitmapDrawable. Because
                                    // PNG is lossless, the quality value 10 has no effect.
                                    FileOutputStream out = new FileOutputStream(file);
                                    ((BitmapDrawable)resource).getBitmap().compress(Bitmap.CompressFormat.PNG, 10, out);
                                    Log.i("fx_w","*w");
                                    out.close();
                                    // Glide loads into views from the main thread, so the load of
                                    // the new file is posted to the view.
                                    thumbnail.post(() -> {
                                        Glide.with(context).load(tempPath).centerCrop().into(thumbnail);
                                    });
                                    video.setVideoThumbnail(tempPath);
                                }catch (IOException e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });

    }

    /**
     * 获取视频文件截图
     *
     * @param path 视频文件的路径
     * @param width 指定输出视频缩略图的宽度
     * @param height 指定输出视频缩略图的高度度
     * @return 指定大小的视频缩略图
     */
    public static Bitmap getVideoThumbnail(String path, int width, int height) {
        // Takes the platform's MINI_KIND thumbnail. When both sizes are positive, it is
        // center-cropped to exactly width by height and the intermediate bitmap is recycled;
        // otherwise it is returned as is.
        Bitmap bitmap = null;
        //获取视频的缩略图
        bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        if (width > 0 && height > 0) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }
    /**
     * Extracts a frame with FFmpeg on the shared pool, saves it as a PNG at savePath, and shows it
     * in thumbnail if one is given.
     */
    public static void getVideoThumbnail(final Context context,final String videoPath, final String savePath,ImageView thumbnail) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
                try {
                    // If FFmpeg cannot open the path, the retriever is released and the task ends
                    // without writing any file.
                    mmr.setDataSource(videoPath);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    mmr.release();
                    return;
                }
                String album = mmr.extractMetadata("album");
                String artist = mmr.extractMetadata("artist");
                // The timestamp is in microseconds, so the frame is taken two seconds into the
                // video.
                Bitmap bitmap = mmr.getFrameAtTime(2000000L, 3);
                // 取不到帧时不写文件
                if (bitmap == null) {
                    mmr.release();
                    return;
                }
                File file  = new File(savePath);
                try {
                    if(file.exists()){
                        file.delete();
                    }
                    if(!file.exists()){
                        file.createNewFile();
                    }
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 10, out);
                    out.close();
                    if (thumbnail != null){
                        thumbnail.post(() -> {
                            // Loads the bitmap held in memory, not the file that was just written.
                            Glide.with(context).load(bitmap).into(thumbnail);
                        });
                    }

                }catch (IOException e){
                    e.printStackTrace();
                }

                // Also reached after an IOException, since the catch only logs it.
                mmr.release();
            }
        };
        executorService.execute(runnable);
    }


}
