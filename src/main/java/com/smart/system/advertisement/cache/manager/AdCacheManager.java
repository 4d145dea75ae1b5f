/*
 * Counts in memory how many ads each config has handed out, keyed by position id and ad id, so the
 * counts start over with the process. The context passed to getInstance is not used.
 */
package com.smart.system.advertisement.cache.manager;

import android.content.Context;

import com.smart.system.advertisement.ad.AdConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录每条配置已下发的广告数，用于分组任务的数量限制
 */
public class AdCacheManager {
    private static volatile AdCacheManager sInstance;
    private final Map<String, Integer> mAdCounts = new HashMap<>();

    private AdCacheManager() {
    }

    public static AdCacheManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AdCacheManager.class) {
                if (sInstance == null) {
                    sInstance = new AdCacheManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Synchronized, so the read and the increment in one call hold the same lock as getAdCount; a
     * null config is ignored.
     */
    public synchronized void putAd(AdConfig adConfig) {
        if (adConfig == null) {
            return;
        }
        mAdCounts.put(key(adConfig), getAdCount(adConfig) + 1);
    }

    public synchronized int getAdCount(AdConfig adConfig) {
        Integer count = mAdCounts.get(key(adConfig));
        return count == null ? 0 : count;
    }

    /**
     * For example, position p1 with ad id a2 gives the key p1_a2.
     */
    private static String key(AdConfig adConfig) {
        return adConfig.positionId + "_" + adConfig.adId;
    }
}
