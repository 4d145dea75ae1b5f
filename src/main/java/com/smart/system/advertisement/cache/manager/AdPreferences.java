/*
 * Persists the raw ad config json in its own SharedPreferences file and replays it into
 * AdConfigCache on load. Nothing is checked on save. A stored json that fails to parse is only
 * logged, and the cache keeps what it had.
 */
package com.smart.system.advertisement.cache.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.smart.system.advertisement.ad.AdConfigCache;
import com.smart.system.advertisement.log.AdLog;

/**
 * 保存服务端下发的广告配置 json
 */
public class AdPreferences {
    private static final String TAG = "AdPreferences";
    private static final String PREFS_NAME = "smart_ad_config";
    private static final String KEY_CONFIG_JSON = "config_json";
    private static volatile AdPreferences sInstance;
    private final SharedPreferences mPrefs;

    private AdPreferences(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static AdPreferences getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AdPreferences.class) {
                if (sInstance == null) {
                    sInstance = new AdPreferences(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public String getConfigJson() {
        // Empty string when nothing has been saved.
        return mPrefs.getString(KEY_CONFIG_JSON, "");
    }

    public void setConfigJson(String json) {
        mPrefs.edit().putString(KEY_CONFIG_JSON, json).apply();
    }

    /**
     * 把已保存的配置载入 AdConfigCache
     */
    public void load() {
        String json = getConfigJson();
        // With nothing stored there is nothing to load, and the cache keeps whatever it holds.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            AdConfigCache.load(json);
        } catch (Exception e) {
            AdLog.error(TAG, "load stored config error: " + e);
        }
    }
}
