package com.sybeto.yidingdong.util;

import com.galtedex.updatemanager.APKDownloadManager;

/**
 * Downloads of chat files, run by the update manager's downloader.
 */
public class DownloadManager extends APKDownloadManager {
}
