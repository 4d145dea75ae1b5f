/*
 * A BroadcastReceiver for package-added broadcasts that carry data. It reads the package name from
 * the intent's data URI and passes it to every listener in a static list. Listeners join and leave
 * through the static methods, and all receiver instances share that list.
 */
package com.smart.jjadsdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.smart.jjadsdk.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用安装广播（由 ReceiverManager 运行时注册），把安装的包名转给已登记的监听
 */
public class SmartAppPackageReceiver extends BroadcastReceiver {

    private static final String TAG = "SmartAppPackageReceiver";

    /**
     * A plain ArrayList with no locking. onReceive loops over a copy, so a listener that removes
     * itself inside its callback does not break the loop.
     */
    private static final List<PackageInstallListener> listeners = new ArrayList<>();

    /**
     * The views add themselves on every render, so a listener already in the list is not added again.
     */
    public static void addListener(PackageInstallListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(PackageInstallListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || intent.getData() == null) {
            return;
        }
        // For a package: URI, the scheme-specific part is the bare package name.
        String packageName = intent.getData().getSchemeSpecificPart();
        AppLogger.logDebug(TAG, "onReceive " + packageName);
        for (PackageInstallListener listener : new ArrayList<>(listeners)) {
            listener.onPackageInstalled(packageName);
        }
    }
}
