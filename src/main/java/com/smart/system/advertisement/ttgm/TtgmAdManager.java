/*
 * Lazily creates one shared TtgmAdManager with double-checked locking and inherits all ad
 * behaviour from UnbundledAdManager; peekInstance reads the singleton without creating it.
 */
package com.smart.system.advertisement.ttgm;

import com.smart.system.advertisement.loader.UnbundledAdManager;

/**
 * TTGM partner: its SDK is not bundled, so every load reports failure.
 */
public class TtgmAdManager extends UnbundledAdManager {
    /**
     * Volatile, so a thread that sees a non-null value on the unlocked first check also sees a
     * fully constructed manager.
     */
    private static volatile TtgmAdManager instance = null;

    private TtgmAdManager() {
    }

    public static TtgmAdManager getInstance() {
        if (instance == null) {
            synchronized (TtgmAdManager.class) {
                if (instance == null) {
                    instance = new TtgmAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run at least once.
     */
    public static TtgmAdManager peekInstance() {
        return instance;
    }
}
