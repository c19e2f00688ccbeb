package com.galtedex.libs.agora.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

public class DeviceUtils {
    /**
     * 获取摄像头
     */
    private boolean hasCamera(Context context) {
        PackageManager to = context.getPackageManager();
        return to.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
                || to.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
                || Camera.getNumberOfCameras() > 0;
    }

    /**
     * 获取麦克风
     */
    private boolean hasMicPhone(Context context) {
        PackageManager to = context.getPackageManager();
        return to.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

}
