/*
 * Wraps one OPPO INativeTempletAdView. The constructor records config and fromId. bindAd stores
 * the feed listener, adds the template's view as a child and renders it. bindAd must run before
 * handleAdClose or onDestroy, since both read the partner ad it sets.
 */
package com.smart.system.advertisement.platform.view;

import android.content.Context;

import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.log.AdLog;

/**
 * Holds one OPPO template ad view. When that ad is closed it leaves its parent and tells its
 * listeners.
 */
public class ExpressFeedView extends AdBaseView<INativeTempletAdView> {
    private static final String TAG = "ExpressFeedView";
    private JJAdManager.FeedAdListener feedListener;

    public ExpressFeedView(Context context, AdConfig adConfig, String fromId) {
        super(context);
        setAdConfigData(adConfig);
        setFromId(fromId);
    }

    public void bindAd(JJAdManager.FeedAdListener listener, INativeTempletAdView adView) {
        // Only one feed listener is kept; binding again replaces it.
        feedListener = listener;
        setPartnerAd(adView);
        addView(adView.getAdView());
        adView.render();
    }

    /**
     * Closes of other views' ads are ignored.
     */
    public void handleAdClose(INativeTempletAdView adView) {
        if (adView != getPartnerAd()) {
            return;
        }
        AdLog.debug(TAG, "handleAdClose ->");
        // The view leaves its parent before either listener runs, so both see it already detached.
        removeFromParent(this);
        if (feedListener != null) {
            feedListener.onAdViewClosed(this);
        }
        if (getFeedViewOperateListener() != null) {
            getFeedViewOperateListener().onRemoveView();
        }
    }

    @Override
    public void onDestroy() {
        // Destroys only the OPPO ad; this view's own children and listeners are left as they are.
        getPartnerAd().destroy();
    }
}
