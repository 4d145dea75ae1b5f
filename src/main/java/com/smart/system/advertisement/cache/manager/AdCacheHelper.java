/*
 * Keeps per-id request counts, last request times and show counts in a private SharedPreferences
 * file. Keys are a prefix plus the id and sub id joined with underscores. Writes use apply, so
 * they reach disk later but reads from these preferences see them at once. clear wipes every key,
 * including the last-clear time.
 */
package com.smart.system.advertisement.cache.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 当天的广告请求、展示计数（SharedPreferences），每天由 JJAdManager 清理一次
 */
public class AdCacheHelper {
    private static final String PREFS_NAME = "smart_ad_cache";
    private static final String KEY_LAST_CLEAR_TIME = "last_clear_time";
    private static volatile AdCacheHelper sInstance;
    private final SharedPreferences mPrefs;

    private AdCacheHelper(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static AdCacheHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AdCacheHelper.class) {
                if (sInstance == null) {
                    sInstance = new AdCacheHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * 记录一次请求：次数加一并记下请求时间
     */
    public void recordRequest(String id, String subId) {
        // For example, id pos1 with sub id 2 gives the keys req_pos1_2 and time_pos1_2.
        String key = id + "_" + subId;
        mPrefs.edit().putInt("req_" + key, getRequestCount(id, subId) + 1)
                .putLong("time_" + key, System.currentTimeMillis()).apply();
    }

    /**
     * Uses the ad type's decimal text as the sub id, so type 10 shares keys with sub id "10".
     */
    public void recordRequest(String id, int adType) {
        recordRequest(id, String.valueOf(adType));
    }

    public int getRequestCount(String id, String subId) {
        return mPrefs.getInt("req_" + id + "_" + subId, 0);
    }

    public int getRequestCount(String id, int adType) {
        return getRequestCount(id, String.valueOf(adType));
    }

    public long getLastRequestTime(String id, String subId) {
        // 0 when the pair was never requested.
        return mPrefs.getLong("time_" + id + "_" + subId, 0);
    }

    public void recordShow(String id, String subId) {
        String key = "show_" + id + "_" + subId;
        mPrefs.edit().putInt(key, mPrefs.getInt(key, 0) + 1).apply();
    }

    public long getLastClearTime() {
        return mPrefs.getLong(KEY_LAST_CLEAR_TIME, 0);
    }

    public void setLastClearTime(long time) {
        mPrefs.edit().putLong(KEY_LAST_CLEAR_TIME, time).apply();
    }

    /**
     * 清除所有计数
     */
    public void clear() {
        mPrefs.edit().clear().apply();
    }
}
