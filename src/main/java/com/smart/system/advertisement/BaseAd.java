/*
 * Provides the shared load-result flow for one ad source. Subclasses fetch partner ads through
 * onPreLoad and deliver them through the on*Loaded callbacks. Each callback clears isLoading for
 * cache or preload results, notifies the request's listener, and may then call preLoadAd.
 * preLoadAd tops the shared AdCachePool up to the configured count. loadCachedAds takes ads back
 * out of the pool and hands them to onAdsLoaded.
 */
package com.smart.system.advertisement;

import android.content.Context;

import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.log.AdLog;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAd<T> {
    /**
     * Passed to preLoadAd as skipPreLoad, so a pending load blocks a new refill; it is cleared
     * only by cache or preload results.
     */
    public boolean isLoading = false;
    /**
     * -1 means markRequestStart has not been called yet.
     */
    protected long requestStartTime = -1;

    public BaseAd() {
    }

    protected void markRequestStart() {
        this.requestStartTime = System.currentTimeMillis();
    }

    /**
     * Returns 0 before any markRequestStart. The current time is read twice, so the logged and
     * returned values can differ by a few milliseconds.
     */
    protected long getRequestDuration() {
        if (requestStartTime == -1) {
            return 0;
        }
        AdLog.b("BaseAd", "request time= " + (System.currentTimeMillis() - this.requestStartTime));
        return System.currentTimeMillis() - this.requestStartTime;
    }

    // Refills the cache pool up to the configured count when preloading is enabled.
    public void preLoadAd(Context application, AdRequest adRequest, boolean skipPreLoad) {
        AdLog.b(getClass().getSimpleName(), "internalPreLoadAd...主动预加载广告。。preLoading=" + skipPreLoad);
        AdLog.b(getClass().getSimpleName(), "internalPreLoadAd...主动预加载广告。adConfig" + adRequest.getAdRequest().positionId + ""
                + adRequest.getAdRequest().preloadEnabled + ""
                + adRequest.getAdRequest().cacheEnabled + ""
                + adRequest.getAdRequest().cacheCount);
        if (!adRequest.getAdRequest().preloadEnabled) {
            return;
        }
        // A refill needs caching enabled, a positive target count and no pending load.
        if (adRequest.getAdRequest().cacheEnabled && adRequest.getAdRequest().cacheCount > 0 && !skipPreLoad) {
            int cacheCount = AdCachePool.getCachedAdCount(adRequest.getAdRequest());
            // The count call also evicts expired entries. For example, with cacheCount 3 and one
            // valid cached ad, onPreLoad is asked for 2 more ads.
            if (adRequest.getAdRequest().cacheCount - cacheCount > 0) {
                onPreLoad(adRequest, application, adRequest.getAdRequest().cacheCount - cacheCount, false, true);
            }
        }
    }




    /**
     * Makes count attempts to take one ad each; a null attempt is skipped rather than ending the
     * loop. Returns true only if at least one ad was delivered to onAdsLoaded, with all flags
     * false.
     */
    public boolean loadCachedAds(Context application, int count, AdConfig adRequest, AdRequest request) {
        List<T> adList = new ArrayList<>();
        for (int ii = 0; ii < count; ii++) {
            AdCachePool.CachedAd cachedAd = AdCachePool.getCacheAd(adRequest);
            if (cachedAd == null) {
                continue;
            }
            AdLog.b(getClass().getSimpleName(), "从缓存取出一个可以展示的广告");
            adList.add((T) cachedAd.getValue());

        }
        if (adList.size() > 0) {
            AdLog.b(getClass().getSimpleName(), "从缓存取出了可以展示的广告");
            onAdsLoaded(adList, application, request, false, false, false);
            return true;
        }
        return false;
    }


    public void onFeedAdsLoaded(Context context, AdRequest request, boolean preloading, List<AdBaseView> feedAds,
                                boolean fromCachePool, boolean onFinalLoading) {
        // A fresh foreground load leaves isLoading unchanged, so the later preLoadAd call still
        // sees it.
        if (fromCachePool || preloading) {
            isLoading = false;
        }
        if (request.getFeedListener() != null) {
            // Preload results only report success; cache-pool results trigger no listener callback
            // at all.
            if (preloading) {
                request.getFeedListener().onAdLoadResult(true, request.getAdRequest(), "0",
                        "success");
            } else if (!fromCachePool) {
                request.getFeedListener().onAdsLoaded(feedAds, request.getAdRequest(), "0", "success");
            }
            // This check runs after the listener call returns, so only views not on screen by then
            // are destroyed and passed to onAdDiscarded. It is skipped when there is no feed
            // listener.
            for (AdBaseView adBaseView : feedAds) {
                if (!adBaseView.isShowedOnScreen()) {
                    AdLog.b(getClass().getSimpleName(), "on ExpFeedAdLoaded: show View failed");
                    adBaseView.destoryViewAddScreenFailed();
                    onAdDiscarded(request.getAdRequest(), (T) adBaseView.getPartnerAd());
                }
            }
        }
        // Only a normal network load that is not the final attempt triggers a refill. This keeps
        // preload results from chaining into further preloads.
        if (!preloading && !fromCachePool && !onFinalLoading) {
            preLoadAd(context, request, isLoading);
        }
    }


    /**
     * Same flow as onFeedAdsLoaded for a single view, but a null view is reported to the listener
     * as a failure instead of as ready.
     */
    public void onAdViewLoaded(Context context, AdRequest request, boolean preloading, AdBaseView feedAd, T partnerAd,
                               boolean fromCachePool, boolean onFinalLoading) {
        if (fromCachePool || preloading) {
            isLoading = false;
        }
        if (request.getBannerListener() != null) {
            if (preloading) {
                request.getBannerListener().onAdLoadResult(true, request.getAdRequest(), "0",
                        "success");
            } else if (!fromCachePool) {
                if (feedAd == null) {
                    request.getBannerListener().onAdFailed(request.getAdRequest(), "0", "adBaseView is null");
                } else {
                    request.getBannerListener().onAdViewReady(feedAd);
                }
            }
        }
        if (!preloading && !fromCachePool && !onFinalLoading) {
            preLoadAd(context, request, isLoading);
        }
    }

    /**
     * Same as onAdViewLoaded except the view is passed to onAdViewReady without a null check.
     */
    public void onAdLoaded(Context context, AdRequest request, boolean preloading, AdBaseView feedAd, T partnerAd,
                           boolean fromCachePool, boolean onFinalLoading) {
        if (fromCachePool || preloading) {
            isLoading = false;
        }
        if (request.getBannerListener() != null) {
            if (preloading) {
                request.getBannerListener().onAdLoadResult(true, request.getAdRequest(), "0",
                        "success");
            } else if (!fromCachePool) {
                request.getBannerListener().onAdViewReady(feedAd);
            }
        }
        if (!preloading && !fromCachePool && !onFinalLoading) {
            preLoadAd(context, request, isLoading);
        }
    }

    /**
     * Does nothing here; a subclass fetches count ads for the request here.
     */
    public void onPreLoad(AdRequest adReques, Context context, int count,
                          boolean fromCachePool, boolean onFinalLoading) {

    }

    /**
     * Does nothing here; called for each feed view that was never shown on screen.
     */
    public void onAdDiscarded(AdConfig adConfig, T partnerAd) {

    }

    /**
     * Does nothing here; receives ads taken from the cache pool by loadCachedAds.
     */
    public void onAdsLoaded(List<T> partnerAdList, Context context, AdRequest request,
                            boolean fromCachePool, boolean onFinalLoading, boolean preloading) {

    }


    public abstract void destroy();

    public abstract void onPageResume();

    public abstract void onPagePause();


}
