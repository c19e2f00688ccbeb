/*
 * Contract for turning an image file path into a transferred file path.
 */
package com.sybeto.lib.media.processor;

public interface IImageTransferCallback {

    String onTransferImage(String targetFilePath);

}
