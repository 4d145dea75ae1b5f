/*
 * Singleton facade for ad loading that forwards each request to AdLoader unchanged and stops
 * location tracking on release. Each load starts that tracking again, so release can be called
 * between loads.
 */
package com.smart.jjadsdk;

import android.content.Context;

import com.smart.jjadsdk.manager.LocationHelper;

import java.util.List;

/**
 * 用例：
 * AdManager adManager = AdManager.getInstance();
 * AdSlot.AdSlotBuilder builder = new AdSlot.AdSlotBuilder();
 * AdSlot slot = builder.setSlotSid("<SLOT_ID>").build();
 * AdManager.getInstance().loadAd(slot, MainActivity.this, null);
 * <p>
 * AdManager.getInstance().loadExpressAd(slot, MainActivity.this, null);
 */

public class AdManager {

    private AdManager() {

    }

    public interface AdLoadListener {
        /**
         * 广告获取成功
         */
        void onAdLoaded(List<AdData> jjAdDataList);

        /**
         * 广告获取失败的回调
         */
        void onError(int code, String msg);
    }

    /**
     * Created in the static initializer when the class loads, so getInstance needs no locking and
     * never returns null.
     */
    private volatile static AdManager instance;

    static {
        instance = new AdManager();
    }


    public static AdManager getInstance() {
        return instance;
    }

    /**
     * 加载广告
     */
    public void loadAd(AdSlot adSlot, Context context, AdLoadListener adLoadListener) {
        AdLoader.loadAd(adSlot, context, adLoadListener);
    }

    /**
     * 加载模版广告
     */
    public void loadExpressAd(AdSlot adSlot, Context context, AdLoadListener adLoadListener) {
        AdLoader.loadExpressAd(adSlot, context, adLoadListener);
    }

    /**
     * Only stops LocationHelper; AdData objects already loaded and their views are left as they
     * are.
     */
    public void release() {
        LocationHelper.getInstance().stop();
    }


}
