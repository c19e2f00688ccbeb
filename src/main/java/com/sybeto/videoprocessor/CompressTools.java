/*
 * Shrinks a video or image file to a bounded size and writes the result into a "movie" folder
 * under the app cache directory. Each public method returns the path of the new file, or the input
 * path when no scaling was needed or any exception was caught, so callers can always use the
 * returned path. Videos are capped at 1280x720 and images at 1920x1080, keeping the aspect ratio.
 * Both methods call getTempMovieDir first and pick an output name that does not collide with an
 * existing file.
 */
package com.sybeto.videoprocessor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.hw.videoprocessor.VideoProcessor;
import com.hw.videoprocessor.util.CL;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class CompressTools {
    /**
     * Creates the folder on each call if it is missing; the result of mkdirs is ignored, so a
     * failure only shows up later when the output file is written.
     */
    private static  File getTempMovieDir(Context context) {
        File file = new File(context.getCacheDir(), "movie");
        file.mkdirs();
        return file;
    }



    public static String executeScaleVideo(Context context, final String inputFile) {
        CL.setLogEnable(true);
        File dir = getTempMovieDir(context);
        String fileName = "scale_video";
        String suffix = ".mp4";
        File file = new File(dir, fileName + suffix);
        // Picks the first free name in the sequence scale_video.mp4, scale_video1.mp4,
        // scale_video2.mp4 and so on, so earlier outputs are never overwritten.
        int i = 0;
        while (file.exists()) {
            i++;
            file = new File(dir, fileName + i + suffix);
        }
        String outputFile = file.getAbsolutePath();
        try {

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            int originWidth;
            int originHeight;
            int bitrate;
            // Missing or non-numeric metadata makes parseInt throw, which ends in the outer catch
            // and returns the input path; finally releases the retriever either way.
            try {
                retriever.setDataSource(inputFile);
                originWidth = Integer.parseInt(
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                originHeight = Integer.parseInt(
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                bitrate = Integer.parseInt(
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            } finally {
                retriever.release();
            }
            Log.i("fx_executeScaleVideo", "originWidth->" + originWidth + "\toriginHeight->" + originHeight + "\tbitrate->" + bitrate);

            int dstWidth = originWidth;
            int dstHeight = originHeight;

            boolean needScale = false;


            // Width is capped first, then height, each keeping the ratio; e.g. 1920x1080 gives
            // height 1280/1920*1080 = 720 at width 1280, while a portrait 1080x1920 skips the
            // width step and gives width 720/1920*1080 = 405 at height 720.
            if (originWidth > 1280 || originHeight > 720) {
                if (originWidth > 1280) {
                    // 比例
                    dstHeight = (int) (1280.0F / originWidth * originHeight);
                    dstWidth = 1280;

                    needScale = true;
                }

                if (dstHeight > 720) {
                    dstWidth = (int) (720.0F / dstHeight * dstWidth);
                    dstHeight = 720;

                    needScale = true;
                }
            }

            // The source bitrate is reused, and the frame rate is fixed at 20 only when scaling
            // happens; smaller inputs are returned untouched.
            if (needScale) {
                VideoProcessor.processor(context)
                        .input(inputFile)
                        .output(outputFile)
                        .outWidth(dstWidth)
                        .outHeight(dstHeight)
                        .bitrate(bitrate)
                        .frameRate(20)
                        .process();
                return outputFile;
            } else {
                return inputFile;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputFile;
    }

    public static String executeScaleImage(Context context, final String inputFile) {
        try {
            Bitmap inputBitmap = BitmapFactory.decodeFile(inputFile);
            File dir = getTempMovieDir(context);
            String fileName = UUID.randomUUID().toString();
            String suffix = inputFile.substring(inputFile.lastIndexOf("."));
            File file = new File(dir, fileName + suffix);
            // Appends 1, 2, ... to the random name until no file with that name exists.
            int i = 0;
            while (file.exists()) {
                i++;
                file = new File(dir, fileName + i + suffix);
            }
            String outputFile = file.getAbsolutePath();

            int originWidth = inputBitmap.getWidth();
            int originHeight = inputBitmap.getHeight();
            int dstWidth = originWidth;
            int dstHeight = originHeight;


            // Same two-step cap as for video; e.g. 4000x3000 first becomes 1920x1440, then the
            // height cap gives width 1080/1440*1920 = 1440 at 1080x1440→1440x1080.
            if (originWidth > 1920) {
                // 比例
                dstHeight = (int) (1920.0F / originWidth * originHeight);
                dstWidth = 1920;
            }

            if (dstHeight > 1080) {
                dstWidth = (int) (1080.0F / dstHeight * dstWidth);
                dstHeight = 1080;
            }

            // The image is redrawn into a new ARGB_8888 bitmap even when no cap applied, so every
            // successful call writes a new file.
            Bitmap bitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Rect rect = new Rect(0, 0, dstWidth, dstHeight);
            canvas.drawBitmap(inputBitmap, null, rect, null);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            // JPEG at quality 100 is buffered in memory first, then written in one go; close in
            // finally runs even if the write fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
            try {
                fileOutputStream.write(outputStream.toByteArray());
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }

            bitmap.recycle();
            return outputFile;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inputFile;
    }
}
