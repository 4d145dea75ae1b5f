/*
 * Requests one interstitial-style ad through SerialRequestTask, trying configs one at a time.
 * Configs are ordered by eCPM weighted with coefficient raised to the request count, highest
 * first, using counts from AdCacheHelper. In cache mode startRequest reports through
 * reportInterstitialError. Otherwise it skips configs requested too recently, reporting code
 * "10000000" and moving on; for any other config it records the request and calls loadBannerAd.
 * EventListenerAdapter forwards show, close and exposure callbacks to an AdEventListener, sends
 * failures to onNewRound and successes to onSuccessAd, and onError fails the whole group to
 * whichever listener is set.
 */
package com.smart.system.advertisement.group;

import android.content.Context;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.cache.manager.AdCacheHelper;
import com.smart.system.advertisement.loader.BaseAdManager;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SingleAdTask extends SerialRequestTask {

    /**
     * One adapter shared by all requests; it holds either an AdEventListener or a
     * PreLoadAdEventListener, and the other stays null.
     */
    private EventListenerAdapter listenerAdapter;
    protected      AdPosition    adPosition;
    private String logTag = SingleAdTask.class.getSimpleName();
    private Context context;
    private String  scene;
    private String  configName;

    /**
     * Normal variant; loads are reported to an AdEventListener.
     */
    public SingleAdTask(Context context, String scene, String configName,
                        JJAdManager.AdEventListener listener, AdPosition position) {
        super(context, scene, configName);
        this.context = context;
        this.scene = scene;
        this.configName = configName;
        listenerAdapter = new EventListenerAdapter(listener);
        this.adPosition = position;
    }

    /**
     * When isFromCache is set, startRequest reports instead of loading.
     */
    public SingleAdTask(Context context, String scene, String configName,
                        JJAdManager.PreLoadAdEventListener listener, AdPosition position , boolean isFromCache) {
        super(context, scene, configName);
        this.context = context;
        this.scene = scene;
        this.configName = configName;
        listenerAdapter = new EventListenerAdapter(listener);
        this.adPosition = position;
        setFromCache(isFromCache);
    }

    @Override
    public void onError(String msg) {
        AdLog.debug(logTag, "没有下一个广告可请求 onError -> ");
        // Fails the group at once, since there is no pending-request count, and reports the
        // statistic even when getLastAd returns null.
        handleFailure(msg);
        long time = System.currentTimeMillis() - getStartTime();
        AdStatistics.reportGroupFailure(context, configName, getLastAd(), scene, false, msg, "groupfialed", time, isFromCache());
    }

    @Override
    public void handleFailure(String msg) {
        AdLog.debug(logTag, "整个分组广告请求结束，失败->");
        /** 分组广告全部请求结束*/
        if (listenerAdapter != null) {
            listenerAdapter.onGroupFailed();
        }
    }

    @Override
    public void startRequest(Context context, String scene, AdConfig adConfig, BaseAdManager mAdManager) {
        AdLog.debug(logTag, "singleRequest->" + adConfig.adId);
        // The request object is used only by the cache path, with a count of 1.
        AdRequest request = new AdRequest.Builder().setAdRequest(adConfig).setPositionId(scene).setPosition(adPosition).setBannerListener(listenerAdapter).build();

        if (isFromCache()) {
            mAdManager.reportInterstitialError(context, request, 1);
        } else {
            // 距上次请求的间隔小于配置的最小间隔时，不再请求
            if (adConfig.requestInterval > 0 && System.currentTimeMillis() - AdCacheHelper.getInstance(context).getLastRequestTime(adConfig.partner, adConfig.placementId) < adConfig.requestInterval) {
                long time = System.currentTimeMillis() - getStartTime();
                AdStatistics.reportGroupFailure(this.context, configName, adConfig, this.scene, false, "10000000", "The interval since the last request is too short", time, isFromCache());
                onNewRound("10000000");
            } else {
                // Records this request with AdCacheHelper before loading, so the interval check
                // above sees it on the next attempt.
                AdCacheHelper.getInstance(this.context.getApplicationContext()).recordRequest(adConfig.partner, adConfig.placementId);
                mAdManager.loadBannerAd(this.context, this.scene, adConfig, listenerAdapter, adPosition);
            }

        }
    }

    @Override
    public void sortAds(List<AdConfig> adList) {
        Collections.sort(adList, new Comparator<AdConfig>() {
            @Override
            public int compare(AdConfig o1, AdConfig o2) {
                    // Score = ecpm × coefficient^count, sorted descending because o2 is scored
                    // first. A with ecpm 10, coefficient 0.8 and count 2 scores 6.4; B with ecpm
                    // 8, coefficient 0.9 and count 1 scores 7.2, so B is tried first. Each
                    // comparison queries AdCacheHelper twice.
                    int req1 = AdCacheHelper.getInstance(context.getApplicationContext()).getRequestCount(o1.partner, o1.placementId);
                    int req2 = AdCacheHelper.getInstance(context.getApplicationContext()).getRequestCount(o2.partner, o2.placementId);
                    AdLog.debug(logTag, "ascSort。。01" + o1.getEcpm() + "count" + req1 + "mod=" + o1.getCoefficient());
                    AdLog.debug(logTag, "ascSort。02。" + o2.getEcpm() + "count" + req2 + "mod=" + o2.getCoefficient());
                    AdLog.debug(logTag, "ascSort。01。" + Math.pow(o1.getCoefficient(), req1));
                    AdLog.debug(logTag, "ascSort。02。" + Math.pow(o2.getCoefficient(), req2));
                /* 倍率 = Math.pow(策略系数, 请求次数)*/
                /* 最终ecpm = 倍率*ecpm*/
                AdLog.debug(logTag, "ascSort.." + o1.adId + o1.getEcpm() * Math.pow(o1.getCoefficient(), req1) + "o2=" + o2.adId + o2.getEcpm() * Math.pow(o2.getCoefficient(), req2));
                return Double.compare(o2.getEcpm() * Math.pow(o2.getCoefficient(), req2), o1.getEcpm() * Math.pow(o1.getCoefficient(), req1));
            }
        });
    }

    @Override
    public boolean canDoNext() {
        // Always allows the next config to be requested.
        return true;
    }

    /**
     * Adapts interstitial callbacks. Each constructor sets one of the two listeners, so a task
     * serves either normal loading or preloading.
     */
    private class EventListenerAdapter implements JJAdManager.InterstitialAdListener {

        /**
         * 广告监听器
         */
        private JJAdManager.AdEventListener    eventListener;
        private JJAdManager.PreLoadAdEventListener preLoadListener;


        public EventListenerAdapter(JJAdManager.PreLoadAdEventListener listener) {
            this.preLoadListener = listener;
        }


        public EventListenerAdapter(JJAdManager.AdEventListener li) {
            eventListener = li;
        }

        @Override
        public void onAdShow() {
            AdLog.debug(logTag, "onADExposure ->");
            if (eventListener != null) {
                eventListener.onADExposure();
            }
        }

        @Override
        public void onAdLoadResult(boolean isSuccess, AdConfig adConfig, String errorCode, String errorMsg) {
            // Preload path: success notifies preLoadListener and records the config; failure moves
            // to the next config.
            AdLog.debug(logTag, "preLoadedAd ->");
            reportAdEvent(adConfig, scene, isSuccess, errorCode, errorMsg, false);
            if (isSuccess) {
                if (preLoadListener != null) {
                    preLoadListener.preLoadedAd(isSuccess);
                }
                onSuccessAd(adConfig);
            } else {
                onNewRound("current ad failed");
            }
        }

        @Override
        public void onAdCloseAction() {
            AdLog.debug(logTag, "onAdClose ->");
            if (eventListener != null) {
                eventListener.onAdClose();
            }
        }

        /**
         * 整组广告请求结束
         */
        public void onGroupFailed() {
            // Group failure reaches a normal listener as onError and a preload listener as
            // preLoadedAd(false).
            AdLog.debug(logTag, "整组广告请求结束，且失败");
            if (eventListener != null) {
                eventListener.onError();
            }

            if (preLoadListener != null) {
                preLoadListener.preLoadedAd(false);
            }

        }

        /**
         * 广告加载失败回调
         *
         * @param adConfig  当前请求的广告配置
         * @param errorCode 错误码
         * @param errorMsg  错误原因
         */
        @Override
        public void onAdFailed(AdConfig adConfig, String errorCode, String errorMsg) {
            AdLog.debug(logTag, "请求一个广告失败");
            reportAdEvent(adConfig, scene, false, errorCode, errorMsg, false);
            // Reports the failure, then tries the next config.
            onNewRound("current ad failed");
        }

        @Override
        public void onAdSkipped() {
            // Forwarded as onADExposure, the same call onAdShow makes.
            AdLog.debug(logTag, "onADExposure ->");
            if (eventListener != null) {
                eventListener.onADExposure();
            }
        }

        /**
         * 广告创建结果回调，返回对象
         *
         * @param iBannerAd 广告对象 ，请求异常时返回null
         */
        @Override
        public void onAdViewReady(AdBaseView iBannerAd) {
            AdLog.debug(logTag, "请求一个广告返回");
            // The success event is reported only when both the view and its config are non-null.
            if (iBannerAd != null && iBannerAd.getmAdConfigData() != null) {
                reportAdEvent(iBannerAd.getmAdConfigData(), scene, true, "0","success", iBannerAd.getUseCache());
            }
            AdLog.debug(logTag, "请求一个广告成功");
            AdConfig adConfigData = null;
            // Without an AdEventListener, as in preload mode, the ready view is only reported.
            // Otherwise the config comes from the view or else getCurrentAd, onSuccessAd runs only
            // if one was found, and onAdLoaded is called even with a null view.
            if (eventListener != null) {
                AdLog.debug(logTag, "展示请求成功的广告");
                if (iBannerAd != null && iBannerAd.getmAdConfigData() != null) {
                    adConfigData = iBannerAd.getmAdConfigData();
                } else {
                    if (getCurrentAd() != null) {
                        adConfigData = getCurrentAd();
                    }
                }
                if (adConfigData != null) {
                    onSuccessAd(adConfigData);
                }
                eventListener.onAdLoaded(iBannerAd);
            }


        }
    }

}
