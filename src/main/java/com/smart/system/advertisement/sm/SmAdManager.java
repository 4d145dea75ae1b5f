/*
 * Single shared manager for a partner that adds only lazy creation and a peek to
 * UnbundledAdManager, so all its loads fail at once.
 */
package com.smart.system.advertisement.sm;

import com.smart.system.advertisement.loader.UnbundledAdManager;

/**
 * SM partner: its SDK is not bundled, so every load reports failure.
 */
public class SmAdManager extends UnbundledAdManager {
    /**
     * volatile because getInstance checks it without holding the lock first.
     */
    private static volatile SmAdManager instance = null;

    private SmAdManager() {
    }

    public static SmAdManager getInstance() {
        if (instance == null) {
            synchronized (SmAdManager.class) {
                if (instance == null) {
                    instance = new SmAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has created the instance.
     */
    public static SmAdManager peekInstance() {
        return instance;
    }
}
