/*
 * Checks through PackageManager whether the device reports a camera or a microphone, returning a
 * plain boolean for each.
 */
package com.galtedex.libs.agora.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

public class DeviceUtils {
    /**
     * 获取摄像头
     */
    private boolean hasCamera(Context context) {
        PackageManager pm = context.getPackageManager();
        // Any one of the three checks is enough, so the camera count still answers true on a
        // device that declares neither camera feature.
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
                || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
                || Camera.getNumberOfCameras() > 0;
    }

    /**
     * 获取麦克风
     */
    private boolean hasMicPhone(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

}
