/*
 * Once registered on the Application, listens to every activity's lifecycle and pushes resume,
 * pause and destroy into the shared AppLifecycleTracker; the other callbacks do nothing. The
 * tracker therefore holds the state of whichever activity changed last. Switching between
 * activities produces a pause followed by a resume.
 */
package com.smart.system.advertisement.cache.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.smart.system.advertisement.group.AppLifecycleTracker;

/**
 * 通过 Application 的 Activity 回调让 AppLifecycleTracker 跟随页面状态
 */
public class AdLifecycleHelper implements Application.ActivityLifecycleCallbacks {
    private static volatile AdLifecycleHelper sInstance;
    /**
     * Prevents a second registration, which would deliver every event twice.
     */
    private boolean mRegistered;

    private AdLifecycleHelper() {
    }

    /**
     * The context argument is not used here; register needs one later.
     */
    public static AdLifecycleHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AdLifecycleHelper.class) {
                if (sInstance == null) {
                    sInstance = new AdLifecycleHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Uses the application context so any context can be passed; that context must be an
     * Application instance or the cast fails.
     */
    public void register(Context context) {
        if (mRegistered) {
            return;
        }
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
        mRegistered = true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AppLifecycleTracker.getInstance().setState(AppLifecycleTracker.LifecycleState.RESUME);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AppLifecycleTracker.getInstance().setState(AppLifecycleTracker.LifecycleState.PAUSE);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        AppLifecycleTracker.getInstance().setState(AppLifecycleTracker.LifecycleState.DESTROY);
    }
}
