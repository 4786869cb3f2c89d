/*
 * Stand-in for the outside camera SDK's device helpers, written for this project;
 * reads the real values from Android.
 */
package com.yixia.camera.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class DeviceUtils {

    /** 屏幕宽度 px */
    public static int d(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 屏幕高度 px */
    public static int e(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 是否有闪光灯 */
    public static boolean a(PackageManager pm) {
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /** API >= 16 */
    public static boolean f() {
        return Build.VERSION.SDK_INT >= 16;
    }
}
