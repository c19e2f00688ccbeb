package com.sybeto.yidingdong.util;

import com.galtedex.updatemanager.APKFileDownloader;

/**
 * The worker is APKFileDownloader; this is the callback type the chat screens implement.
 */
public class FileDownloader {
    public interface DownloadCallback extends APKFileDownloader.DownloadCallback {
    }
}
