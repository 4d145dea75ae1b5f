/*
 * Base for partners whose SDK is not bundled. initSdk only logs, and every load method reports
 * failure straight away through the BaseAdManager report helpers, always with an empty error code.
 * No partner request is ever made, and no ad object is created or kept, which is why the page
 * lifecycle methods have nothing to do.
 */
package com.smart.system.advertisement.loader;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.log.AdLog;

/**
 * A partner whose SDK is not bundled: every load reports failure, so the group task moves on.
 */
public abstract class UnbundledAdManager extends BaseAdManager {

    @Override
    public void initSdk(Context context, AdConfig config) {
        // getSimpleName tags the log with the concrete subclass, so each partner logs under its
        // own name.
        AdLog.b(getClass().getSimpleName(), "sdk unsupported.");
    }

    @Override
    public void loadSplash(Activity activity, String adRequest, ViewGroup container, AdConfig config,
                           JJAdManager.LoadSplashListener listener, boolean customSkip, AdPosition position) {
        // Each ad type uses its own failure helper, matching the listener type it was given.
        reportSplashError(activity, listener, "");
    }

    @Override
    public void loadInterstitialAd(Context context, String adRequest, AdConfig config,
                                   JJAdManager.InterstitialAdListener listener, AdPosition position) {
        // Interstitial and banner share InterstitialAdListener but go through separate failure
        // helpers.
        reportInterstitialFail(listener, "", config);
    }

    @Override
    public void loadFeedAd(Context context, String adRequest, AdConfig config, int count, boolean isNightMode,
                           JJAdManager.FeedAdListener listener, AdPosition position) {
        reportFeedFail(listener, "", config);
    }

    @Override
    public void loadRewardAd(Context context, String adRequest, AdConfig config,
                             JJAdManager.AdStateListener listener, boolean customSkip) {
        reportRewardFail(listener, "", config);
    }

    @Override
    public void loadBannerAd(Context context, String adRequest, AdConfig config,
                             JJAdManager.InterstitialAdListener listener, AdPosition position) {
        // The config is passed so the failure is reported against the requested ad, as for
        // interstitial, feed and reward above.
        reportBannerFail(listener, "", config);
    }

    @Override
    public void onPageDestroy(String positionId) {
    }

    @Override
    public void onPageResume(String positionId) {
    }

    @Override
    public void onPagePause(String positionId) {
    }
}
