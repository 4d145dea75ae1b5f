/*
 * Hands out cached ads per position id and drops expired ones. A static map links each position id
 * to a list of cached entries. Both public methods read the entry's age as the current time minus
 * its load time and compare it with the request's expireTime. Expired entries are removed from the
 * list and then released. A taken ad is removed from the pool, so each cached ad is returned at
 * most once.
 */
package com.smart.system.advertisement;

import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.log.AdLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdCachePool {
    private static final String TAG = "";

    /**
     * Keyed by position id; a position with no list yet reads as null and both methods treat that
     * as an empty pool.
     */
    private static HashMap<String, List<CachedAd>> cache = new HashMap<>();

    // Takes one still-valid ad for the position out of the pool and releases expired ones.
    public static CachedAd getCacheAd(AdConfig adRequest) {

        List<CachedAd> releaseds = new ArrayList<>();

        List<CachedAd> list = cache.get(adRequest.positionId);
        AdLog.b(TAG,"getCacheAd..正在从缓存池里获取一个广告"+list+""+adRequest.positionId);
        if (list == null) {
            return null;
        }
        CachedAd cachedAd = null;
        // Scans from the end of the list, so the most recently appended valid entry wins; the
        // entry's own key must also equal the requested position id.
        for (int i = list.size() - 1; i >= 0; i--) {
            CachedAd ad = list.get(i);
            AdLog.b(TAG,"getCacheAd..从缓存池里获取一个缓存广告"+ad.key);
            if (adRequest.positionId.equals(ad.key)
                    && System.currentTimeMillis() - ad.loadTime < adRequest.expireTime) {
                AdLog.b(TAG, "getCacheAd..获取到一个缓存广告");
                cachedAd = ad;
                break;
            }
        }
        // Expired entries are only collected here, because removing from the list inside this
        // for-each would throw ConcurrentModificationException.
        for (CachedAd owneAd : list) {
            if (System.currentTimeMillis() - owneAd.loadTime >= adRequest.expireTime) {
                AdLog.b(TAG, "getCacheAd..获取缓存池里广告时移除超时广告"+System.currentTimeMillis()+"owneAd.mloadTime"+owneAd.loadTime);
                releaseds.add(owneAd);
            }
        }
        for (CachedAd released : releaseds) {
            list.remove(released);
            released.release();
        }

        // The chosen ad passed the age check, so it cannot also be in the released set; it is
        // taken out but not released, because the caller now owns it.
        if (cachedAd != null) {
            list.remove(cachedAd);
        }
        return cachedAd;
    }

    /**
     * Prunes expired entries the same way as getCacheAd before counting. For example, with
     * expireTime 30000 an ad loaded 40000 ms ago is released and not counted.
     */
    public static int getCachedAdCount(AdConfig adRequest) {
        List<CachedAd> releaseds = new ArrayList<>();
        List<CachedAd> list = cache.get(adRequest.positionId);
        if (list == null) {
            AdLog.b(TAG, adRequest.positionId + "的缓存池中没有广告");
            return 0;
        }
        for (CachedAd owneAd : list) {
            if (System.currentTimeMillis() - owneAd.loadTime >= adRequest.expireTime) {
                AdLog.b(TAG, "getCachedAdCount..获取缓存池里广告时移除超时广告"+System.currentTimeMillis()+"owneAd.mloadTime"+owneAd.loadTime);
                releaseds.add(owneAd);
            }
        }
        for (CachedAd released : releaseds) {
            list.remove(released);
            released.release();
        }
        AdLog.b(TAG, adRequest.positionId + "的缓存池中有效广告数量" + list.size());
        return list.size();
    }

    /**
     * loadTime is in epoch milliseconds; key is compared with the position id when an ad is taken.
     */
    public static class CachedAd<T> {
        private long loadTime;
        private String key;
        private T value;

        public T getValue() {
            return value;
        }

        public void release() {
        }
    }


}
