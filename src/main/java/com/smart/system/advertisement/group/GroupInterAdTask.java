/*
 * Reuses BannerAdLoader for interstitial ads and changes only the log tag and the request, which
 * goes to the manager's loadBannerAd.
 */
package com.smart.system.advertisement.group;

import android.content.Context;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.loader.BaseAdManager;
import com.smart.system.advertisement.log.AdLog;

/**
 * 分组请求插屏广告任务
 */
public class GroupInterAdTask extends BannerAdLoader {

    public GroupInterAdTask(Context context, String scene, String configName,
                            JJAdManager.AdEventListener listener, AdPosition position) {
        super(context, scene, configName, listener, position);
    }

    @Override
    protected void requestAd(BaseAdManager mAdManager, AdConfig adConfig, AdListener listener) {
        AdLog.debug("GroupInterAdTask", "requestAd -> adData= " + adConfig + " this= " + hashCode());
        // The listener must implement InterstitialAdListener, otherwise this cast throws
        // ClassCastException.
        mAdManager.loadBannerAd(mContext, mScene, adConfig, (JJAdManager.InterstitialAdListener) listener, mPosition);
    }

    @Override
    protected String getLogTag() {
        return "GroupInterAdTask";
    }

}
