/*
 * Loads one interstitial ad through the heytap mobad InterstitialAd API for an Activity and shows
 * it as soon as it is ready. loadInterstitialAd rejects a destroyed Activity, marks the request
 * start, tracks it with source code 3 and creates a new InterstitialAd. The listener of that ad
 * reports readiness to onAdLoaded and then calls showAd. Show, click, close and failure callbacks
 * update AdStatistics and the caller's listener, and each show is also recorded in AdCacheHelper.
 * destroy() releases only the InterstitialAd held in the field at that moment.
 */
package com.smart.system.advertisement.platform;

import android.app.Activity;
import android.content.Context;

import com.heytap.msp.mobad.api.ad.InterstitialAd;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.BaseAd;
import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;
import com.smart.system.advertisement.cache.manager.AdCacheHelper;

public class ExpressInterstitialAd extends BaseAd {

    private static final String logTag = "d";

    /**
     * Replaced on every load. The showAd call in onAdReady and destroy() both use whatever this
     * holds when they run.
     */
    private InterstitialAd interstitialAd;
    private boolean autoShow = true;

    public ExpressInterstitialAd(Context context) {
        AdLog.debug(logTag, "TTExpressInterAd");
    }

    public void loadInterstitialAd(final Activity activity, final String positionId, final AdConfig adConfig, final JJAdManager.InterstitialAdListener listener, AdPosition position) {
        AdLog.debug(logTag, "loadExpressInterAd ->");
        // A destroyed Activity is reported as a failed request with code 0, the listener's
        // onAdFailed is called, and no SDK object is created.
        if (JJAdManager.isDestroy(activity)) {
            // 渠道广告统计: 广告请求失败
            AdStatistics.trackRequestResult(activity, adConfig, positionId, false, 0, "isDestory", getRequestDuration());
            if (listener != null) {
                listener.onAdFailed(adConfig, "0", "isDestory");
            }
            return;
        }
        // 标志广告请求开始
        markRequestStart();
        // 渠道广告统计: 请求广告
        AdStatistics.trackRequest(activity, adConfig, positionId, 3);
        interstitialAd = new InterstitialAd(activity, adConfig.placementId);
        interstitialAd.setAdListener(new IInterstitialAdListener() {
               @Override
               public void onAdReady() {
                   AdStatistics.trackRequestResult(activity, adConfig, positionId, true, 0, "success", getRequestDuration());
                   AdLog.debug(logTag, "onAdReady -->");
                   // A plain AdBaseView carries the config and position id into onAdLoaded. It is
                   // flagged as not from cache.
                   AdBaseView adView = new AdBaseView(activity);
                   adView.setAdConfigData(adConfig);
                   adView.setFromId(positionId);
                   adView.setUseCache(false);

                   // The caller's InterstitialAdListener is stored through setBannerListener on
                   // this request.
                   AdRequest adRequest = new AdRequest.Builder().setAdRequest(adConfig).setPositionId(positionId)
                           .setPosition(position).setBannerListener(listener).build();
                   // Reported before showAd is called, so the load result always comes ahead of
                   // the show.
                   onAdLoaded(activity, adRequest, false, adView, null, false, false);
                   if (interstitialAd != null) {
                       // The ad is shown as soon as it is ready; nothing holds it back for a later
                       // call.
                       interstitialAd.showAd();
                   }
               }

               @Override
               public void onAdClose() {
                   AdLog.debug(logTag, "onAdClose -->");
                   if (listener != null) {
                       listener.onAdCloseAction();
                   }
               }

               @Override
               public void onAdClick() {
                   AdLog.debug(logTag, "onAdClicked -->");
                   AdStatistics.trackClick(activity, adConfig, positionId);
               }

               @Override
               public void onAdShow() {
                   AdLog.debug(logTag, "onAdShow -->");
                   AdStatistics.trackShow(activity, adConfig, positionId); // 更新计数
                   if (listener != null) {
                       listener.onAdShow();
                   }
                   // Each show is also recorded by ad id and placement id, using the application
                   // context.
                   AdCacheHelper.getInstance(activity.getApplicationContext()).recordShow(adConfig.adId,
                           adConfig.placementId);
               }

               @Override
               public void onAdFailed(int errorCode, String errorMsg) {
                   AdLog.debug(logTag, "onAdFailed -->" + errorCode + errorMsg);
                   // 标志广告请求结束（失败）
                   AdStatistics.trackRequestResult(activity, adConfig, positionId, false,
                           String.valueOf(errorCode), errorMsg, getRequestDuration());

                   if (listener != null) {
                       listener.onAdFailed(adConfig, String.valueOf(errorCode), errorMsg);
                   }
               }

               @Override
               public void onAdFailed(String s) {

               }
           }
        );
        interstitialAd.loadAd();
    }

    @Override
    public void destroy() {
        AdLog.debug(logTag, "onDestroy ->");
        if (interstitialAd != null) {
            interstitialAd.destroyAd();
        }
    }

    @Override
    public void onPageResume() {
        AdLog.debug(logTag, "onResume ->");
    }

    @Override
    public void onPagePause() {
        AdLog.debug(logTag, "onPause ->");
    }
}
