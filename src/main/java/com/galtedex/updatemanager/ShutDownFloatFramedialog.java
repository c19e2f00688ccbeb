/*
 * Shows a full-width overlay window with a progress bar while an APK downloads on a background
 * thread, then hides the overlay and hands the file to the system package installer. The
 * four-argument constructor inflates the layout, starts the download thread and adds the view to
 * the WindowManager in one go. The download thread reports only through HandlerSystem messages.
 * Progress updates the bar and the percentage text, success hides the overlay and installs, and
 * either failure code shows a toast and hides it. mIsShowing tracks whether the view is attached,
 * so later add and remove calls stay paired.
 */
package com.galtedex.updatemanager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class ShutDownFloatFramedialog extends FrameLayout {
    private Context mContext;
    private static final String TAG = "ShutDownFloatFramedialog";
    private static final String name = "userNoitfy";
    private WindowManager mWindownManager;
    private DownLoader mDownLoader;
    /**
     * True only while view is attached to the window manager; addView on an attached view and
     * removeView on a detached one both throw, so every later add and remove checks this flag
     * first.
     */
    private boolean mIsShowing = false;
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;

    private String userNotify = "userNotify";
    private Dialog apkinstall_progdialog;
    // 下载地址
    private String downloadurl = null;
    private TextView apkinstall_progdialog_tv;
    private String mSavePath;
    private String mApkName;
    private TextView tv_tishi;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates this view; the download thread's messages are handled there, where touching the
     * views is allowed.
     */
    private HandlerSystem handler = new HandlerSystem();
    private ProgressBar progressbar;
    private WindowManager.LayoutParams wmParams;
    private TextView tv_baifenbi;
    private View view;

    /**
     * Only the four-argument constructor sets up the context, views, window manager and download;
     * instances made by these two constructors have none of those fields set.
     */
    public ShutDownFloatFramedialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShutDownFloatFramedialog(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * savePath is the download directory and apkName the file's base name; installApk later
     * rebuilds savePath/apkName.apk from the same two values, e.g. "/sdcard/up" and "demo" give
     * "/sdcard/up/demo.apk".
     */
    public ShutDownFloatFramedialog(Context context, String savePath, String apkUrl, String apkName) {
        super(context);
        mContext = context;
        mDownLoader = new DownLoader();
        mSavePath = savePath;
        downloadurl = apkUrl;
        mApkName = apkName;

        sp = mContext.getSharedPreferences(name, 0);
        view = View.inflate(mContext, R.layout.dialog_downloadandinstall_v1, null);
        progressbar = (ProgressBar) view.findViewById(R.id.shipindown_progress);
        tv_baifenbi = (TextView) view.findViewById(R.id.tv_baifenbi);

        // The download runs off the calling thread, and its int result is mapped to handler codes:
        // 0 sends 200, -1 sends 300, -2 sends 400, and any other value sends nothing, which leaves
        // the overlay up.
        new Thread(new Runnable() {

            @Override
            public void run() {

                // The handler is passed in so the downloader can post progress; HandlerSystem
                // reads what 100 with arg1 as the percentage.
                int value = mDownLoader.download(downloadurl, mSavePath, handler, mApkName, 100, 0);
                System.out.println("##downloader.download:" + value);
                if (value == 0) {
                    // 下载成功
                    handler.sendEmptyMessage(200);
                } else if (value == -1) {
                    // 下载失败
                    handler.sendEmptyMessage(300);
                } else if (value == -2) {
                    // 下载失败
                    handler.sendEmptyMessage(400);
                }
            }
        }).start();

        mWindownManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = mWindownManager.getDefaultDisplay();
        wmParams = getwmParams(defaultDisplay.getWidth() / 1280, defaultDisplay.getHeight() / 720);
        // If the overlay cannot be added, for example when the app lacks permission to draw over
        // other apps, the exception is only logged and mIsShowing stays false, so a later
        // showFloatDialog call tries again.
        try {
            mWindownManager.addView(view, wmParams);
            mIsShowing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the wmParams field and also returns it; the constructor stores the return value back
     * into that same field.
     */
    private WindowManager.LayoutParams getwmParams(int scaleWidth, int scaleHeight) {
        wmParams = new WindowManager.LayoutParams();
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app-owned overlays; older releases
        // use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= 26) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;//悬浮窗类型
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;//悬浮窗类型

        }
        wmParams.format = 1;//设置背景透明

        // 第二次赋值覆盖第一次，最终只保留不可获取焦点
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // Not focusable, so key events keep going to the window underneath instead of this
        // overlay.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        wmParams.gravity = Gravity.LEFT | Gravity.TOP; //调整悬浮窗口至左上角
        //以屏幕左上角为原点，设置x、y初始值，相对于gravity
        wmParams.x = (scaleWidth - 500) / 2;
        wmParams.y = (scaleHeight - 300) / 2;

        //设置悬浮窗口长宽数据    注意，这里的width和height均是px
        wmParams.width = LayoutParams.MATCH_PARENT;//设置全屏显示
        wmParams.height = LayoutParams.WRAP_CONTENT;
        return wmParams;
    }

    /**
     * Detaches the overlay only when it is attached, so repeated success or failure messages do
     * not throw.
     */
    private void setFloatDialogUnvisible() {
        if (mIsShowing) {
            mWindownManager.removeView(view);
            mIsShowing = false;
        }
    }

    /**
     * Re-adds the overlay only if it is not attached; after a successful constructor this does
     * nothing.
     */
    public void showFloatDialog() {

        if (!mIsShowing) {
            try {
                mWindownManager.addView(view, wmParams);
                mIsShowing = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public boolean isShowing() {
        return mIsShowing;
    }


    public class HandlerSystem extends Handler { // handler接收到消息后就会执行此方法
        /**
         * Runs on the handler's looper thread. 200 hides the overlay before starting the installer
         * so the overlay is no longer drawn above it, and 300 and 400 both show a toast and hide
         * it.
         */
        @Override
        public void handleMessage(Message msg) {

            // what 100 carries the download percentage in arg1, e.g. arg1 45 sets the bar to 45
            // and ends the label text with "45%".
            if (msg.what == 100) {
                int percent = msg.arg1;
                progressbar.setVisibility(View.VISIBLE);
                progressbar.setProgress(percent);
                tv_baifenbi.setText("升级" + "  " + percent + "%");
                Log.i(TAG, "进度条的值:" + percent);
            } else if (msg.what == 200) {
                // 隐藏当前下载对话框
                setFloatDialogUnvisible();
                // 安装新的版本
                installApk();
            } else if (msg.what == 300) {
                Toast.makeText(mContext, "下载失败...", Toast.LENGTH_LONG).show();
                // 隐藏当前下载对话框
                setFloatDialogUnvisible();
            } else if (msg.what == 400) {
                Toast.makeText(mContext, "下载失败...", Toast.LENGTH_LONG).show();
                setFloatDialogUnvisible();
            }

        }
    }

    /**
     * Builds the APK path from the constructor's save directory and name and makes the file
     * readable to others. It then opens the file with ACTION_VIEW and the package-archive MIME
     * type so the system installer handles it.
     */
    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apkfile = new File(mSavePath + "/" + mApkName + ".apk");
        chmodFile(apkfile);
        Uri uriForFile = null;
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uriForFile = UpdateFileProvider.getUriForFile(mContext, getFileProviderName(getContext()), apkfile);
        } else {
            uriForFile = Uri.fromFile(apkfile);
        }

        intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
        System.out.println("安装路径：" + new File(mSavePath + "/" + mApkName + ".apk").getAbsolutePath());
        // mContext may not be an Activity, and starting an activity from a non-Activity context
        // requires the new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


    /**
     * 给权限安装
     *
     * @param file
     */
    public static void chmodFile(File file) {
        // Mode 704 gives the owner read, write and execute, the group nothing and everyone else
        // read, so other processes can read a file kept in app storage.
        ProcessBuilder processBuilder = new ProcessBuilder(new String[]{"chmod", "704", file.getPath()});
        try {
            Process process = processBuilder.start();
            try {
                // Waits for chmod to finish before the caller builds the install intent; destroy
                // runs in every case to release the process.
                process.waitFor();
            } finally {
                process.destroy();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            // Restores the thread's interrupt flag. After this or an IOException the caller still
            // goes on to install, with the file's current mode.
            Thread.currentThread().interrupt();
        }
    }


    /**
     * Authority string for getUriForFile, e.g. package "com.example.app" gives
     * "com.example.app.fileProvider"; it must equal the authority the provider is registered
     * under.
     */
    public static String getFileProviderName(Context context) {
        return context.getPackageName() + ".fileProvider";
    }


}
