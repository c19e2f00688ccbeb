/*
 * Video transfer step: hands the path to the callback's onTransferVideo and returns its result as
 * is, with no size reporting.
 */
package com.sybeto.lib.media.processor;

public class VideoProcessorCallback extends AbsMediaProcessorCallback {

    public VideoProcessorCallback(boolean needTransfer, IMediaProcessorCallback callback) {
        super(needTransfer, callback);
    }

    @Override
    protected String onTransfer(String filePath) {
        return callback.onTransferVideo(filePath);
    }

}
