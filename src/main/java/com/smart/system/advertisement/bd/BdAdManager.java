/*
 * Implements the "bd" ad source as a lazily created singleton. Its constructor records once
 * whether the SDK class can be loaded, and initSdk marks the SDK as initialized only when it can.
 * Every load method in this class reports a failure to its listener without requesting an ad. Page
 * lifecycle calls look up a BaseAd by position id and forward to it; destroy also removes the
 * entry.
 */
package com.smart.system.advertisement.bd;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.BaseAd;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.loader.BaseAdManager;
import com.smart.system.advertisement.log.AdLog;

import java.util.Map;
import java.util.WeakHashMap;

public class BdAdManager  extends BaseAdManager {
    /**
     * Volatile so the double-checked locking in getInstance never exposes a partly constructed
     * instance to another thread.
     */
    private static volatile BdAdManager instance = null;
    private boolean sdkInitialized;
    private boolean sdkSupported;
    /**
     * Weak keys let an entry disappear once its position id string is no longer strongly
     * referenced elsewhere, so lookups may return null.
     */
    private Map<String, BaseAd> adsByPositionId =
            new WeakHashMap<>();

    private BdAdManager() {
        sdkSupported = isSdkSupported();
        AdLog.b("BdAdManager","mIsSupportBdSdk = " + sdkSupported);
    }

    public static BdAdManager getInstance() {
        if (instance == null) {
            synchronized (BdAdManager.class) {
                if (instance == null) {
                    instance = new BdAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run once, and unlike getInstance it never creates the
     * manager.
     */
    public static BdAdManager peekInstance(){
        return instance;
    }



    @Override
    public void initSdk(Context context, AdConfig config) {
       initBdSdk(context);
    }

    /**
     * Synchronized so concurrent callers set sdkInitialized at most once; when the SDK is
     * unsupported the flag stays false.
     */
    private synchronized void initBdSdk(Context context) {
        if (sdkSupported) {
            if (!sdkInitialized) {
                sdkInitialized = true;
                AdLog.b("BdAdManager","init bd sdk, verson= ");
            }
            AdLog.b("BdAdManager","" + sdkInitialized);
        } else {
            AdLog.b("BdAdManager","bd init unsupported.");
        }
    }


    /**
     * Fails immediately through reportBannerFail with an empty message; no request is made and
     * position is not used.
     */
    @Override
    public void loadInterstitialAd(Context context, String scene, AdConfig config,
                                   JJAdManager.InterstitialAdListener bannerReceiver, AdPosition position) {
        AdLog.b("BdAdManager","getBannerAdView -> BD");
        reportBannerFail(bannerReceiver, "", config);
    }


    @Override
    public void loadFeedAd(Context context, String scene, AdConfig config, int count,
                           boolean isNightMode, JJAdManager.FeedAdListener adReceiver, AdPosition position) {
        AdLog.b("BdAdManager","getFeedAdView -> BD");
        reportFeedFail(adReceiver, "", config);
    }

    @Override
    public void loadBannerAd(Context context, String scene, AdConfig config,
                             JJAdManager.InterstitialAdListener bannerReceiver, AdPosition position) {
        AdLog.b("BdAdManager","getInterstitialAdView -> BD");
        reportBannerFail(bannerReceiver, "", config);
    }

    @Override
    public void loadSplash(Activity activity, String scene,
                           ViewGroup rootView,
                           AdConfig config, JJAdManager.LoadSplashListener splashReceiver,
                           boolean ignoreShowInterval, AdPosition position) {
        reportSplashError(activity,splashReceiver,"");
    }

    @Override
    public void loadRewardAd(Context context, String scene,
                             final AdConfig config,
                             final JJAdManager.AdStateListener adStateListener,
                             final boolean ignoreShowInterval) {
        AdLog.b("BdAdManager","showRewardAd -> BD");
        reportRewardFail(adStateListener, "", config);
    }


    /**
     * Destroys the position's ad and drops the entry, so later resume or pause calls for that id
     * do nothing.
     */
    @Override
    public void onPageDestroy(String positionId) {
        AdLog.b("BdAdManager","" + positionId);
        BaseAd cache = adsByPositionId.get(positionId);
        if (cache != null) {
            cache.destroy();
            adsByPositionId.remove(positionId);
        }
    }

    @Override
    public void onPageResume(final String positionId) {
        AdLog.b("BdAdManager","" + positionId);
        BaseAd cache = adsByPositionId.get(positionId);
        if (cache != null) {
            cache.onPageResume();
        }
    }

    @Override
    public void onPagePause(final String positionId) {
        AdLog.b("BdAdManager","" + positionId);
        BaseAd cache = adsByPositionId.get(positionId);
        if (cache != null) {
            cache.onPagePause();
        }
    }

    /**
     * Support is decided by whether Class.forName finds the class; a ClassNotFoundException is
     * printed and counted as unsupported.
     */
    private boolean isSdkSupported(){
        try {
            Class.forName("");
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
