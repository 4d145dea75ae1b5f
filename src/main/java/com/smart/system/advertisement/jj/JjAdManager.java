/*
 * Loads feed, banner and interstitial ads through the jjadsdk AdManager. The slot is built from
 * the config's placementId and the position's width and height. Each AdData is rendered, wrapped
 * in an AdBaseView holding config, fromId and the partner ad, and given an interaction listener.
 * That listener counts shows and clicks in AdStatistics and forwards closes. Feed loads hand every
 * ad to the FeedAdListener in one call, while banner and interstitial share loadAd and differ only
 * in which failure helper runs. Splash and reward requests fail at once, and page lifecycle calls
 * are only logged.
 */
package com.smart.system.advertisement.jj;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.jjadsdk.AdData;
import com.smart.jjadsdk.AdManager;
import com.smart.jjadsdk.AdSdk;
import com.smart.jjadsdk.AdSlot;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.loader.BaseAdManager;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * JJ partner: ads from this app's own API ad SDK (com.smart.jjadsdk). It has feed and banner ads;
 * interstitials are served as banners. It has no splash or reward ad, so those report failure.
 */
public class JjAdManager extends BaseAdManager {
    private static final String TAG = "JjAdManager";
    private static volatile JjAdManager instance = null;

    private JjAdManager() {
    }

    public static JjAdManager getInstance() {
        if (instance == null) {
            synchronized (JjAdManager.class) {
                if (instance == null) {
                    instance = new JjAdManager();
                }
            }
        }
        return instance;
    }

    public static JjAdManager peekInstance() {
        return instance;
    }

    @Override
    public void initSdk(Context context, AdConfig config) {
        AdLog.b(TAG, "init jj sdk, appId= " + appId);
        // appId is inherited from BaseAdManager and becomes the jjadsdk config content; the config
        // argument is not read.
        AdSdk.setConfig(new com.smart.jjadsdk.AdConfig.AdConfigBuilder().setContent(appId).setEnabled(true).build());
    }

    @Override
    public void loadSplash(Activity activity, String adRequest, ViewGroup container, AdConfig config,
                           JJAdManager.LoadSplashListener listener, boolean customSkip, AdPosition position) {
        AdLog.b(TAG, "showSplashAd -> JJ unsupported");
        // Reports the failure at once with an empty code; no jjadsdk request is made for splash.
        reportSplashError(activity, listener, "");
    }

    @Override
    public void loadRewardAd(Context context, String adRequest, AdConfig config,
                             JJAdManager.AdStateListener listener, boolean customSkip) {
        AdLog.b(TAG, "showRewardAd -> JJ unsupported");
        reportRewardFail(listener, "", config);
    }

    @Override
    public void loadFeedAd(final Context context, final String adRequest, final AdConfig config, int count, boolean isNightMode,
                           final JJAdManager.FeedAdListener listener, AdPosition position) {
        AdLog.b(TAG, "getFeedAdView -> JJ");
        // buildSlot reads the position's size, so feed loads need a non-null AdPosition.
        AdManager.getInstance().loadExpressAd(buildSlot(config, position), context, new AdManager.AdLoadListener() {
            @Override
            public void onAdLoaded(List<AdData> adDataList) {
                List<AdBaseView> views = new ArrayList<>();
                for (AdData adData : adDataList) {
                    adData.render(true);
                    AdBaseView<AdData> view = wrap(adData, adData.getExpressAdView(), config, adRequest);
                    // The listener is set after wrapping because a close must name the wrapper;
                    // the feed listener is passed and the banner one is null, so a close reaches
                    // onAdViewClosed.
                    adData.setInteractionListener(interaction(context, config, adRequest, view, listener, null));
                    views.add(view);
                }
                // Success with code "0" is reported even for an empty list, in which case the
                // caller gets an empty views list.
                if (listener != null) {
                    listener.onAdsLoaded(views, config, "0", "success");
                }
            }

            @Override
            public void onError(int code, String msg) {
                AdLog.b(TAG, "getFeedAdView error: " + code + ", " + msg);
                // The SDK's int code becomes a string for the failure helper, e.g. 40001 becomes
                // "40001".
                reportFeedFail(listener, String.valueOf(code), config);
            }
        });
    }

    @Override
    public void loadBannerAd(Context context, String adRequest, AdConfig config,
                             JJAdManager.InterstitialAdListener listener, AdPosition position) {
        AdLog.b(TAG, "getBannerAdView -> JJ");
        // false marks a banner, so an SDK error here goes to reportBannerFail.
        loadAd(context, adRequest, config, listener, position, false);
    }

    @Override
    public void loadInterstitialAd(Context context, String adRequest, AdConfig config,
                                   JJAdManager.InterstitialAdListener listener, AdPosition position) {
        AdLog.b(TAG, "getInterstitialAd -> JJ");
        loadAd(context, adRequest, config, listener, position, true);
    }

    private void loadAd(final Context context, final String adRequest, final AdConfig config,
                        final JJAdManager.InterstitialAdListener listener, AdPosition position,
                        final boolean interstitial) {
        AdManager.getInstance().loadAd(buildSlot(config, position), context, new AdManager.AdLoadListener() {
            @Override
            public void onAdLoaded(List<AdData> adDataList) {
                // Only the first AdData is used; the SDK is expected to return at least one, as an
                // empty list would throw IndexOutOfBoundsException here.
                AdData adData = adDataList.get(0);
                adData.render(true);
                AdBaseView<AdData> view = wrap(adData, adData.getAdView(), config, adRequest);
                // The feed listener is null here, so a close goes to the banner or interstitial
                // listener's onAdCloseAction.
                adData.setInteractionListener(interaction(context, config, adRequest, view, null, listener));
                if (listener != null) {
                    listener.onAdViewReady(view);
                }
            }

            @Override
            public void onError(int code, String msg) {
                AdLog.b(TAG, "loadAd error: " + code + ", " + msg);
                // The interstitial flag is the only thing that separates the two ad types in this
                // method.
                if (interstitial) {
                    reportInterstitialFail(listener, String.valueOf(code), config);
                } else {
                    reportBannerFail(listener, String.valueOf(code), config);
                }
            }
        });
    }

    /**
     * Hands an ad's events on: shows and clicks are counted; a close removes a feed view through
     * the task's feedListener, or ends a banner or interstitial.
     */
    private AdData.AdInteractionListener interaction(final Context context, final AdConfig config, final String fromId,
                                                     final AdBaseView view, final JJAdManager.FeedAdListener feedListener,
                                                     final JJAdManager.InterstitialAdListener listener) {
        return new AdData.AdInteractionListener() {
            @Override
            public void onAdShown() {
                AdStatistics.trackShow(context, config, fromId);
                if (listener != null) {
                    // Feed listeners are never told about shows; only banner and interstitial
                    // listeners hear onAdShow.
                    listener.onAdShow();
                }
            }

            @Override
            public void onAdClicked() {
                // Clicks are counted but not forwarded to any listener.
                AdStatistics.trackClick(context, config, fromId);
            }

            @Override
            public void onAdClosed() {
                // A feed listener wins when both are set; the callers here always pass exactly
                // one.
                if (feedListener != null) {
                    feedListener.onAdViewClosed(view);
                } else if (listener != null) {
                    listener.onAdCloseAction();
                }
            }

            @Override
            public void onAdRendered() {
            }
        };
    }

    /**
     * placementId picks the jjadsdk slot, and the AdPosition supplies width and height.
     */
    private AdSlot buildSlot(AdConfig config, AdPosition position) {
        return new AdSlot.AdSlotBuilder()
                .setSlotSid(config.placementId)
                .setWidth(position.getWidth())
                .setHeight(position.getHeight())
                .build();
    }

    private AdBaseView<AdData> wrap(AdData adData, ViewGroup adView, AdConfig config, String fromId) {
        // The wrapper takes the SDK view's context and becomes that view's parent through addView
        // below.
        AdBaseView<AdData> view = new AdBaseView<>(adView.getContext());
        view.setAdConfigData(config);
        view.setFromId(fromId);
        view.setPartnerAd(adData);
        view.addView(adView);
        return view;
    }

    @Override
    public void onPageDestroy(String positionId) {
        // Only logged: jjadsdk ads get no pause, resume or destroy from this manager.
        AdLog.b(TAG, "" + positionId);
    }

    @Override
    public void onPageResume(String positionId) {
        AdLog.b(TAG, "" + positionId);
    }

    @Override
    public void onPagePause(String positionId) {
        AdLog.b(TAG, "" + positionId);
    }
}
