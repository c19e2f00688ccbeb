/*
 * Contract for turning a video file path into a transferred one.
 */
package com.sybeto.lib.media.processor;

public interface IVideoTransferCallback {

    String onTransferVideo(String targetFilePath);

}
