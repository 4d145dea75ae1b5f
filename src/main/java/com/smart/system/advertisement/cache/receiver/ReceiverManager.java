/*
 * Keeps at most one package-install receiver registered for the whole process. getInstance hands
 * out one shared manager. register adds a SmartAppPackageReceiver for ACTION_PACKAGE_ADDED, and
 * unregister removes it and forgets it, so register and unregister are meant to alternate.
 */
package com.smart.system.advertisement.cache.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.smart.jjadsdk.activity.SmartAppPackageReceiver;

/**
 * 运行时注册应用安装广播，广告 view 通过 SmartAppPackageReceiver 监听安装完成
 */
public class ReceiverManager {
    /**
     * volatile so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile ReceiverManager sInstance;
    private SmartAppPackageReceiver mPackageReceiver;

    private ReceiverManager() {
    }

    public static ReceiverManager getInstance() {
        if (sInstance == null) {
            synchronized (ReceiverManager.class) {
                if (sInstance == null) {
                    sInstance = new ReceiverManager();
                }
            }
        }
        return sInstance;
    }

    public void register(Context context) {
        // A held receiver means register already ran, so a second call adds no duplicate
        // registration.
        if (mPackageReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: URI, and a filter without this data scheme would not
        // match them.
        filter.addDataScheme("package");
        mPackageReceiver = new SmartAppPackageReceiver();
        context.registerReceiver(mPackageReceiver, filter);
    }

    public void unregister(Context context) {
        if (mPackageReceiver != null) {
            context.unregisterReceiver(mPackageReceiver);
            // Clearing the field lets a later register add a fresh receiver.
            mPackageReceiver = null;
        }
    }
}
