/*
 * Single shared manager for a partner whose behaviour all comes from UnbundledAdManager, so every
 * load it gets fails at once.
 */
package com.smart.system.advertisement.jd;

import com.smart.system.advertisement.loader.UnbundledAdManager;

/**
 * JD partner: its SDK is not bundled, so every load reports failure.
 */
public class JdAdManager extends UnbundledAdManager {
    /**
     * volatile for the double-checked lock in getInstance.
     */
    private static volatile JdAdManager instance = null;

    private JdAdManager() {
    }

    public static JdAdManager getInstance() {
        if (instance == null) {
            synchronized (JdAdManager.class) {
                if (instance == null) {
                    instance = new JdAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Never creates the instance, so it returns null until getInstance has run once.
     */
    public static JdAdManager peekInstance() {
        return instance;
    }
}
