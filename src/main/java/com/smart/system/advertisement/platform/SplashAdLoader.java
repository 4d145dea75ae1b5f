/*
 * Shows a splash ad through the heytap mobad SplashAd API in the caller's Activity and leaves the
 * splash screen once the ad is done. loadSplashAd stores the Activity, listener and closeOnDismiss
 * flag, tracks the request and creates a SplashAd with the AdConfigCache fetch timeout. SDK
 * callbacks drive AdStatistics and the LoadSplashListener. finishSplash is reached from the
 * dismissal callback and from onPageResume. When it finishes, it can start the listener's close
 * Intent, then finishes the Activity.
 */
package com.smart.system.advertisement.platform;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.heytap.msp.mobad.api.ad.SplashAd;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.BaseAd;
import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.ad.AdConfigCache;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * Splash ad. The host Activity is finished only on the second of the triggers (dismissal or
 * page resume), counted through dismissReady.
 */
public class SplashAdLoader extends BaseAd {
    private SplashAd splashAd;
    /**
     * When false, finishSplash never starts the close Intent or finishes the Activity; only
     * dismissReady changes.
     */
    private boolean closeOnDismiss = true;
    private Activity activity;
    private JJAdManager.LoadSplashListener splashListener;
    private List<String> tags = new ArrayList<>();
    /**
     * The first dismissal or page resume sets this flag, and the next one finishes the splash.
     * onPagePause() clears it again.
     */
    private boolean dismissReady = false;

    public void loadSplashAd(final Activity activity, final String positionId,
                             final AdConfig adConfig, final ViewGroup adContainer, final JJAdManager.LoadSplashListener listener,
                             boolean closeOnDismiss, final AdPosition position) {
        // Kept in fields because finishSplash runs later from callbacks and from onPageResume().
        this.closeOnDismiss = closeOnDismiss;
        this.activity = activity;
        this.splashListener = listener;
        // 标志广告请求开始
        markRequestStart();
        // 渠道广告统计: 请求广告
        AdStatistics.trackRequest(activity, adConfig, positionId, 3);

        // An exception while building the params or the SplashAd is reported through the catch
        // block as failure code 0, both to statistics and to the listener.
        try {
            boolean isShowPreLoadPage = false;
            SplashAdParams splashAdParams = new SplashAdParams.Builder()
                    .setFetchTimeout(AdConfigCache.fetchTimeout)
                    .setShowPreLoadPage(isShowPreLoadPage)
                    .build();
            // The listener and params go to the constructor; no load method is called on the
            // SplashAd afterwards in this class.
            splashAd = new SplashAd(activity, adConfig.placementId,
                    new ISplashAdListener() {
                        @Override
                        public void onAdDismissed() {
                            AdLog.debug("OppoSplashAd", "onAdDismissed");
                            // finishSplash runs before the skip event and onAdSkip. After a prior
                            // resume, finish() has already been called when the listener is told.
                            finishSplash();
                            // 渠道广告统计: 广告跳过
                            AdStatistics.trackAdEvent(activity, adConfig, positionId, 1);
                            // These callbacks use the method argument, not the field, so destroy()
                            // clearing splashListener does not stop them.
                            listener.onAdSkip();
                        }

                        @Override
                        public void onAdShow(String arg) {
                            // This variant with an argument also counts as the successful request
                            // result and calls onAdLoaded. The variant without one only records
                            // the exposure.
                            AdLog.debug("OppoSplashAd", "onAdShow");
                            // 标志广告请求结束（成功）
                            AdStatistics.trackRequestResult(activity, adConfig, positionId,
                                    true, 0, "success", getRequestDuration());
                            listener.onAdLoaded();
                            // 渠道广告统计: 广告展示
                            AdStatistics.markShow();
                            AdStatistics.trackShow(activity, adConfig, positionId);
                            listener.onADExposure();
                        }

                        @Override
                        public void onAdShow() {
                            AdLog.debug("OppoSplashAd", "onAdShow");
                            // 渠道广告统计: 广告展示
                            AdStatistics.markShow();
                            AdStatistics.trackShow(activity, adConfig, positionId);
                            listener.onADExposure();
                        }

                        @Override
                        public void onAdFailed(int code, String msg) {
                            AdLog.debug("OppoSplashAd",
                                    String.format("onError -> code= %d, msg= %s", code, msg));
                            // 标志广告请求结束（失败）
                            AdStatistics.trackRequestResult(activity, adConfig, positionId,
                                    false, code, msg, getRequestDuration());
                            // The int code is passed to the listener as a string.
                            listener.onError(code + "", msg);
                        }

                        @Override
                        public void onAdClick() {
                            AdLog.debug("OppoSplashAd", "onAdClicked");
                            // 渠道广告统计: 广告点击
                            AdStatistics.trackClick(activity, adConfig, positionId);
                            listener.onAdClick();
                        }

                        @Override
                        public void onAdFailed(String s) {

                        }
                    }, splashAdParams);
        } catch (Exception e) {
            AdLog.debug("OppoSplashAd", "onError -> " + e.getMessage());
            // 标志广告请求结束（失败）
            AdStatistics.trackRequestResult(activity, adConfig, positionId,
                    false, "0", "get oppo splash error",
                    getRequestDuration());
            listener.onError("0", "get oppo splash error");
        }
    }

    private void finishSplash() {
        // Example: dismissal then resume sets the flag and then finishes. Resume, pause,
        // dismissal: the pause cleared the flag, so the dismissal only sets it again.
        if (dismissReady) {
            if (closeOnDismiss) {
                // The close Intent is started before finish(). This happens only while the
                // listener field is set and returns an Intent; with a null Intent the Activity
                // just finishes.
                if (splashListener != null && activity != null) {
                    Intent intent = splashListener.getSplashCloseIntent();
                    if (intent != null) {
                        activity.startActivity(intent);
                    }
                }
                if (activity != null) {
                    activity.finish();
                }
            }
        } else {
            dismissReady = true;
        }
    }

    @Override
    public void destroy() {
        if (splashAd != null) {
            splashAd.destroyAd();
        }
        // With the listener cleared, a later finishSplash starts no close Intent but can still
        // finish the Activity.
        if (splashListener != null) {
            splashListener = null;
        }
    }

    /**
     * If a dismissal already set the flag, returning to the page finishes the splash. Otherwise the
     * flag is set, so the next dismissal finishes it.
     */
    @Override
    public void onPageResume() {
        if (dismissReady) {
            // After finishSplash the next line sets the flag again, so it stays true until a
            // pause.
            finishSplash();
        }
        dismissReady = true;
    }

    /**
     * Leaving the page clears the flag, so a resume followed by a pause does not count toward
     * finishing.
     */
    @Override
    public void onPagePause() {
        dismissReady = false;
    }
}
