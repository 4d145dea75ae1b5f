/*
 * Turns an AdSlot into a single AdData for the caller. Both methods start location tracking, stamp
 * the slot with the app id from AdSdk's config, and ask AdConfigLoader for ad items. The callback
 * then reports an error or wraps the first item with a fresh view. loadAd builds a banner, and
 * loadExpressAd builds a feed ad sized from the slot.
 */
package com.smart.jjadsdk;

import android.content.Context;

import com.smart.jjadsdk.apiad.view.ExpressFeedAdView;
import com.smart.jjadsdk.apiad.view.ExpressBannerAdView;
import com.smart.jjadsdk.manager.AdConfigLoader;
import com.smart.jjadsdk.manager.LocationHelper;
import com.smart.jjadsdk.debug.AppLogger;
import com.smart.jjadsdk.request.model.AdItem;

import java.util.ArrayList;
import java.util.List;

public class AdLoader {


    public static void loadAd(AdSlot adSlot, final Context context, final AdManager.AdLoadListener adLoadListener) {
        // Started with the application context rather than the caller's context; AdManager.release
        // stops it again.
        LocationHelper.getInstance().start(context.getApplicationContext());
        // Without a config set through AdSdk.setConfig, the slot keeps its existing app id, which
        // is null for a freshly built slot.
        if (AdSdk.getConfig() != null) {
            adSlot.setAppId(AdSdk.getConfig().getContent());
        }
        AdConfigLoader.getInstance().loadAdConfig(adSlot, context, new AdConfigLoader.AdConfigCallback() {
            @Override
            public void onSuccess(List<AdItem> adItemList) {
                // With a null listener the request still runs and its result is dropped.
                if (adLoadListener != null) {
                    // Only the first item is used: a list of three items still yields one AdData,
                    // and an empty list becomes error 10002.
                    if (adItemList.size() <= 0) {
                        adLoadListener.onError(10002, "no ad data");
                    } else {
                        AdItem item = adItemList.get(0);
                        // A nonzero code on the first item turns a successful fetch into onError
                        // with that item's code and message.
                        if (item.getErrorCode() != 0) {
                            adLoadListener.onError(item.getErrorCode(), item.getErrorMsg());
                        } else {
                            // Banner data always gets a fresh ExpressBannerAdView per load. Nothing
                            // is reused between calls.
                            ExpressBannerAdData smartExpressAdData = new ExpressBannerAdData();
                            //广告View
                            smartExpressAdData.setView(new ExpressBannerAdView(context));
                            smartExpressAdData.setAdItem(adItemList.get(0));
                            List<AdData> adDataList = new ArrayList<>();
                            adDataList.add(smartExpressAdData);
                            // The delivered list always holds exactly one element.
                            adLoadListener.onAdLoaded(adDataList);
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (adLoadListener != null) {
                    // Transport failures from AdConfigLoader pass through unchanged.
                    adLoadListener.onError(errorCode, errorMsg);
                }
            }
        });


    }

    /**
     * Same flow as loadAd, but the empty-list message is "no data" and the view is a feed view
     * sized by the slot.
     */
    public static void loadExpressAd(final AdSlot adSlot, final Context context, final AdManager.AdLoadListener adLoadListener) {
        LocationHelper.getInstance().start(context.getApplicationContext());
        if (AdSdk.getConfig() != null) {
            adSlot.setAppId(AdSdk.getConfig().getContent());
        }
        AdConfigLoader.getInstance().loadAdConfig(adSlot, context, new AdConfigLoader.AdConfigCallback() {
            @Override
            public void onSuccess(List<AdItem> adItemList) {
                if (adLoadListener != null) {
                    if (adItemList.size() <= 0) {
                        adLoadListener.onError(10002, "no data");
                    } else {
                        AdItem item = adItemList.get(0);
                        if (item.getErrorCode() != 0) {
                            adLoadListener.onError(item.getErrorCode(), item.getErrorMsg());
                        } else {
                            ExpressFeedAdData smartExpressAdData = new ExpressFeedAdData();
                            AppLogger.logDebug("onJJExpressFeedAdDataLoaded", "loadExpressListAd -> adPosition= " + adSlot.getWidth() + ", height= " + adSlot.getHeight());
                            // Width and height are 0 unless set on the slot's builder.
                            smartExpressAdData.setExpressView(new ExpressFeedAdView(context, adSlot.getWidth(), adSlot.getHeight()));
                            smartExpressAdData.setAdItem(adItemList.get(0));
                            List<AdData> adDataList = new ArrayList<>();
                            adDataList.add(smartExpressAdData);
                            adLoadListener.onAdLoaded(adDataList);
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (adLoadListener != null) {
                    adLoadListener.onError(errorCode, errorMsg);
                }
            }
        });
    }
}
