/*
 * Holds the outcome of one file upload and derives the file name from the returned url.
 */
package com.sybeto.rclib.model;

public class UploadStatus {
    public final boolean isSuccess;
    public final String filePath, indexes, url, reason;

    public UploadStatus(boolean isSuccess, String filePath, String indexes, String url, String reason) {
        this.isSuccess = isSuccess;
        this.filePath = filePath;
        this.indexes = indexes;
        this.url = url;
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "UploadStatus{" +
                " isSuccess=" + isSuccess +
                ", filePath='" + filePath + '\'' +
                ", indexes='" + indexes + '\'' +
                ", url='" + url + '\'' +
                ", reason='" + reason + '\'' +
                '}';
    }

    /**
     * Takes the text after the last '/': "a/b/c.jpg" gives "c.jpg", and a trailing slash gives an
     * empty string. A url with no '/' is returned whole. A null url raises an exception that the
     * catch absorbs, so the method returns null.
     */
    public String getUrlName() {
        String urlName = null;
        try {
            if (url.contains("/")) {
                urlName = url.substring(url.lastIndexOf("/") + 1);
            } else {
                urlName = url;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlName;
    }
}
