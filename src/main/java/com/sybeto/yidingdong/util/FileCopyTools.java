package com.sybeto.yidingdong.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The chat's download folders: files the user sent are kept in downloadPath (from the library's
 * FileCopyTools), received ones in downloadPathOther.
 */
public class FileCopyTools extends com.sybeto.rclib.utils.FileCopyTools {
    public static String downloadPathOther = Environment.getExternalStorageDirectory().getPath() + "/com.sybeto.yidingdong/download_other/";

    /**
     * Returns the existing file, or null when no file by that name is in downloadPathOther.
     */
    public static File isFileInOtherDownload(Context context, String fileNameWithSuffix) {
        File targetFile = new File(downloadPathOther, fileNameWithSuffix);
        return targetFile.exists() ? targetFile : null;
    }

    public static boolean renameDownloadFile(Context context, String oldName, String newName) {
        return renameDownloadFile(oldName, newName);
    }
}
