/*
 * Image transfer step: passes the path to the callback's onTransferImage. It then reports the new
 * file's byte length to the subclass through onFileSizeChangedAfterTransfer and returns the new
 * path.
 */
package com.sybeto.lib.media.processor;

import android.util.Log;

import java.io.File;

public abstract class ImageProcessorCallback extends AbsMediaProcessorCallback {

    public ImageProcessorCallback(boolean needTransfer, IMediaProcessorCallback callback) {
        super(needTransfer, callback);
    }

    @Override
    protected String onTransfer(String filePath) {
        String targetFilePath = callback.onTransferImage(filePath);
        if (needTransfer) {
            Log.d(TAG, "onFileSizeChangedAfterTransfer ");
            // File.length() gives 0 when the target file does not exist.
            onFileSizeChangedAfterTransfer(new File(targetFilePath).length());
        }
        return targetFilePath;
    }

    protected abstract void onFileSizeChangedAfterTransfer(long length);

}
