/*
 * Plain holder for one app-version record. Setters fill every field, but getters expose only the
 * name, memo, version, control type, download URL and file size. The id, download path, icon path,
 * icon URL and package name are written but read back only through toString. Nothing is checked or
 * converted, so a null stays null.
 */
package com.galtedex.updatemanager;

/**
 * One row of Table_Customized_Content in appversion.db.
 */
public class UpdateInfo {
    private int id;
    private String appDownLoadPath;
    private String appDownLoadUrl;
    private String appName;
    private String iconPath;
    private String iconUrl;
    private String memo;
    private String packName;
    /**
     * Only version is package-private, so classes in this package can read or write it without the
     * accessors.
     */
    String version;
    /**
     * Kept as raw text; nothing here interprets its values.
     */
    private String control_type;
    /**
     * Stored as given, with no unit or format applied.
     */
    private String fileSize;

    public String getAppName() {
        return appName;
    }

    public String getMemo() {
        return memo;
    }

    public String getVersion() {
        return version;
    }

    public String getControl_type() {
        return control_type;
    }

    public String getAppDownLoadUrl() {
        return appDownLoadUrl;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAppDownLoadPath(String appDownLoadPath) {
        this.appDownLoadPath = appDownLoadPath;
    }

    public void setAppDownLoadUrl(String appDownLoadUrl) {
        this.appDownLoadUrl = appDownLoadUrl;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setControl_type(String control_type) {
        this.control_type = control_type;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public String toString() {
        // Each string is printed inside single quotes, so a null field appears as 'null'.
        return "UpdateInfo{" +
                "id=" + id +
                ", appDownLoadPath='" + appDownLoadPath + '\'' +
                ", appDownLoadUrl='" + appDownLoadUrl + '\'' +
                ", appName='" + appName + '\'' +
                ", iconPath='" + iconPath + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", memo='" + memo + '\'' +
                ", packName='" + packName + '\'' +
                ", version='" + version + '\'' +
                ", control_type='" + control_type + '\'' +
                ", fileSize='" + fileSize + '\'' +
                '}';
    }
}
