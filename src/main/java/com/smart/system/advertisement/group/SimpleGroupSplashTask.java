/*
 * Loads a splash ad for an ad group by trying its configs one after another through
 * SerialRequestTask, without recording requests or overriding config order. The wrapper reports
 * each outcome, moves to the next config on error through onNewRound and stops through onSuccess
 * on load. When the whole group fails, handleFailure starts the caller's close intent, optionally
 * finishes the activity, then passes the error to the caller.
 */
package com.smart.system.advertisement.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.loader.BaseAdManager;
import com.smart.system.advertisement.log.AdLog;

public class SimpleGroupSplashTask extends SerialRequestTask {

    private final Activity activity;

    private final ViewGroup container;

    private final SimpleSplashListenerWrapper listenerWrapper;
    private final boolean finishOnJump;

    private final AdPosition position;

    private String positionId;


    public SimpleGroupSplashTask(Activity activity, String positionId, ViewGroup container, String groupID,
                                 JJAdManager.LoadSplashListener listener, boolean finishOnJump, AdPosition position) {
        super(activity, positionId, groupID);

        this.activity = activity;
        this.container = container;
        listenerWrapper = new SimpleSplashListenerWrapper(listener);
        this.finishOnJump = finishOnJump;
        this.position = position;
        // Kept so wrapper callbacks can report events against this position.
        this.positionId = positionId;
    }

    @Override
    public void startRequest(Context mContext, String positionId, AdConfig apConfig, BaseAdManager adManager) {

        // Unlike GroupSplashTask, nothing is recorded in AdCacheHelper before loading, so the
        // order of tries stays as the base task sets it.
        adManager.loadSplash(activity, positionId, container, apConfig, listenerWrapper, finishOnJump, position);
    }

    @Override
    public void handleFailure(String pdErrorCode) {
        // Leaving the splash comes before the error callback, and the activity can still finish
        // when the caller gave no listener, since the wrapper itself is never null.
        jumpToMain();
        listenerWrapper.notifyError("group", pdErrorCode);

    }

    private void jumpToMain() {
        AdLog.d("GroupSplashAdTask", "jump");
        startMainActivity(activity, listenerWrapper);
        // Finishes only if finishOnJump is set and the activity is not already finishing.
        if (activity != null && !activity.isFinishing()) {
            if (finishOnJump) {
                activity.finish();
                AdLog.d("GroupSplashAdTask", "jump -> finish");
            }
        }
    }

    /**
     * Passes loader callbacks to the caller's LoadSplashListener only when it is non-null; without
     * one, getSplashCloseIntent yields null, so no close intent is started.
     */
    private class SimpleSplashListenerWrapper implements JJAdManager.LoadSplashListener {

        private final JJAdManager.LoadSplashListener listener;

        public SimpleSplashListenerWrapper(JJAdManager.LoadSplashListener listener) {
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


            // The next round gets code and message joined, e.g. "12 : no fill".
            onNewRound(code + " : " + message);
        }

        /**
         * Here the caller hears of the timeout before it is reported, and no next round is
         * started.
         */
        @Override
        public void onTimeout() {
            if (listener != null) {
                AdLog.d("GroupSplashAdTask", "onTimeout");
                listener.onTimeout();
            }
            reportAdEvent(getCurrentAd(), positionId, false, String.valueOf(0)
                    , "onTimeout", false);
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

            // Runs last, after the caller is told and the success is reported against the current
            // config.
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
            return null;
        }
    }

    /**
     * A null activity or listener is only logged; otherwise the close intent is started when the
     * listener supplies one.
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
