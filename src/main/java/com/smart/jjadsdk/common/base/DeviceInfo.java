/*
 * Static helpers that read screen metrics, app metadata and device identifiers from a Context,
 * system services and network interfaces. Nothing is cached, so each call reads fresh values. Most
 * helpers return an empty string instead of throwing when a value cannot be read.
 */
package com.smart.jjadsdk.common.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.smart.jjadsdk.debug.AppLogger;

import java.io.File;
import java.net.NetworkInterface;

/**
 * 设备与应用信息
 */
public class DeviceInfo {

    private static final String TAG = "DeviceInfo";

    /**
     * widthPixels follows the current orientation, so width and height swap when the screen
     * rotates.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * 渠道号：manifest 中 meta-data "channel" 的值，没有时为 ""
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString returns null for a value that is not a String. A numeric meta-data
            // value such as 100 is stored as an Integer, so it also yields "".
            if (info.metaData != null && info.metaData.getString("channel") != null) {
                return info.metaData.getString("channel");
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logDebug(TAG, "getChannel " + e.getMessage());
        }
        return "";
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 没有读取电话状态权限时为 ""
     */
    public static String getImsi(Context context) {
        try {
            // The catch also turns a null TelephonyManager into "".
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi != null ? imsi : "";
        } catch (Exception e) {
            AppLogger.logDebug(TAG, "getImsi " + e.getMessage());
            return "";
        }
    }

    /**
     * 移动国家码：网络运营商代码的前三位，取不到时用系统配置中的 mcc
     */
    public static String getMcc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm != null ? tm.getNetworkOperator() : null;
        if (!TextUtils.isEmpty(operator) && operator.length() >= 3) {
            // For an operator string such as 31026, the first three digits, 310, are returned.
            return operator.substring(0, 3);
        }
        int mcc = context.getResources().getConfiguration().mcc;
        // The configuration mcc is 0 when unknown, and that maps to "".
        return mcc != 0 ? String.valueOf(mcc) : "";
    }

    /**
     * wlan0 的硬件地址，取不到时为 ""
     */
    public static String getMac(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan != null ? wlan.getHardwareAddress() : null;
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Each byte becomes two lowercase hex digits, joined by colons. %02x formats a
                // negative byte as its unsigned value, so -1 prints as ff.
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 外部存储根目录，以分隔符结尾
     */
    public static String getExternalStoragePath() {
        // The trailing separator lets callers append a file name directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }
}
