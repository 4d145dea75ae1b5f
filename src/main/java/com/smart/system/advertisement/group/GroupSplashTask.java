/*
 * Loads a splash ad for an ad group by trying its configs one after another through
 * SerialRequestTask, ordered by weight decayed by each config's request count. Every request is
 * counted before the BaseAdManager is asked to fill the container, and the wrapper reports each
 * outcome, moves to the next config on error through onNewRound and closes the chain on load
 * through onSuccess. When the whole group fails, handleFailure first leaves the splash by starting
 * the caller's close intent and optionally finishing the activity, then passes the error on.
 */
package com.smart.system.advertisement.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.cache.manager.AdCacheHelper;
import com.smart.system.advertisement.loader.BaseAdManager;
import com.smart.system.advertisement.log.AdLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupSplashTask extends SerialRequestTask {
    private final Activity activity;
    private final ViewGroup container;
    private final SplashListenerWrapper listenerWrapper;
    private final boolean finishOnJump;
    private final AdPosition position;

    private String positionId;

    public GroupSplashTask(Activity activity, String positionId, ViewGroup container, String groupID,
                           JJAdManager.LoadSplashListener listener, boolean finishOnJump, AdPosition position) {
        super(activity, positionId, groupID);

        this.activity = activity;
        this.container = container;
        listenerWrapper = new SplashListenerWrapper(listener);
        this.finishOnJump = finishOnJump;
        this.position = position;
        this.positionId = positionId;
    }

    @Override
    public void startRequest(Context mContext, String positionId, AdConfig apConfig, BaseAdManager adManager) {

        // This task never switches to cache-preload mode, so every splash request feeds the decay
        // count used in sortAds.
        AdCacheHelper.getInstance(mContext.getApplicationContext()).recordRequest(apConfig.adId, apConfig.adType);

        // The same container, activity, finishOnJump flag and position are reused for every config
        // in the group.
        adManager.loadSplash(activity, positionId, container, apConfig, listenerWrapper, finishOnJump, position);
    }

    @Override
    public void handleFailure(String pdErrorCode) {
        // The jump runs before the caller hears of the error, and it happens even when no listener
        // was given, in which case no intent is started but the activity can still finish.
        jumpToMain();
        listenerWrapper.notifyError("group", pdErrorCode);

    }

    @Override
    public void sortAds(List<AdConfig> configList) {
        Collections.sort(configList, new Comparator<AdConfig>() {
            @Override
            public int compare(AdConfig o1, AdConfig o2) {
                return compareDecayedWeight(o1, o2);
            }

            private int compareDecayedWeight(AdConfig o1, AdConfig o2) {
                int o1Level = AdCacheHelper.getInstance(activity.getApplicationContext()).getRequestCount(o1.adId, o1.adType);
                int o2Level = AdCacheHelper.getInstance(activity.getApplicationContext()).getRequestCount(o2.adId, o2.adType);
                AdLog.d("GroupSplashAdTask", "ascSort.." + o1.adId + (o1.getWeight() * Math.pow(o1.getDecayRate(), o1Level)) + "o2=" + o2.adId + o2.getWeight() * Math.pow(o2.getDecayRate(), o2Level));

                // Descending by weight × decayRate^requestCount; for example weight 80, rate 0.8
                // and 1 request give 64, which ranks below weight 70 with no requests, scoring 70.
                return Double.compare(o2.getWeight() * Math.pow(o2.getDecayRate(), o2Level), o1.getWeight() * Math.pow(o1.getDecayRate(), o1Level));  //降序
            }

        });
    }

    private void jumpToMain() {
        AdLog.d("GroupSplashAdTask", "jump");
        startMainActivity(activity, listenerWrapper);
        // Finishes only when finishOnJump is set and the activity is not already finishing.
        if (activity != null && !activity.isFinishing()) {
            if (finishOnJump) {
                activity.finish();
                AdLog.d("GroupSplashAdTask", "jump -> finish");
            }
        }
    }

    private class SplashListenerWrapper implements JJAdManager.LoadSplashListener {

        private final JJAdManager.LoadSplashListener listener;

        public SplashListenerWrapper(JJAdManager.LoadSplashListener listener) {
            this.listener = listener;
        }

        public void notifyError(String code, String message) {
            if (listener != null) {
                listener.onError(code, message);
            }
        }

        @Override
        public void onAdClick() {
            if (listener != null) {
                AdLog.d("GroupSplashAdTask", "onAdClick");
                listener.onAdClick();
            }
        }

        @Override
        public void onTTAdClick() {
            if (listener != null) {
                AdLog.d("GroupSplashAdTask", "onTTAdClick");
                listener.onTTAdClick();
            }
        }

        @Override
        public void onAdClose() {
            if (listener != null) {
                AdLog.d("GroupSplashAdTask", "onAdClose");
                listener.onAdClose();

            }
        }

        @Override
        public void onError(String code, String message) {
            AdLog.d("GroupSplashAdTask", "onError");
            reportAdEvent(getCurrentAd(), positionId, false, code,
                    message, false);


            // Code and message are joined for the next round, e.g. code "12" and message "no fill"
            // become "12 : no fill".
            onNewRound(code + " : " + message);
        }

        /**
         * A timeout is reported as a failure with code "0" but does not call onNewRound, so it
         * moves the chain no further here.
         */
        @Override
        public void onTimeout() {
            reportAdEvent(getCurrentAd(), positionId, false, String.valueOf(0)
                    , "onTimeout", false);
            if (listener != null) {
                AdLog.d("GroupSplashAdTask", "onTimeout");
                listener.onTimeout();
            }
        }

        @Override
        public void onADExposure() {

            if (listener != null) {
                AdLog.d("GroupSplashAdTask", "onADExposure");
                listener.onADExposure();
            }

        }

        @Override
        public void onAdLoaded() {
            if (listener != null) {
                AdLog.d("GroupSplashAdTask", "onAdLoaded");
                listener.onAdLoaded();
            }
            reportAdEvent(getCurrentAd(), positionId, true, String.valueOf(0)
                    , "success", false);

            // Runs after the caller is told and success is reported against the current config.
            onSuccess();

        }

        @Override
        public void onAdSkip() {
            if (listener != null) {
                AdLog.d("GroupSplashAdTask", "onAdSkip");
                listener.onAdSkip();
            }
        }

        @Override
        public void onADDismissed() {
            if (listener != null) {
                AdLog.d("GroupSplashAdTask", "onADDismissed");
                listener.onADDismissed();
            }
        }

        @Override
        public void onGlobalTimeout() {
            if (listener != null) {
                AdLog.d("GroupSplashAdTask", "onGlobalTimeout");
                listener.onGlobalTimeout();
            }
        }

        @Override
        public Intent getSplashCloseIntent() {
            if (listener != null) {
                AdLog.d("GroupSplashAdTask", "getSplashCloseIntent");
                return listener.getSplashCloseIntent();
            }
            // With no listener there is no close intent, so startMainActivity starts nothing.
            return null;
        }


    }

    /**
     * The activity parameter shadows the field; a null activity or listener is only logged, and a
     * null close intent means no activity is started.
     */
    private void startMainActivity(Activity activity, JJAdManager.LoadSplashListener listener) {
        AdLog.d("GroupSplashAdTask", "startMainActivity -->");
        if (listener == null || activity == null) {
            AdLog.d("GroupSplashAdTask", "startMainActivity Illegal params.");
        } else {
            Intent intent = listener.getSplashCloseIntent();
            if (intent != null) {
                AdLog.d("GroupSplashAdTask", "startMainActivity --> intent=" + intent);
                activity.startActivity(intent);
            }
        }
    }
}
