package com.sybeto.lib.media.processor;

/**
 *
 * 媒体资源处理器的回调方法
 */
public interface IMediaProcessorCallback extends IVideoTransferCallback, IImageTransferCallback {
}
