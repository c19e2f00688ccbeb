/*
 * File helpers around a fixed download folder under external storage: copying a file through
 * channels, renaming a file in place, and checking whether a named file exists in that folder.
 * downloadPath is a mutable static computed once when the class loads. renameDownloadFile and
 * isFileInDownload both resolve names against it.
 */
package com.sybeto.rclib.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.sybeto.common.utils.FileUtil;
import com.sybeto.rclib.model.ChatMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class FileCopyTools {
    public static String downloadPath = Environment.getExternalStorageDirectory().getPath() + "/com.sybeto.yidingdong/download/";

    /**
     * Copies the whole source by transferring from position 0 up to its size. Any error is printed
     * and not reported to the caller, so a failed copy is silent.
     */
    public static void copyFile(String oldPath, String newPath) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel inCh = null;
        FileChannel outCh = null;
        try {
            fis = new FileInputStream(new File(oldPath));
            inCh = fis.getChannel();
            fos = new FileOutputStream(new File(newPath));
            outCh = fos.getChannel();
            outCh.transferFrom(inCh, 0, inCh.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeStream(inCh);
            FileUtil.closeStream(outCh);
        }
    }

    /**
     * The new name is resolved in the same parent directory, so this renames but never moves. It
     * returns false when the source is missing or renameTo fails.
     */
    public static boolean renameFile(String oldCompletePath, String newName) {
        File f = new File(oldCompletePath);
        if (f.exists()) {
            File newFile = new File(f.getParent(), newName);
            return f.renameTo(newFile);
        } else {
            return false;
        }
    }

    public static boolean renameDownloadFile(String oldCompletePath, String newName) {
        // oldCompletePath is appended to downloadPath, so here it must be a name relative to that
        // folder.
        return renameFile(downloadPath + oldCompletePath, newName);
    }

    public static void copyFileToDownload(Context context, ChatMessage message) {
    }

    /**
     * Returns the file in downloadPath when it exists, otherwise null.
     */
    public static File isFileInDownload(Context context, String fileNameWithSuffix) {
        File file = null;
        String fileTianJiaPath = downloadPath;
        File targetFile = new File(fileTianJiaPath, fileNameWithSuffix);
        if (targetFile.exists()) {
            file = targetFile;
            Log.i("fx_isFileInDownload", fileNameWithSuffix + "存在");
        } else {
            Log.i("fx_isFileInDownload", fileNameWithSuffix + "不存在");
        }
        return file;
    }
}
