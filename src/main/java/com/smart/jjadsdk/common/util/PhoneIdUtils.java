/*
 * Reads the device IMEI through TelephonyManager and returns an empty string instead of null or an
 * exception.
 */
package com.smart.jjadsdk.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.smart.jjadsdk.debug.AppLogger;

/**
 * 设备标识
 */
public class PhoneIdUtils {

    /**
     * 没有读取电话状态权限时为 ""
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei != null ? imei : "";
        } catch (Exception e) {
            AppLogger.logDebug("PhoneIdUtils", "getImei " + e.getMessage());
            return "";
        }
    }
}
