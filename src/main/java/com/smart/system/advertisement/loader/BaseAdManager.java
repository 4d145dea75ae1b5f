/*
 * Defines the contract every partner ad manager implements: abstract SDK setup, loaders for
 * splash, interstitial, feed, reward and banner ads, and page lifecycle hooks keyed by a position
 * id. The only shared state is appId, which init fills lazily from AppIdUtil. The report helpers
 * turn a failure into one call on the matching listener and do nothing when that listener is null.
 * The is...Ad checks classify a config by its numeric adType: 1 splash, 2 interstitial, 3, 4, 5
 * and 9 feed, 6 and 7 banner, 10 reward.
 */
package com.smart.system.advertisement.loader;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.cache.util.AppIdUtil;

public abstract class BaseAdManager {

    /**
     * Null or empty until init runs; after that it keeps the first non-empty value init obtained.
     */
    protected String appId;

    public abstract void onPageDestroy(String positionId);

    /**
     * 初始化sdk
     */
    public abstract void initSdk(Context context, AdConfig config);

    /**
     * 请求Splash广告
     */
    public abstract void loadSplash(Activity context, String adRequest, ViewGroup container, AdConfig config,
            JJAdManager.LoadSplashListener adLoadListener, boolean customSkip, AdPosition adPosition);

    public abstract void onPageResume(String positionId);

    /**
     * 请求插屏广告
     */
    public abstract void loadInterstitialAd(Context context, String adRequest, AdConfig config,
            JJAdManager.InterstitialAdListener adLoadListener, AdPosition adPosition);

    /**
     * 请求信息流广告
     */
    public abstract void loadFeedAd(Context context, String adRequest, AdConfig config, int count, boolean isNightMode,
            JJAdManager.FeedAdListener adLoadListener, AdPosition adPosition);

    /**
     * 请求视频广告
     */
    public abstract void loadRewardAd(Context context, String adRequest, AdConfig config,
            JJAdManager.AdStateListener adLoadListener, boolean customSkip);

    /**
     * No-op by default; a subclass overrides it only if it handles focus changes.
     */
    public void onWindowFocusChanged(boolean hasFocus, String positionId) {
    }

    /**
     * 请求Banner广告
     */
    public abstract void loadBannerAd(Context context, String adRequest, AdConfig config,
            JJAdManager.InterstitialAdListener adLoadListener, AdPosition adPosition);

    /**
     * Overridable hook that does nothing here; a subclass can use it to do work before a load.
     */
    public void prepare(Activity context, AdConfig config) {

    }

    public abstract void onPagePause(String positionId);

    /**
     * Fetches appId only while it is null or empty, so later calls keep the first value; it
     * returns this so a caller can chain a load call.
     */
    public BaseAdManager init(Context context) {
        if (TextUtils.isEmpty(appId)) {
            appId = AppIdUtil.getAppId(context);
        }
        return this;
    }

    /**
     * 上报Splash广告出错
     */
    public void reportSplashError(Context context, JJAdManager.LoadSplashListener adLoadListener, String code) {
        // With a null listener the error is dropped without logging; the code goes in the first
        // argument and a fixed message in the second.
        if (adLoadListener != null) {
            adLoadListener.onError(code, "showSplashAd error");
            AdLog.debug("BaseAdManager", "showSplashAd error, code:" + code);
        }
    }

    /**
     * 上报插屏广告出错
     */
    public void reportInterstitialError(Context context, AdRequest request, int code) {
        // Reports failure through the request's banner listener with result false, the request's
        // getAdRequest value, "0" and the fixed text "illegal data".
        if (request.getBannerListener() != null) {
            request.getBannerListener()
                    .onAdLoadResult(false, request.getAdRequest(), Integer.toString(0), "illegal data");
        }
    }

    public void reportInterstitialFail(JJAdManager.InterstitialAdListener adLoadListener, String code,
            AdConfig config) {
        if (adLoadListener != null) {
            // The listener receives the config, a fixed "0", and the caller's code in the last
            // argument.
            adLoadListener.onAdFailed(config, Integer.toString(0), code);
            AdLog.debug("BaseAdManager", "getInterstitialAd error, code:" + code);
        }
    }

    /**
     * 上报信息流广告出错
     */
    public void reportFeedError(Context context, AdRequest request, int code) {
        // Same shape as the banner report, but delivered through the request's feed listener.
        if (request.getFeedListener() != null) {
            request.getFeedListener()
                    .onAdLoadResult(false, request.getAdRequest(), Integer.toString(0), "illegal data");
        }
    }

    public void reportFeedFail(JJAdManager.FeedAdListener adLoadListener, String code, AdConfig config) {
        if (adLoadListener != null) {
            // Failure is signalled as a load result with a null first argument, so a feed listener
            // must treat null with a code as an error rather than an empty success.
            adLoadListener.onAdsLoaded(null, config, Integer.toString(0), code);
            AdLog.debug("BaseAdManager", "getFeedAdView error, code:" + code);
        }
    }

    /**
     * 上报banner广告出错
     */
    public void reportBannerError(Context context, AdRequest request, int code) {
        if (request.getBannerListener() != null) {
            request.getBannerListener()
                    .onAdLoadResult(false, request.getAdRequest(), Integer.toString(0), "illegal data");
        }
    }

    public void reportBannerFail(JJAdManager.InterstitialAdListener adLoadListener, String code, AdConfig config) {
        if (adLoadListener != null) {
            // Same call and argument order as reportInterstitialFail; only the log text differs.
            adLoadListener.onAdFailed(config, Integer.toString(0), code);
            AdLog.debug("BaseAdManager", "getBannerAdView error, code:" + code);
        }
    }

    /**
     * 上报视频广告出错
     */
    public void reportRewardFail(JJAdManager.AdStateListener adLoadListener, String code, AdConfig config) {
        if (adLoadListener != null) {
            // The reward listener takes the 0 first and the config last, the reverse of the
            // interstitial and banner listener order.
            adLoadListener.onAdFailed(0, code, config);
            AdLog.debug("BaseAdManager", "loadRewardFail error, code:" + code);
        }
    }

    /**
     * 判断是否为信息流广告
     */
    public boolean isFeedAd(AdConfig config) {
        // A null config gives false from every type check in this class rather than an error.
        if (config == null) {
            return false;
        }
        int adType = config.adType;
        // For example, adType 9 returns true here, while adType 8 matches none of the type checks
        // in this class.
        if (adType == 3 || adType == 4 || adType == 5
                || adType == 9) {
            AdLog.debug("BaseAdManager", "isFeedAd = true");
            return true;
        }
        AdLog.debug("BaseAdManager", "isFeedAd = false");
        return false;
    }

    /**
     * 判断是否为banner广告
     */
    public boolean isBannerAd(AdConfig config) {
        if (config == null) {
            return false;
        }
        int adType = config.adType;
        // Both 6 and 7 count as banner; the type sets used by these checks do not overlap, so a
        // config matches at most one of them.
        if (adType == 6 || adType == 7) {
            AdLog.debug("BaseAdManager", "isBannerAd = true");
            return true;
        }
        AdLog.debug("BaseAdManager", "isBannerAd = false");
        return false;
    }

    /**
     * 判断是否为开屏广告
     */
    public boolean isSplashAd(AdConfig config) {
        if (config == null) {
            return false;
        }
        int adType = config.adType;
        // Only 1 counts as splash, so a feed or banner config never passes this check.
        if (adType == 1) {
            AdLog.debug("BaseAdManager", "isSplashAd = true");
            return true;
        }
        AdLog.debug("BaseAdManager", "isSplashAd = false");
        return false;
    }

    /**
     * 判断是否为插屏广告
     */
    public boolean isInterstitialAd(AdConfig config) {
        if (config == null) {
            return false;
        }
        int adType = config.adType;
        if (adType == 2) {
            AdLog.debug("BaseAdManager", "isInterstitialAd = true");
            return true;
        }
        AdLog.debug("BaseAdManager", "isInterstitialAd = false");
        return false;
    }

    /**
     * 判断是否为视频广告
     */
    public boolean isRewardAd(AdConfig config) {
        if (config == null) {
            return false;
        }
        int adType = config.adType;
        // Only 10 counts as reward; any other value, including 0, returns false after logging.
        if (adType == 10) {
            AdLog.debug("BaseAdManager", "isRewardAd = true");
            return true;
        }
        AdLog.debug("BaseAdManager", "isRewardAd = false");
        return false;
    }

}
