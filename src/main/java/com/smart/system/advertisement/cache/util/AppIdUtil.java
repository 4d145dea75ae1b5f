/*
 * Reads the SMART_AD_APP_ID string from this package's own manifest meta-data. It falls back to an
 * empty string whenever that value cannot be had.
 */
package com.smart.system.advertisement.cache.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.smart.system.advertisement.log.AdLog;

/**
 * 从清单 meta-data 读取广告SDK的 app id
 */
public class AppIdUtil {
    public static final String META_APP_ID = "SMART_AD_APP_ID";

    public static String getAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, which ends in the
            // empty-string return below.
            if (info.metaData != null) {
                // Bundle.getString with a default gives "" when the key is missing or its value is
                // not stored as a string.
                return info.metaData.getString(META_APP_ID, "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            AdLog.error("AppIdUtil", "getAppId error: " + e);
        }
        return "";
    }
}
