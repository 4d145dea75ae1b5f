/*
 * Keeps one process-wide AdConfig that AdLoader reads on every load; setting it also initializes
 * SmartDownload on each call.
 */
package com.smart.jjadsdk;

import com.smart.system.download.SmartDownload;

/**
 * 广告SDK入口
 */

public class AdSdk {

    private static AdConfig config;

    public static void setConfig(AdConfig config) {
        AdSdk.config = config;
        SmartDownload.getInstance().init();
    }

    public static AdConfig getConfig() {
        return config;
    }

    public static AdManager getAdManager() {
        return AdManager.getInstance();
    }

}
