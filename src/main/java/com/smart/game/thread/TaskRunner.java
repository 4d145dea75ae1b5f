/*
 * Lazily creates one shared instance that holds a Handler on the main Looper. post and postDelayed
 * queue runnables on it, so they always run on the UI thread, whatever thread calls them.
 */
package com.smart.game.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs posted work on the main thread.
 */
public class TaskRunner {

    private static TaskRunner sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private TaskRunner() {
    }

    /**
     * The method is synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized TaskRunner getInstance() {
        if (sInstance == null) {
            sInstance = new TaskRunner();
        }
        return sInstance;
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }
}
