/*
 * Checks whether a newer build of the app is published and drives its download and installation.
 * Each check downloads a version database to mdbSavePath on a worker thread, reads the row for
 * mPackageName through DBHelper and compares its numeric version with the installed versionCode.
 * The callback variant returns the row or null through mHandler. The other variant posts a message
 * that routes to a forced update, which is a locked dialog and then the overlay downloader, or to
 * a normal update, which downloads, checks size and then prompts to install.
 */
package com.galtedex.updatemanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sybeto.common.http.ServerSetting;

import java.io.File;

/**
 * @类功能说明:Android版本升级管理类
 */
public class UpdateManager {

    /**
     * Message codes for mHandler: 1 is a forced update, 2 a normal update and 3 an unknown control
     * type.
     */
    private static final int NeedUpdate = 1;
    private static final int NomalUpdae = 2;
    private static final int Fail = 3;
    private Context mContext;
    private Dialog dialog;


    private DownLoader mDownLoader;
    /**
     * Row read by the last check; the normal-update path reads its version and file size after the
     * check thread has set it, so a check must run first.
     */
    private UpdateInfo updateInfo;
    private String mDbPath;

    private String mdbSavePath;
    private String mApksavePath;
    private String mPackageName;

    /**
     * Shared instance returned by getInstance; its paths and package name are fixed by the first
     * call.
     */
    static UpdateManager manager = null;

    private DBHelper mDBHelper;
    private static String apkname;

    public UpdateManager(Context context, String dbsavePath, String apksavePath, String packageName) {
        this.mContext = context;
        this.mdbSavePath = dbsavePath;
        this.mApksavePath = apksavePath;
        this.mPackageName = packageName;
    }

    /**
     * Creates the instance on the first call only; later calls ignore the paths and package name
     * they pass and just replace the context.
     */
    public static UpdateManager getInstance(Context context, String dbsavePath, String apksavePath, String packageName) {
        if (manager == null) {
            manager = new UpdateManager(context, dbsavePath, apksavePath, packageName);
        }
        manager.mContext = context;
        return manager;
    }

    /**
     * Reports to the caller instead of acting: onUpdateInfoCallBack receives the row only when its
     * version is higher than the installed one, and null in every other case, always on mHandler's
     * thread.
     */
    public void check(final OnUpdateInfoCallBack onUpdateInfoCallBack) {

        // The database address is resolved through ServerSetting.url on each check, and a fresh
        // DownLoader is created each time.
        mDbPath = ServerSetting.url("https://update-host.example/App/Android/appversion.db");
        mDownLoader = new DownLoader();

        // Download and database reads happen off the calling thread; results go back through
        // mHandler.post because toasts and the caller's UI code must run on a looper thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int value = mDownLoader.download(mDbPath, mdbSavePath, mHandler, 100, 0);
                // A result of 0 means the download succeeded; any other value ends in a null
                // callback.
                if (value == 0) {
                    File saveFile = new File(mdbSavePath);
                    if (saveFile.exists()) {
                        mDBHelper = new DBHelper(mdbSavePath, mContext);
                        updateInfo = mDBHelper.getRecommendAppInfo(mPackageName);
                        apkname = updateInfo.getAppName();
                        if (updateInfo.getMemo() != null) {
                            // Turns the stored separator into line breaks, e.g. "Fix A~Fix B"
                            // becomes two lines.
                            updateInfo.setMemo(updateInfo.getMemo().replace("~", "\n"));
                        }
                        if (updateInfo.getVersion() != null) {
                            // Numeric comparison with the installed versionCode. For example, "12"
                            // against 11 offers the update, while "11" against 11 falls to the
                            // up-to-date branch with its toast.
                            if (Integer.parseInt(updateInfo.getVersion()) > versioncheck()) {
                                if (onUpdateInfoCallBack != null) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onUpdateInfoCallBack.OnUpdateInfo(updateInfo);
                                        }
                                    });
                                }
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (onUpdateInfoCallBack != null) {
                                            onUpdateInfoCallBack.OnUpdateInfo(null);
                                        }
                                        Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();

                                    }
                                });
                            }
                        } else if (onUpdateInfoCallBack != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onUpdateInfoCallBack.OnUpdateInfo(null);
                                }
                            });
                        }
                    } else if (onUpdateInfoCallBack != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onUpdateInfoCallBack.OnUpdateInfo(null);
                            }
                        });
                    }
                } else {
                    if (onUpdateInfoCallBack != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onUpdateInfoCallBack.OnUpdateInfo(null);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Acts on the result itself. A newer version is routed by control type to a forced or normal
     * update through mHandler, while a failed download, a missing file or a null version ends with
     * nothing reported.
     */
    public void check() {

        mDbPath = ServerSetting.url("https://update-host.example/App/Android/appversion.db");
        mDownLoader = new DownLoader();

        new Thread(new Runnable() {
            @Override
            public void run() {
                int value = mDownLoader.download(mDbPath, mdbSavePath, mHandler, 100, 0);
                if (value == 0) {
                    File saveFile = new File(mdbSavePath);
                    if (saveFile.exists()) {
                        mDBHelper = new DBHelper(mdbSavePath, mContext);
                        updateInfo = mDBHelper.getRecommendAppInfo(mPackageName);
                        apkname = updateInfo.getAppName();
                        String UpdateContent = "";
                        if (updateInfo.getMemo() != null) {
                            UpdateContent = (updateInfo.getMemo().replace("~", "\n"));
                        }
                        if (updateInfo.getVersion() != null) {
                            if (Integer.parseInt(updateInfo.getVersion()) > versioncheck()) {

                                // Control type "1" is a forced update and "0" a normal one; any
                                // other value posts Fail, which only shows a toast.
                                if (updateInfo.getControl_type().equals("1")) {
                                    //强制更新
                                    Message message = new Message();
                                    // The URL, name and release notes travel in the message
                                    // bundle, and mHandler unpacks them under the same keys.
                                    Bundle data = new Bundle();
                                    data.putString("apkUrl", updateInfo.getAppDownLoadUrl());
                                    data.putString("apkName", updateInfo.getAppName());
                                    data.putString("UpdateContent", UpdateContent);
                                    message.what = NeedUpdate;
                                    message.setData(data);
                                    mHandler.sendMessage(message);
                                } else if (updateInfo.getControl_type().equals("0")) {
                                    //普通直接更新
                                    Message message = new Message();
                                    Bundle data = new Bundle();
                                    data.putString("apkUrl", updateInfo.getAppDownLoadUrl());
                                    data.putString("apkName", updateInfo.getAppName());
                                    data.putString("UpdateContent", UpdateContent);
                                    message.what = NomalUpdae;
                                    message.setData(data);
                                    mHandler.sendMessage(message);
                                } else {
                                    Message message = new Message();
                                    message.what = Fail;
                                    mHandler.sendMessage(message);
                                }
                            } else {
                                // When the installed build is current, any cached package for that
                                // version is removed. For example, directory "/data/up", name
                                // "demo" and version "12" give "/data/up/demo-12.apk".
                                String filePath = mApksavePath + "/" + updateInfo.getAppName() + "-" + updateInfo.getVersion() + ".apk";

                                File file = new File(filePath);
                                if (file.exists()) {
                                    Log.d("fx", "删除" + filePath);
                                    file.delete();
                                }
                            }
                        } else {
                            System.out.print("没有更新的版本");
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Shared by both update paths: set from the handler message, then read by the dialogs and
     * download steps.
     */
    private String apkUrl;
    private String apkName;

    /**
     * Called on mHandler's thread with the database row, or with null when no update is offered.
     */
    public interface OnUpdateInfoCallBack {
        void OnUpdateInfo(UpdateInfo updateInfo);
    }

    /**
     * The fields are stored before the busy check, so a call during a running download still
     * replaces the URL, name and notes but does not start a new download.
     */
    public void NomalUpdate(String apkUrl, String apkName, String UpdateContent) {
        //普通升级
        this.apkName = apkName;
        this.apkUrl = apkUrl;
        this.UpdateContent = UpdateContent;

        Log.i("fx_isDownLoading", "isDownLoading--" + isDownLoading);
        if (isDownLoading)
            return;

        checkForUpdates();
    }

    private void checkForUpdates() {
        // Uses the same name pattern as the cached file deleted in check(), so a fully downloaded
        // package of this version is reused across checks.
        final String localPath = mApksavePath + "/" + apkName + "-" + updateInfo.version + ".apk";
        if (!TextUtils.isEmpty(localPath)) {
            File file = new File(localPath);
            // An existing file is reused only if its length equals the database's fileSize. For
            // example, "5242880" and a 5242880-byte file go straight to the install prompt, while
            // any other length deletes the file and downloads again. An unparsable fileSize is
            // logged and the method returns without downloading.
            if (file.exists()) {
                try {
                    if (file.length() == Long.parseLong(updateInfo.getFileSize())) {
                        showNoticeDialog();
                        return;
                    }
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
        // Set before the asynchronous call, so a second NomalUpdate that arrives before onStart is
        // already rejected.
        isDownLoading = true;
        APKDownloadManager.downloadAsync(apkUrl, localPath, new APKFileDownloader.DownloadCallback() {
            @Override
            public void onStart() {
                isDownLoading = true;
            }

            @Override
            public void onProgress(long progress, long max) {
                Log.i("fx_onProgress", "onProgress-->" + progress);
            }

            @Override
            public void onFailure() {
                // Clears the busy flag and removes the partial file so that no partial file
                // remains.
                isDownLoading = false;
                File temp = new File(localPath);
                temp.delete();
            }

            @Override
            public void onSuccess(final String path) {
                // This code does not fix which thread the callback runs on, so the dialog work is
                // posted to mHandler. The size is checked again, and a file of the wrong length is
                // deleted without a prompt.
                isDownLoading = false;
                Log.i("fx_onSuccess", path);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            File file = new File(path);
                            if (file.exists()) {
                                try {
                                    if (file.length() == Long.parseLong(updateInfo.getFileSize())) {
                                        showNoticeDialog();
                                    } else {
                                        file.delete();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private String UpdateContent;

    /**
     * Forced path: stores the values and shows the dialog whose only way on is the download.
     */
    private void needUpdate(String apkUrl, String apkName, String UpdateContent) {
        // 强制更新
        this.apkUrl = apkUrl;
        this.apkName = apkName;
        this.UpdateContent = UpdateContent;

        showNeedUpdateDialog();

    }

    /**
     * True from the start of a normal-update download until its success or failure callback;
     * NomalUpdate returns early while it is set.
     */
    public boolean isDownLoading = false;

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates
     * this manager; the worker threads' messages and posted runnables run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each case reads the bundle keys written in check().
                case NeedUpdate:
                    needUpdate(msg.getData().getString("apkUrl"), msg.getData().getString("apkName"), msg.getData().getString("UpdateContent"));
                    break;
                case Fail:
                    Toast.makeText(mContext, "版本更新失败..", Toast.LENGTH_LONG).show();
                    break;
                case NomalUpdae:
                    NomalUpdate(msg.getData().getString("apkUrl"), msg.getData().getString("apkName"), msg.getData().getString("UpdateContent"));
                    break;
            }
        }
    };

    /*
     * 更新弹框
     * */
    private void showNeedUpdateDialog() {
        // Not cancelable and with only a positive button, so the back key and outside taps cannot
        // close it; the only way on is to start the download.
        new AlertDialog.Builder(mContext).setTitle("版本升级").setMessage(UpdateContent).setIcon(R.drawable.ic_launcher)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showDownloadDialog();
                    }
                }).setCancelable(false).create().show();
    }

    private void showNoticeDialog() {
        View view = LayoutInflater.from(mContext).inflate(com.galtedex.updatemanager.R.layout.upgrade_dialog_v1, null);

        TextView upgradeContent = (TextView) view.findViewById(com.galtedex.updatemanager.R.id.upgrade_content);
        Button iv_upgrade_ok = (Button) view.findViewById(com.galtedex.updatemanager.R.id.iv_upgrade_ok);

        Button iv_upgrade_cancle = (Button) view.findViewById(com.galtedex.updatemanager.R.id.iv_upgrade_cancle);
        upgradeContent.setText(UpdateContent);

        // Focus starts on the confirm button so key navigation can confirm straight away.
        iv_upgrade_ok.setFocusable(true);
        iv_upgrade_ok.requestFocus();

        // dialog is the shared field, and the click listeners below dismiss this instance through
        // it.
        dialog = new Dialog(mContext, R.style.dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        iv_upgrade_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Installs from the same path that checkForUpdates downloaded to and size-checked.
                installApk(mApksavePath + "/" + apkName + "-" + updateInfo.version + ".apk");
            }
        });

        iv_upgrade_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the prompt; the verified file stays and is offered again by
                // the next normal update.
                dialog.dismiss();
            }
        });
        dialog.show();

        // Window attributes are adjusted after show(); zero padding and MATCH_PARENT in both
        // directions make the prompt fill the screen.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度
        dialogWindow.setAttributes(lp);
    }

    private void showDownloadDialog() {
        // Nothing happens for a null or empty URL. The constructor already starts the download and
        // adds the overlay, so showFloatDialog only re-adds the overlay if that first add failed.
        if (!TextUtils.isEmpty(apkUrl)) {
            ShutDownFloatFramedialog floatdown = new ShutDownFloatFramedialog(mContext, mApksavePath, apkUrl, apkName);
            floatdown.showFloatDialog();
        }
    }

    /**
     * Returns the versionCode of the package that owns mContext, not of mPackageName. If that
     * package cannot be found the result is 0, so any positive database version counts as newer.
     */
    private int versioncheck() {
        PackageManager pack = mContext.getPackageManager();
        PackageInfo packageinfo = null;
        try {
            packageinfo = pack.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            return 0;
        } else {
            return packageinfo.versionCode;
        }
    }

    /**
     * Same install steps as the overlay's installApk, but for a full path such as
     * "/data/up/demo-12.apk".
     */
    private void installApk(String fileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uriForFile = null;
        File apkfile = new File(fileName);

        ShutDownFloatFramedialog.chmodFile(apkfile);
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uriForFile = UpdateFileProvider.getUriForFile(mContext, ShutDownFloatFramedialog.getFileProviderName(mContext), apkfile);
        } else {
            uriForFile = Uri.fromFile(apkfile);
        }

        intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

}
