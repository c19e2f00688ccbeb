/*
 * Collects the files of an upload and their per-file progress against a total size, and also
 * receives OssUtils progress callbacks through the interface it extends.
 */
package com.sybeto.rclib.model;

import com.sybeto.common.utils.OssUtils;

import java.io.File;

public interface IUploadInfo extends OssUtils.OnOssProgressCallback {
    void addFileInfo(File file);
    void updateFileProgress(String fileName,long progress,long totalSize);

    long[] getProgressAry();
}
