/*
 * Lazily creates one shared TtAdManager with double-checked locking and inherits all ad behaviour
 * from UnbundledAdManager; peekInstance reads the singleton without creating it.
 */
package com.smart.system.advertisement.toutiao;

import com.smart.system.advertisement.loader.UnbundledAdManager;

/**
 * TT partner: its SDK is not bundled, so every load reports failure.
 */
public class TtAdManager extends UnbundledAdManager {
    /**
     * Volatile, so a thread that sees a non-null value on the unlocked first check also sees a
     * fully constructed manager.
     */
    private static volatile TtAdManager instance = null;

    private TtAdManager() {
    }

    public static TtAdManager getInstance() {
        if (instance == null) {
            synchronized (TtAdManager.class) {
                if (instance == null) {
                    instance = new TtAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run at least once.
     */
    public static TtAdManager peekInstance() {
        return instance;
    }
}
