/*
 * Lazily creates one shared VivoAdManager with double-checked locking and inherits all ad
 * behaviour from UnbundledAdManager; peekInstance reads the singleton without creating it.
 */
package com.smart.system.advertisement.vivo;

import com.smart.system.advertisement.loader.UnbundledAdManager;

/**
 * VIVO partner: its SDK is not bundled, so every load reports failure.
 */
public class VivoAdManager extends UnbundledAdManager {
    /**
     * Volatile, so a thread that sees a non-null value on the unlocked first check also sees a
     * fully constructed manager.
     */
    private static volatile VivoAdManager instance = null;

    private VivoAdManager() {
    }

    public static VivoAdManager getInstance() {
        if (instance == null) {
            synchronized (VivoAdManager.class) {
                if (instance == null) {
                    instance = new VivoAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run at least once.
     */
    public static VivoAdManager peekInstance() {
        return instance;
    }
}
