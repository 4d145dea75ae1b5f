/*
 * Loads a rewarded ad for an ad group by trying its configs one after another through
 * SerialRequestTask, with candidates ordered by weight decayed by how often each has been
 * live-requested. startRequest counts the request unless the task is a cache preload, then hands
 * the config to a BaseAdManager with the listener wrapper. The wrapper reports each outcome, moves
 * to the next config on failure through onNewRound and ends the chain through onSuccess. onError,
 * logged as having no further ad to request, notifies the caller and reports a group failure with
 * the total elapsed time.
 */
package com.smart.system.advertisement.group;

import android.content.Context;

import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.cache.manager.AdCacheHelper;
import com.smart.system.advertisement.loader.BaseAdManager;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupRewardTask extends SerialRequestTask {

    private boolean autoShow = false;

    private final RewardListenerWrapper listenerWrapper;


    private Context context;

    private String positionId;

    private String groupId;

    public GroupRewardTask(Context appContext, String positionId, String groupID, JJAdManager.LoadRewardListener listener, boolean autoShow) {
        super(appContext, positionId, groupID);
        this.autoShow = autoShow;
        listenerWrapper = new RewardListenerWrapper(listener);
        context = appContext;
        this.positionId = positionId;
        this.groupId = groupID;
        // A task that does not show on load counts as a cache preload, so startRequest leaves the
        // decay counts untouched for it.
        setFromCache(!autoShow);

    }

    @Override
    public void startRequest(Context mContext, String positionId, AdConfig apConfig, BaseAdManager adManager) {

        // Only live requests feed the decay count used in sortAds. Cache preloads do not
        // push an ad down.
        if (!isFromCache()) {
            AdCacheHelper.getInstance(mContext.getApplicationContext()).recordRequest(apConfig.adId, apConfig.adType);
        }

        adManager.loadRewardAd(mContext, positionId, apConfig, listenerWrapper, autoShow);

    }

    @Override
    public void handleFailure(String pdErrorCode) {
        listenerWrapper.notifyError(pdErrorCode);
    }

    @Override
    public void onError(String errorMsg) {
        AdLog.d("GroupRewardAdTask", "没有下一个广告可请求 onError ->");

        handleFailure(errorMsg);

        // Elapsed time since the base task's start time, reported as the whole group's request
        // duration.
        long totalRequestTime = System.currentTimeMillis() - this.getStartTime();
        AdStatistics.reportGroupFailure(context, this.groupId, this.getLastAd(), this.positionId,
                false, errorMsg, "groupfialed",
                totalRequestTime, this.isFromCache());

    }

    @Override
    public boolean canDoNext() {
        return true;
    }

    @Override
    public void sortAds(List<AdConfig> configList) {

        // Sorts in place, highest decayed weight first: score = weight × decayRate^requestCount.
        // With weight 100, rate 0.5 and 2 requests the score is 25; with weight 40, rate 0.9 and 1
        // request it is 36, so the second config is tried first.
        Collections.sort(configList, new Comparator<AdConfig>() {
            @Override
            public int compare(AdConfig o1, AdConfig o2) {
                return compareDecayedWeight(o1, o2);
            }

            private int compareDecayedWeight(AdConfig o1, AdConfig o2) {
                // Counts are read from AdCacheHelper on every comparison, so they reflect the
                // requests recorded up to the moment of sorting.
                int o1Level = AdCacheHelper.getInstance(context.getApplicationContext()).getRequestCount(o1.adId, o1.adType);
                int o2Level = AdCacheHelper.getInstance(context.getApplicationContext()).getRequestCount(o2.adId, o2.adType);
                AdLog.d("GroupRewardAdTask", "ascSort.." + o1.adId + (o1.getWeight() * Math.pow(o1.getDecayRate(), o1Level)) + "o2=" + o2.adId + o2.getWeight() * Math.pow(o2.getDecayRate(), o2Level));

                return Double.compare(o2.getWeight() * Math.pow(o2.getDecayRate(), o2Level), o1.getWeight() * Math.pow(o1.getDecayRate(), o1Level));  //降序
            }

        });


    }

    /**
     * Adapts the loader's state callbacks to the caller's LoadRewardListener; when that listener
     * is null, caller notifications are dropped while reporting and chain control still run.
     */
    private class RewardListenerWrapper implements JJAdManager.AdStateListener {

        private final JJAdManager.LoadRewardListener listener;

        public RewardListenerWrapper(JJAdManager.LoadRewardListener listener) {
            this.listener = listener;
        }

        public void notifyError(String pdErrorCode) {
            if (listener != null) {
                AdLog.d("GroupRewardAdTask", "onError");
                listener.onError(pdErrorCode);
            }
        }

        @Override
        public void onAdFailed(int errorCode, String message, AdConfig adConfig) {
            AdLog.d("GroupRewardAdTask", "onError");

            // The failure is reported against the config that failed before onNewRound moves to
            // the next one.
            reportAdEvent(adConfig, positionId, false, String.valueOf(errorCode),
                    message, false);
            onNewRound(message);
        }

        @Override
        public void onAdReady(AdConfig adConfig) {
            if (listener != null) {
                AdLog.d("GroupRewardAdTask", "onLoaded");
                listener.onLoaded();
            }
            reportAdEvent(adConfig, positionId, true, String.valueOf(0),
                    "success", false);

            // Runs last, after the caller has been told and the success has been reported.
            onSuccess();

        }

        @Override
        public void onAdShown() {
            if (listener != null) {
                AdLog.d("GroupRewardAdTask", "onShowed");
                listener.onShowed();
            }
        }

        @Override
        public void onAdClicked() {
            if (listener != null) {
                AdLog.d("GroupRewardAdTask", "onClosed");
                listener.onClosed();
            }
        }

        @Override
        public void onAdClosed() {
            if (listener != null) {
                AdLog.d("GroupRewardAdTask", "onVideoComplete");
                listener.onVideoComplete();
            }
        }

        @Override
        public void onAdSkipped() {
            if (listener != null) {
                AdLog.d("GroupRewardAdTask", "onRewarded");
                listener.onRewarded();
            }
        }


    }
}
