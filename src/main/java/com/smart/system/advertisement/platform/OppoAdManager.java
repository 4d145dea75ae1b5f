/*
 * Routes OPPO requests to loader objects (SplashAdLoader, RewardVideoAdLoader, ExpressFeedAd,
 * ExpressInterstitialAd) and keeps the latest loader per config positionId. Page lifecycle calls
 * look up that loader by position id to pause or resume it, or to destroy and drop it. Splash and
 * feed loads always build a new loader. Reward and interstitial loads reuse a loader of the same
 * type kept under that id. Interstitial requests pass through loadBannerAd, which picks a one-ad
 * template load or a real interstitial according to the config.
 */
package com.smart.system.advertisement.platform;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.BaseAd;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.loader.BaseAdManager;
import com.smart.system.advertisement.log.AdLog;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * OPPO partner: loads through the platform loaders, kept by ad position id. The OPPO SDK has no
 * banner loader, so banners are template ads.
 */
public class OppoAdManager extends BaseAdManager {
    private static final String TAG = "OppoAdManager";
    private static volatile OppoAdManager instance = null;
    /**
     * Keys are held weakly, so an entry can disappear once nothing else references its positionId
     * string; a put under an existing id replaces the earlier loader.
     */
    private Map<String, BaseAd> adsByPositionId = new WeakHashMap<>();

    private OppoAdManager() {
    }

    public static OppoAdManager getInstance() {
        if (instance == null) {
            synchronized (OppoAdManager.class) {
                if (instance == null) {
                    instance = new OppoAdManager();
                }
            }
        }
        return instance;
    }

    public static OppoAdManager peekInstance() {
        return instance;
    }

    @Override
    public void initSdk(Context context, AdConfig config) {
        // Only logs; this method performs no OPPO SDK setup.
        AdLog.b(TAG, "init oppo sdk, appId= " + appId);
    }

    @Override
    public void loadSplash(Activity activity, String adRequest, ViewGroup container, AdConfig config,
                           JJAdManager.LoadSplashListener listener, boolean customSkip, AdPosition position) {
        AdLog.b(TAG, "showSplashAd -> OPPO");
        // A splash keeps its dismiss state, so every splash gets a new loader.
        SplashAdLoader loader = new SplashAdLoader();
        adsByPositionId.put(config.positionId, loader);
        loader.loadSplashAd(activity, adRequest, config, container, listener, customSkip, position);
    }

    @Override
    public void loadRewardAd(Context context, String adRequest, AdConfig config,
                             JJAdManager.AdStateListener listener, boolean customSkip) {
        AdLog.b(TAG, "showRewardAd -> OPPO");
        // Reward video needs an Activity; any other context fails with "need activity" before a
        // loader is stored.
        if (!(context instanceof Activity)) {
            reportRewardFail(listener, "need activity", config);
            return;
        }
        BaseAd ad = adsByPositionId.get(config.positionId);
        // A loader of another type under this id, such as a feed loader, gives way to a new
        // RewardVideoAdLoader; a matching loader is reused.
        RewardVideoAdLoader loader = ad instanceof RewardVideoAdLoader ? (RewardVideoAdLoader) ad : new RewardVideoAdLoader();
        adsByPositionId.put(config.positionId, loader);
        loader.showRewardAd((Activity) context, adRequest, config, listener, customSkip);
    }

    @Override
    public void loadFeedAd(Context context, String adRequest, AdConfig config, int count, boolean isNightMode,
                           JJAdManager.FeedAdListener listener, AdPosition position) {
        AdLog.b(TAG, "getFeedAdView -> OPPO");
        // Every load gets a new loader; the map keeps the latest for the page's lifecycle calls.
        ExpressFeedAd loader = new ExpressFeedAd(context);
        adsByPositionId.put(config.positionId, loader);
        loader.loadExpressListAd(context, adRequest, count, config, isNightMode, listener, position);
    }

    @Override
    public void loadInterstitialAd(Context context, String adRequest, AdConfig config,
                                   JJAdManager.InterstitialAdListener listener, AdPosition position) {
        AdLog.b(TAG, "getInterstitialAd -> OPPO");
        // Interstitials share the banner path, so the config alone decides between template and
        // interstitial.
        loadBannerAd(context, adRequest, config, listener, position);
    }

    /**
     * Banner configs (adType 6/7) load a template ad and hand its view on; other configs load an
     * interstitial, which shows itself.
     */
    @Override
    public void loadBannerAd(Context context, String adRequest, final AdConfig config,
                             final JJAdManager.InterstitialAdListener listener, AdPosition position) {
        AdLog.b(TAG, "getBannerAdView -> OPPO");
        if (isBannerAd(config)) {
            ExpressFeedAd loader = new ExpressFeedAd(context);
            adsByPositionId.put(config.positionId, loader);
            // Asks for exactly one template ad, never in night mode, and adapts the feed callbacks
            // to the banner listener.
            loader.loadExpressListAd(context, adRequest, 1, config, false, new JJAdManager.FeedAdListener() {
                @Override
                public void onAdViewClosed(AdBaseView adView) {
                    // The template ad was closed.
                    if (listener != null) {
                        listener.onAdCloseAction();
                    }
                }

                @Override
                public void onAdsLoaded(List<AdBaseView> list, AdConfig adConfig, String code, String msg) {
                    // A null or empty list counts as a banner failure; otherwise only the first
                    // view is handed on.
                    if (list == null || list.isEmpty()) {
                        reportBannerFail(listener, msg, config);
                    } else if (listener != null) {
                        listener.onAdViewReady(list.get(0));
                    }
                }

                @Override
                public void onAdLoadResult(boolean isSucc, AdConfig adConfig, String code, String msg) {
                }
            }, position);
            return;
        }
        // Only non-banner configs reach here, and a real interstitial needs an Activity.
        if (!(context instanceof Activity)) {
            reportBannerFail(listener, "need activity", config);
            return;
        }
        loadInterstitial((Activity) context, adRequest, config, listener, position);
    }

    private void loadInterstitial(Activity activity, String adRequest, AdConfig config,
                                  JJAdManager.InterstitialAdListener listener, AdPosition position) {
        // Same reuse rule as reward: an ExpressInterstitialAd already under this id is kept, any
        // other type is replaced.
        BaseAd ad = adsByPositionId.get(config.positionId);
        ExpressInterstitialAd loader = ad instanceof ExpressInterstitialAd ? (ExpressInterstitialAd) ad
                : new ExpressInterstitialAd(activity);
        adsByPositionId.put(config.positionId, loader);
        loader.loadInterstitialAd(activity, adRequest, config, listener, position);
    }

    @Override
    public void onPageDestroy(String positionId) {
        AdLog.b(TAG, "" + positionId);
        BaseAd cache = adsByPositionId.get(positionId);
        if (cache != null) {
            cache.destroy();
            // Removing the entry after destroy means later pause or resume calls for this id find
            // nothing.
            adsByPositionId.remove(positionId);
        }
    }

    @Override
    public void onPageResume(final String positionId) {
        AdLog.b(TAG, "" + positionId);
        BaseAd cache = adsByPositionId.get(positionId);
        if (cache != null) {
            // Resume and pause keep the entry; an id with no loader is ignored.
            cache.onPageResume();
        }
    }

    @Override
    public void onPagePause(final String positionId) {
        AdLog.b(TAG, "" + positionId);
        BaseAd cache = adsByPositionId.get(positionId);
        if (cache != null) {
            cache.onPagePause();
        }
    }
}
