/*
 * Converts between dp and px and reads screen density, diagonal size and device model from the
 * context's display metrics; it also logs when the app hands off to another app.
 */
package com.smart.jjadsdk.common.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.smart.jjadsdk.debug.AppLogger;

/**
 * 屏幕尺寸与单位换算
 */
public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5, which becomes 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static int getPpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * 屏幕对角线长度（英寸）
     */
    public static double getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width in inches uses the horizontal dpi and height uses the vertical dpi.
        double w = dm.widthPixels / dm.xdpi;
        double h = dm.heightPixels / dm.ydpi;
        // Keeps one decimal: 6.537 becomes 65.37, rounds to 65, then gives 6.5.
        return Math.round(Math.sqrt(w * w + h * h) * 10) / 10.0;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * 跳转到其他应用（下载安装、deeplink、启动应用）后调用
     */
    public static void onLeaveApp(Context context) {
        AppLogger.logDebug("DisplayUtils", "leave app: " + context.getPackageName());
    }
}
