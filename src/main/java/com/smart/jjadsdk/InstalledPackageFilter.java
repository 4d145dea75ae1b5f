/*
 * Returns which server-listed package names are installed on the device. The list lives in a
 * static field guarded by lock and is persisted as JSON in AdApiConfig. A background task
 * refetches it when the last recorded fetch is not from the current local day. Because that
 * refresh is asynchronous, each call matches against the list held at that moment.
 */
package com.smart.jjadsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.smart.jjadsdk.prefs.AdApiConfig;
import com.smart.jjadsdk.debug.AppLogger;
import com.smart.jjadsdk.request.ApiException;
import com.smart.jjadsdk.request.RequestManager;
import com.smart.jjadsdk.common.task.BackgroundTask;
import com.smart.jjadsdk.common.task.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获取服务端下发的包名中本机已安装的部分，每天最多从服务端刷新一次包名列表
 */


public class InstalledPackageFilter {

    private static final String TAG = "j";
    private static Object lock = new Object();
    private static List<String> servicePackages = new ArrayList<>();


    public static List<String> getInstalledServicePackages(final Context context) {

        // Only schedules a fetch; this call does not wait for it, so the new list shows up on
        // later calls.
        refreshServicePackages(context);
        List<ApplicationInfo> localInstallPackages = context.getPackageManager().getInstalledApplications(0);
        List<String> servicePackgeInstalledList = new ArrayList<>();
        synchronized (lock) {
            // An empty in-memory list, as after process start, is reloaded from the stored JSON;
            // if that is empty too, the result is empty.
            if (servicePackages.size() <= 0) {
                String contentJson = AdApiConfig.getInstance(context.getApplicationContext()).getPackageNameData();
                servicePackages = parseServicePackages(contentJson);
            }
            // Output follows server-list order, and a name listed twice on the server appears
            // twice when installed.
            for (String servicePackgePkg : servicePackages) {
                for (ApplicationInfo localPkg : localInstallPackages) {
                    if (localPkg.packageName.equals(servicePackgePkg)) {
                        AppLogger.logDebug(TAG, "servicePackgeInstalled=" + servicePackgePkg);
                        servicePackgeInstalledList.add(servicePackgePkg);
                        break;
                    }
                }
            }
        }

        return servicePackgeInstalledList;
    }

    public static List<String> parseServicePackages(String contentJson) {
        JSONArray array;
        List<String> pkgNames = new ArrayList<>();
        // Null, empty or malformed JSON yields an empty list.
        if (!TextUtils.isEmpty(contentJson)) {

            try {
                array = new JSONArray(contentJson);
                for (int i = 0; i < array.length(); i++) {
                    pkgNames.add(array.optString(i));
                    AppLogger.logDebug(TAG, "parseServiceAllPackageJson.." + array.optString(i));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pkgNames;
    }


    private static void refreshServicePackages(final Context context) {
        boolean isSamDay = isSameDay(System.currentTimeMillis(), AdApiConfig.getInstance(context.getApplicationContext()).getRequestAdPackageTime(),
                TimeZone.getDefault());
        // Refresh when no fetch was ever recorded or the last one was on another local day.
        if (AdApiConfig.getInstance(context.getApplicationContext()).getRequestAdPackageTime() == 0
                || !isSamDay) {
            TaskExecutor.getInstance().execute(new BackgroundTask() {
                @Override
                protected void doTask() {
                    try {

                        String packageJsonContent = RequestManager.getInstance(context.getApplicationContext()).fetchConfig();
                        AppLogger.logDebug(TAG, "getPackageFromservice=" + packageJsonContent);
                        // The stored data and timestamp change only after fetchConfig succeeds; on
                        // ApiException both stay as they were, so a later call retries the fetch.
                        AdApiConfig.getInstance(context.getApplicationContext()).setPackageNameData(packageJsonContent);
                        AdApiConfig.getInstance(context.getApplicationContext()).updateRequestAdPackageTime();
                        synchronized (lock) {
                            servicePackages = parseServicePackages(packageJsonContent);
                        }
                    } catch (ApiException e) {
                        e.printStackTrace();
                    }


                }
            });
        }
    }


    public static boolean isSameDay(long date1, long date2, TimeZone timeZone) {
        long periodOfOneDay = 24 * 3600 * 1000;
        long timePeriod = date1 - date2;
        // The times must be under 24 hours apart and on one local day: at UTC+8, 15:00 and 16:00
        // UTC on 1 Jan 1970 fall on local days 0 and 1, so the result is false.
        return timePeriod < periodOfOneDay && timePeriod > -periodOfOneDay
                && getDayIndex(date1, timeZone) == getDayIndex(date2, timeZone);
    }

    private static long getDayIndex(long t, TimeZone tz) {
        // Adds the zone's offset at that instant, then counts whole local days since the epoch.
        long epochHours = (t + tz.getOffset(t)) / (3600 * 1000);
        return epochHours / 24;
    }

}
