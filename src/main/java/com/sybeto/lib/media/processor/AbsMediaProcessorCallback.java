/*
 * Runs an optional transfer step on a media file path and remembers the resulting path so that
 * file can be removed later. Subclasses supply onTransfer. handleData must run before
 * deleteTransferFile, which otherwise finds no path to remove.
 */
package com.sybeto.lib.media.processor;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * 媒体文件处理器回调
 */
public abstract class AbsMediaProcessorCallback {

    protected final String TAG = "AbsMediaPCallback";

    private String transferFilePath;

    protected final boolean needTransfer;
    protected final IMediaProcessorCallback callback;

    public AbsMediaProcessorCallback(boolean needTransfer, IMediaProcessorCallback callback) {
        this.needTransfer = needTransfer;
        this.callback = callback;
    }

    /**
     * Returns the input path unchanged unless transfer is enabled and a callback exists. In that
     * case the transferred path replaces the input and is recorded.
     */
    public final String handleData(String filePath) {
        Log.d(TAG, "准备处理转码文件");
        if (needTransfer && callback != null) {
            Log.i(TAG, "开始处理转码文件......");
            filePath = onTransfer(filePath);
            transferFilePath = filePath;
        }
        return filePath;
    }

    protected abstract String onTransfer(String filePath);

    /**
     * 删除转码产生的文件，只删除路径中含有 com.sybeto.yidingdong 的文件
     */
    public final void deleteTransferFile() {
        Log.d(TAG, "准备删除转码文件 " + transferFilePath);
        if (TextUtils.isEmpty(transferFilePath)) {
            return;
        }

        // Paths without this marker are left untouched, and so are missing files and directories.
        if (transferFilePath.contains("com.sybeto.yidingdong")) {
            File file = new File(transferFilePath);
            if (file.exists() && file.isFile()) {
                if (file.delete()) {
                    Log.i(TAG, "转码文件已被删除 " + transferFilePath);
                }
            }
        }
    }

}
