/*
 * Reports whether the device has camera hardware by asking the given context's package manager
 * whether it declares the camera system feature.
 */
package com.evlevan.shoutibao.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CameraUtils {

    /**
     * 检测设备是否含有摄像头硬件
     */
    public static boolean checkCameraHardware(Context context) {
        // Passing a null context throws a NullPointerException here.
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // 此设备有一个相机
            return true;
        } else {
            // 此设备没有相机
            return false;
        }
    }
}
