/*
 * Renders each page of a PDF file into a bitmap with PdfRenderer and writes each one as a JPEG
 * into a download folder inside the app's data directory. The list variant of the save method also
 * registers each file with the media store. pdfToBitmap drives the flow: it opens the file, walks
 * the pages in order, and hands every rendered bitmap to the single-bitmap save, which recycles it
 * once written. Nothing is rendered below Lollipop, where PdfRenderer is unavailable.
 */
package com.sybeto.yidingdong.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PDFUtil {

    /**
     * 将PDF每一页渲染成图片并保存到本地
     */
    public static ArrayList<Bitmap> pdfToBitmap(Context context,File pdfFile) {

        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        try {
            Bitmap bitmap;
            // PdfRenderer exists from API 21 on; on older versions the method goes straight to the
            // return.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //1、通过ParcelFileDescriptor打开我们下载的这个文件
                ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
                PdfRenderer pdfRenderer = null;
                // The renderer is closed before the descriptor in the finally below, and both are
                // closed even when a page fails to open or render.
                try {
                //2、得到PdfRenderer
                pdfRenderer = new PdfRenderer(fileDescriptor);

                //5、本pdf的总页数
                int pageCount = pdfRenderer.getPageCount();
                Log.e("test_sign","图片de 张数： "+pageCount);
                for (int i = 0; i < pageCount; i ++) {
                    //6、得到PdfRenderer.Page,用于后面得到bitmap
                    PdfRenderer.Page page = pdfRenderer.openPage(i);
                    // PdfRenderer allows only one open page at a time, so each page is closed in
                    // this finally before the next openPage call.
                    try {
                    //7、得到bitmap 宽高  自己定义。手机分辨率，方向等等有关
                    int mWidth = context.getResources().getDisplayMetrics().densityDpi / 72 * page.getWidth();
                    int mHeight = context.getResources().getDisplayMetrics().densityDpi / 72 * page.getHeight();
                    //8、这个bitmap只是存在内存里的
                    bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
                    //9、如果想将bitmap存入File中，就会经过画布，将画笔的颜色就是存入File中的bitmap颜色
                    Canvas mcanvas2 = new Canvas(bitmap);
                    // A new ARGB_8888 bitmap starts transparent; filling it white before rendering
                    // gives the page a white background in the saved JPEG.
                    mcanvas2.drawColor(Color.WHITE);
                    mcanvas2.drawBitmap(bitmap, 0, 0, null);

                    //10、渲染bitmap

                    page.render(bitmap, new Rect(0, 0, mWidth, mHeight), null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                    // The save method recycles the bitmap after writing it, so the bitmap must not
                    // be drawn or read after this call.
                    saveImageToGallery(context,bitmap);

                    } finally {
                    page.close();
                    }

                }

                } finally {
                    if (pdfRenderer != null) {
                        pdfRenderer.close();
                    }
                    fileDescriptor.close();
                }


            }

        } catch (Exception e) {
            // Any failure, such as a missing file or an unreadable PDF, is only printed; pages
            // already saved stay on disk.
            e.printStackTrace();

        }
        return bitmaps;
    }

    /**
     * 保存方法
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        // getFilesDir().getParent() is the app's private data directory. mkdir creates only the
        // last level, download, whose parent already exists.
        File localFile = new File(context.getApplicationContext().getFilesDir().getParent()+"/download");

        if (!localFile.exists()){
            localFile.mkdir();
        }

        // Names come from the current time in milliseconds, and FileOutputStream truncates an
        // existing file, so two saves in the same millisecond leave only the later image.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(localFile, fileName);

        Log.e("test_sign", "图片全路径localFile = "+localFile.getAbsolutePath()+fileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting; compress reports an encoding failure
            // through its boolean result rather than by throwing.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            Log.i("wqm", "保存到相册失败");
            e.printStackTrace();
            // On a failed open or write the method returns early, but the finally block still runs
            // before it leaves.
            return;
        } catch (IOException e) {
            Log.i("wqm", "保存到相册失败");
            e.printStackTrace();
            return;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                    // Recycling happens only when the stream was opened; it frees the pixels, so
                    // the caller's bitmap can no longer be used.
                    bitmap.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.i("wqm", "保存到相册成功");
    }

    /**
     * Repeats the same save steps for each bitmap in list order and then adds a media store entry.
     * A failure on one bitmap is logged and the loop moves on to the next.
     */
    public static void saveImageToGallery(Context context, ArrayList<Bitmap> bitmaps) {
        File localFile = new File(context.getApplicationContext().getFilesDir().getParent()+"/download");

        for (int i = 0 ; i < bitmaps.size() ; i++) {
            if (!localFile.exists()){
                localFile.mkdir();
            }

            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(localFile, fileName);

            Log.e("test_sign","图片全路径localFile = "+localFile.getAbsolutePath()+fileName);

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                bitmaps.get(i).compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();

            } catch (FileNotFoundException e) {
                Log.i("wqm", "保存到相册失败");
                e.printStackTrace();
            } catch (IOException e) {
                Log.i("wqm", "保存到相册失败");
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                        bitmaps.get(i).recycle();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                // insertImage reads the saved JPEG from its path, so the bitmap recycled above is
                // not needed here; the entry is titled with the file name.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);

            } catch (FileNotFoundException e) {
                Log.i("wqm", "保存到相册失败");
                e.printStackTrace();
            }
        }
        Log.i("wqm", "保存到相册成功");

    }
}
