/*
 * Turns screen broadcasts into the shared AppLifecycleTracker state. Screen off sets PAUSE, screen
 * on sets RESUME, and any other action leaves the state untouched.
 */
package com.smart.system.advertisement.cache.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.smart.system.advertisement.group.AppLifecycleTracker;

/**
 * 灭屏视为 PAUSE，亮屏视为 RESUME
 */
public class DeviceStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant means a null action matches neither branch instead of
        // throwing.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            AppLifecycleTracker.getInstance().setState(AppLifecycleTracker.LifecycleState.PAUSE);
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            AppLifecycleTracker.getInstance().setState(AppLifecycleTracker.LifecycleState.RESUME);
        }
    }
}
