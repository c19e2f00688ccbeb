/*
 * Shows a splash screen that picks a background image close to the screen's width-to-height ratio
 * and asks for storage, audio and camera permissions. Once all are held, it creates two download
 * folders and, after three seconds, opens the login screen or, for a logged-in user, refreshes the
 * user's info and opens the main screen. A denial asks again, or, if a permission is permanently
 * denied, shows a settings dialog that closes this screen. The delayed navigation is posted on
 * mHandler, which onDestroy clears.
 */
package com.sybeto.yidingdong.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;

import com.sybeto.common.base.BaseActivity;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.yidingdong.R;
import com.sybeto.rclib.io.UserInfoSharePrefer;
import com.sybeto.yidingdong.util.FileCopyTools;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends BaseActivity {
    private boolean isRequestNotification;
    private final Handler mHandler = new Handler();

    /**
     * Passed to the permission request; neither result callback compares it.
     */
    private final int RC_PHONE_STORAGE_CONTACTS = 17;
    private final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    public static void newInstance(Context mContext) {
        mContext.startActivity(new Intent(mContext, SplashActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        requestBasicPermissions();
        try {
            findFitPic();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findFitPic() throws Exception {
        // resId has one entry fewer than rate, since rate[0] is overwritten with the screen ratio
        // before sorting.
        int[] resId = new int[]{
                R.mipmap.image_44,
                R.mipmap.image_45,
                R.mipmap.image_47,
                R.mipmap.image_48,
                R.mipmap.image_49,
                R.mipmap.image_50,
                R.mipmap.image_53,
                R.mipmap.image_56
        };
        float[] rate = new float[]{
                0,
                0.44F,
                0.45F,
                0.47F,
                0.48F,
                0.49F,
                0.50F,
                0.53F,
                0.56F
        };
        float width = this.getResources().getDisplayMetrics().widthPixels;
        float height = this.getResources().getDisplayMetrics().heightPixels;
        // Locale.US keeps '.' as the separator so Float.parseFloat can read the formatted text;
        // the ratio is rounded to two decimals, for example 1080/2077 becomes 0.52.
        DecimalFormat format = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        float result = Float.parseFloat(format.format((width / height)));

        int tempIndex;
        rate[0] = result;
        // After sorting, the inserted ratio pushes the higher preset rates up one slot, so
        // resId[index] is the next higher image and resId[index-1] the next lower.
        Arrays.sort(rate);
        int index = Arrays.binarySearch(rate, result);
        if (index == rate.length - 1) {
            tempIndex = index - 1;
        } else if (index == 0) {
            tempIndex = index;
        } else {
            // Picks the nearer neighbour, keeping the higher one on a tie. For 0.52, index is 6;
            // 0.53 is 0.01 away and 0.50 is 0.02 away, so tempIndex is 6, which gives image_53. An
            // exact match such as 0.50 gives image_50 whichever duplicate the search returns.
            tempIndex = Math.abs(rate[index] - rate[index + 1]) > Math.abs(rate[index] - rate[index - 1]) ? index - 1 : index;
        }
        Log.i("fx_findFitPic", Arrays.toString(rate) + "-->" + index + "tempIndex--->" + tempIndex + "rate-->" + rate[tempIndex]);

        // The layout must contain linearLayoutHolder. Any exception here is caught in onCreate,
        // leaving the default background.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayoutHolder);
        linearLayout.setBackgroundResource(resId[tempIndex]);
    }

    /**
     * 申请基本权限
     */
    private void requestBasicPermissions() {
        // Below API 23 the permissions count as held, so loading starts at once.
        boolean isPermission = true;
        if (Build.VERSION.SDK_INT >= 23) {
            isPermission = EasyPermissions.hasPermissions(this, PERMISSIONS);
        }
        if (!isPermission) {
            EasyPermissions.requestPermissions(this, "没有设备存储权限，将无法正常使用", RC_PHONE_STORAGE_CONTACTS, PERMISSIONS);
        } else {
            preLoad();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Loading starts only when all four permissions are granted in one result; a partial grant
        // is asked again from onPermissionsDenied.
        if (perms.size() == PERMISSIONS.length) {
            preLoad();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        //拒绝授予包含“拒绝并且不再询问”（拒绝和勾选“不再询问”）的权限和传递给onRequestPermissionsResult（）的其他权限，此方法将在用户返回您的应用程序后调用
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // The dialog's button handler closes the splash screen, so nothing loads.
            showAppSettingDialog(this, "在设置-应用-权限中开启存储空间权限，以正常使用功能", (dialog, which) -> finish());
        } else {
            requestBasicPermissions();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending three-second navigation so it cannot start another screen after this
        // one is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void preLoad() {
        startLoad();
    }

    private void startLoad() {
        // The object is not kept; only what its constructor does matters here.
        new UserInfoSharePrefer(mActivity);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!RCManager.getInstance().hasLogin()) {
                    YDDLoginActivity.newInstance(mActivity);
                    finish();
                } else {
                    RCManager.getInstance().refreshMyInfo(new OnSimpleCallback<Boolean>() {
                        @Override
                        public void onCallback(boolean isSuccess, String errorInfo, Boolean aBoolean) {
                            // The main screen opens whether the refresh succeeded or not;
                            // errorInfo is ignored.
                            MainActivity.newInstance(mActivity);
                            finish();
                        }
                    });

                }
            }
        }, 3000);

        //创建文件夹，存放下载的东西
        File destDir = new File(FileCopyTools.downloadPath);
        // The result of mkdirs is not checked, so a failed creation goes unnoticed.
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        destDir = new File(FileCopyTools.downloadPathOther);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
    }

}
