/*
 * Loads a rewarded ad for an ad group by trying its configs one after another through
 * SerialRequestTask, like GroupRewardTask but without counting requests or overriding ordering, so
 * config order and end-of-group handling come from the base task. The wrapper reports each
 * outcome, moves on through onNewRound on failure and stops through onSuccess once an ad is ready.
 */
package com.smart.system.advertisement.group;

import android.content.Context;

import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.loader.BaseAdManager;
import com.smart.system.advertisement.log.AdLog;

public class SimpleGroupRewardTask extends SerialRequestTask {

    private boolean autoShow = false;

    private String positionId;

    private final SimpleRewardListenerWrapper listenerWrapper;

    public SimpleGroupRewardTask(Context appContext, String positionId, String groupID, JJAdManager.LoadRewardListener listener, boolean autoShow) {
        super(appContext, positionId, groupID);
        this.autoShow = autoShow;
        this.positionId = positionId;
        listenerWrapper = new SimpleRewardListenerWrapper(listener);
        // Marks the task as a cache preload when it will not show the ad on load.
        setFromCache(!autoShow);
    }

    @Override
    public void startRequest(Context mContext, String positionId, AdConfig apConfig, BaseAdManager adManager) {

        // No request is recorded here, so this task never changes the decay counts GroupRewardTask
        // sorts by.
        adManager.loadRewardAd(mContext, positionId, apConfig, listenerWrapper, autoShow);

    }

    @Override
    public void handleFailure(String pdErrorCode) {
        listenerWrapper.notifyError(pdErrorCode);
    }

    /**
     * Forwards loader callbacks to the caller's LoadRewardListener only when it is non-null;
     * reporting and chain control run regardless.
     */
    private class SimpleRewardListenerWrapper implements JJAdManager.AdStateListener {

        private final JJAdManager.LoadRewardListener listener;

        public SimpleRewardListenerWrapper(JJAdManager.LoadRewardListener listener) {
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

            // Reported against the failed config before the next round starts.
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
            // The caller is told first, then the success is reported, then onSuccess hands control
            // back to the base task.
            reportAdEvent(adConfig, positionId, true, String.valueOf(0),
                    "success", false);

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
