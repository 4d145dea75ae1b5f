/*
 * Banner form of ParallelRequestTask. Each AdConfig gets a BannerListenerAdapter, and requestAd
 * asks that partner's BaseAdManager for a banner. The adapter reports each outcome and calls
 * handleSuccess or handleFail. A ready ad is held as mCurAd plus cachedAdView until onTaskDone
 * clears both. deliverSuccess and deliverFailure pass the final result to the caller's
 * AdEventListener, and show, skip and close events reach it only while the adapter's config is not
 * interrupted.
 */
package com.smart.system.advertisement.group;

import android.content.Context;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.loader.BaseAdManager;
import com.smart.system.advertisement.log.AdLog;

/**
 * 分组并行请求banner广告任务
 */
public class BannerAdLoader extends ParallelRequestTask<AdBaseView> {

    /**
     * View kept with mCurAd; deliverSuccess hands this one over instead of the fresh result when
     * isCache is true.
     */
    private AdBaseView cachedAdView;
    private JJAdManager.AdEventListener eventListener;

    public BannerAdLoader(Context context, String scene, String configName,
                          JJAdManager.AdEventListener listener, AdPosition position) {
        mContext = context;
        mScene = scene;
        mConfigName = configName;
        eventListener = listener;
        mPosition = position;
    }

    protected String getLogTag() {
        return "BannerAdLoader";
    }

    @Override
    protected AdListener createListener(AdConfig adConfig) {
        return new BannerListenerAdapter(adConfig);
    }

    @Override
    protected void requestAd(BaseAdManager mAdManager, AdConfig adConfig, AdListener listener) {
        AdLog.debug(getLogTag(), "requestAd -> adData= " + adConfig + " this= " + hashCode());
        // The cast holds for listeners from createListener, which always builds a
        // BannerListenerAdapter implementing InterstitialAdListener.
        mAdManager.loadBannerAd(mContext, mScene, adConfig, (JJAdManager.InterstitialAdListener) listener, mPosition);
    }

    @Override
    protected void deliverFailure(AdListener listener, boolean isFromCache) {
        // The failing listener is only logged; the caller's onError receives no code or message.
        AdLog.debug(getLogTag(), "returnFail -> li= " + listener + ", isCache= " + isFromCache);
        if (eventListener != null) {
            eventListener.onError();
        }
    }

    @Override
    protected void deliverSuccess(AdListener listener, AdBaseView result, boolean isCache) {
        AdLog.debug(getLogTag(), "returnSuccess -> li= " + listener + ", isCache= " + isCache);
        if (eventListener != null) {
            // Example: a cached delivery with result A while cachedAdView holds B passes B to
            // onAdLoaded.
            eventListener.onAdLoaded(isCache ? cachedAdView : result);
        }
    }

    @Override
    protected boolean isCacheEmpty() {
        // onAdReady sets both fields and onTaskDone clears both, so in this class they are empty
        // or filled together.
        return mCurAd == null && cachedAdView == null;
    }

    @Override
    protected void onAdReady(AdConfig adConfig, AdBaseView ad) {
        mCurAd = adConfig;
        cachedAdView = ad;
    }

    @Override
    protected void onTaskDone() {
        mCurAd = null;
        cachedAdView = null;
    }

    private class BannerListenerAdapter implements JJAdManager.InterstitialAdListener {

        /**
         * Config this adapter was made for. Reports and interruption checks use it, not the config
         * a partner passes back.
         */
        private final AdConfig adData;

        BannerListenerAdapter(AdConfig adConfig) {
            adData = adConfig;
        }

        @Override
        public void onAdViewReady(AdBaseView adView) {
            AdLog.debug(getLogTag(), String.format("onAdViewReady -> mTaskOver= %b, adData= %s", mTaskOver, adData));
            // The code is always "0" here; a null view counts as a failure with its own message,
            // and useCache is read only from a non-null view.
            reportAdEvent(adData, mScene, adView != null, "0", adView != null ? "success" : "adBaseView is null",
                    adView != null && adView.getUseCache());
            if (adView == null) {
                handleFail(adData, this);
            } else {
                handleSuccess(adView, adData, this);
            }
        }

        @Override
        public void onAdFailed(AdConfig adConfig, String errorCode, String errorMsg) {
            reportAdEvent(adData, mScene, false, errorCode, errorMsg, false);
            // Treated like a null view in onAdViewReady: the failure is reported and handed to
            // handleFail.
            handleFail(adData, this);
        }

        @Override
        public void onAdLoadResult(boolean isSuccess, AdConfig adConfig, String errorCode, String errorMsg) {
        }

        @Override
        public void onAdShow() {
            // Events from an ad whose task counts as interrupted are dropped, so late partner
            // callbacks never reach the caller; the two methods below follow the same rule.
            if (!isTaskInterrupted(adData) && eventListener != null) {
                eventListener.onADExposure();
            }
        }

        @Override
        public void onAdSkipped() {
            if (!isTaskInterrupted(adData) && eventListener != null) {
                eventListener.onADDismissed();
            }
        }

        @Override
        public void onAdCloseAction() {
            if (!isTaskInterrupted(adData) && eventListener != null) {
                eventListener.onAdClose();
            }
        }
    }
}
