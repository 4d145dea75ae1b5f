/*
 * Keeps one process-wide set of ad-API settings in a private preferences file through the
 * PrefsStore helpers: the last ad-package request time, a location time, a package-name string,
 * and longitude and latitude as strings. Callers get the shared object from getInstance and then
 * read or write single keys. Each write is applied asynchronously by the base class.
 */
package com.smart.jjadsdk.prefs;

import android.content.Context;

public class AdApiConfig extends PrefsStore {
    private static volatile AdApiConfig instance;

    protected AdApiConfig(Context context) {
        super(context, "smart_jj_adapi_config_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The second null check under the lock stops two threads from both creating an instance;
     * volatile makes the fully built object visible to them. Only the first caller's application
     * context is kept.
     */
    public static AdApiConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (AdApiConfig.class) {
                if (instance == null) {
                    instance = new AdApiConfig(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public long getRequestAdPackageTime() {
        // Returns 0 when no request time has been stored yet.
        return getLong("reques_ad_package_last_time", 0L);
    }

    /**
     * 更新最后一次请求广告包的时间
     */
    public void updateRequestAdPackageTime() {
        putLong("reques_ad_package_last_time", System.currentTimeMillis());
    }

    public long getLocationTime() {
        return getLong("smart_jj_location_time", 0L);
    }

    public String getPackageNameData() {
        return getString("adapi_packagename_data", "");
    }

    public void setPackageNameData(String packageNameData) {
        // Locks on the singleton so that concurrent writers of this key go through one at a time.
        synchronized (instance) {
            putString("adapi_packagename_data", packageNameData);
        }
    }

    public String getLongitude() {
        // Both coordinates come back as the string "-999" when none has been stored.
        return getString("smart_jj_lot", "-999");
    }

    public void setLongitude(String longitude) {
        putString("smart_jj_lot", longitude);
    }

    public String getLatitude() {
        return getString("smart_jj_lat", "-999");
    }

    public void setLatitude(String latitude) {
        putString("smart_jj_lat", latitude);
    }
}
