/*
 * Lazily created singleton of UnbundledAdManager for the BMOB partner; peekInstance returns it
 * without creating it, so that call may return null.
 */
package com.smart.system.advertisement.bmob;

import com.smart.system.advertisement.loader.UnbundledAdManager;

/**
 * BMOB partner: its SDK is not bundled, so every load reports failure.
 */
public class BmobAdManager extends UnbundledAdManager {
    private static volatile BmobAdManager instance = null;

    private BmobAdManager() {
    }

    public static BmobAdManager getInstance() {
        // Double-checked locking on the volatile field builds at most one instance.
        if (instance == null) {
            synchronized (BmobAdManager.class) {
                if (instance == null) {
                    instance = new BmobAdManager();
                }
            }
        }
        return instance;
    }

    public static BmobAdManager peekInstance() {
        return instance;
    }
}
