/*
 * Initializes the partner SDKs named in the cached ad config, at most once per partner until reset
 * clears the record. init walks every position's configs, asks AdManagerFactory for a manager for
 * each config and calls its initSdk. Both init and reset synchronize on the instance, so they
 * cannot interleave.
 */
package com.smart.system.advertisement.ad;

import android.content.Context;

import com.smart.system.advertisement.loader.AdManagerFactory;
import com.smart.system.advertisement.loader.BaseAdManager;
import com.smart.system.advertisement.log.AdLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 初始化已配置的合作方SDK：每次 reset 之后，每个合作方只初始化一次
 */
public class AdInitializer {
    private static final String TAG = "AdInitializer";
    private static volatile AdInitializer sInstance;
    /**
     * Names of the partners already initialized; guarded by the instance lock.
     */
    private final Set<String> mInitedPartners = new HashSet<>();

    private AdInitializer() {
    }

    public static AdInitializer getInstance() {
        if (sInstance == null) {
            synchronized (AdInitializer.class) {
                if (sInstance == null) {
                    sInstance = new AdInitializer();
                }
            }
        }
        return sInstance;
    }

    public synchronized void reset() {
        mInitedPartners.clear();
    }

    /**
     * 配置随时可能更新，所以每次调用都检查是否有尚未初始化的合作方
     */
    public synchronized void init(Context context) {
        for (List<AdConfig> configs : AdConfigCache.getConfigMap().values()) {
            for (AdConfig config : configs) {
                if (mInitedPartners.contains(config.partner)) {
                    continue;
                }
                BaseAdManager manager = AdManagerFactory.getInstance().getManager(context, config);
                // A null manager leaves the partner unrecorded, so a later init call tries it
                // again.
                if (manager != null) {
                    AdLog.d(TAG, "initSdk partner= " + config.partner);
                    manager.initSdk(context, config);
                    // The partner is recorded only after initSdk returns; if initSdk throws, it
                    // stays unmarked.
                    mInitedPartners.add(config.partner);
                }
            }
        }
    }
}
