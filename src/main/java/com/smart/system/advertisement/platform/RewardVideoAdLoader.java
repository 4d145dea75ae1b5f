/*
 * Loads a rewarded video through the heytap mobad RewardVideoAd API and, when showQuickly is set,
 * plays it as soon as it is ready. showRewardAd ignores calls while a request is pending and
 * rejects a destroyed Activity. It then resets the per-video flags and loads with the fetch
 * timeout from AdConfigCache. The SDK listener clears requesting on success or failure. It maps
 * playback events to the caller's AdStateListener and to AdStatistics events 1, 2 and 6.
 * rewardDone and playCompleted are shared by the completion, close and reward callbacks.
 */
package com.smart.system.advertisement.platform;

import android.app.Activity;

import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.BaseAd;
import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.ad.AdConfigCache;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

public class RewardVideoAdLoader extends BaseAd {

    /**
     * rewardDone and playCompleted stop completion and reward from both being tracked: whichever
     * arrives second is skipped. Each load resets them, so every video is tracked.
     */
    private boolean rewardDone = false;
    private boolean playCompleted = false;
    private RewardVideoAd rewardAd;
    /**
     * Blocks overlapping loads. It is set before the SDK object is created and cleared only by
     * onAdSuccess or by the onAdFailed variant with an int code.
     */
    private boolean requesting = false;

    public void showRewardAd(final Activity activity, final String positionId, final AdConfig adConfig,
                             final JJAdManager.AdStateListener listener, final boolean showQuickly) {

        String logTag = "OppoRewardVideoAd";
        AdLog.debug(logTag, "showRewardAd ->" + "isShowQuikcly" + showQuickly);
        // A second call while a load is pending returns without notifying the listener.
        if (requesting) {
            AdLog.debug(logTag, "ad is requesting.");
            return;
        }
        if (JJAdManager.isDestroy(activity)) {
            if (listener != null) {
                listener.onAdFailed(0, "isDestory", adConfig);
            }
            return;
        }
        requesting = true;
        rewardDone = false;
        playCompleted = false;
        // 标志广告请求开始
        markRequestStart();
        // A non-quick load is tracked with source code 1 and a quick one with 3. The result
        // callbacks below use the matching variant.
        if (!showQuickly) {
            // 渠道广告统计: 请求广告
            AdStatistics.trackRequest(activity, adConfig, positionId, 1);
        } else {
            // 渠道广告统计: 请求广告
            AdStatistics.trackRequest(activity, adConfig, positionId, 3);
        }
        rewardAd = new RewardVideoAd(activity, adConfig.placementId,
                new IRewardVideoAdListener() {
                    @Override
                    public void onAdSuccess() {
                        AdLog.debug(logTag, "onAdSuccess ->");
                        requesting = false;
                        // 标志广告请求结束（成功）
                        if (!showQuickly) {
                            AdStatistics.trackRequestResult(activity, adConfig, positionId,
                                    true, "0", "success", getRequestDuration(), true, 1);
                        } else {
                            // 渠道广告统计: 广告请求成功
                            AdStatistics.trackRequestResult(activity, adConfig, positionId,
                                    true, 0, "success", getRequestDuration());
                        }

                        if (listener != null) {
                            listener.onAdReady(adConfig);
                        }
                        // Without showQuickly the ad is only loaded, and no other method of this
                        // class calls showAd. With it, isReady must also hold before the ad is
                        // shown.
                        if (showQuickly && rewardAd.isReady()) {
                            rewardAd.showAd();
                        }
                    }

                    @Override
                    public void onAdFailed(String msg) {

                    }

                    @Override
                    public void onAdFailed(int errCode, String errMsg) {
                        requesting = false;
                        if (listener != null) {
                            listener.onAdFailed(errCode, errMsg, adConfig);
                        }
                        // 标志广告请求结束（失败）
                        if (!showQuickly) {
                            AdStatistics.trackRequestResult(activity, adConfig, positionId,
                                    false, String.valueOf(errCode), errMsg, getRequestDuration(), true, 1);
                        } else {
                            // 渠道广告统计: 广告请求失败
                            AdStatistics.trackRequestResult(activity, adConfig, positionId,
                                    false, String.valueOf(errCode), errMsg, getRequestDuration());
                        }
                    }

                    @Override
                    public void onVideoPlayStart() {
                        // The show is marked before trackShow and before the listener hears
                        // onAdShown.
                        AdStatistics.markShow();
                        AdStatistics.trackShow(activity, adConfig, positionId); // 更新计数
                        if (listener != null) {
                            listener.onAdShown();
                        }
                    }

                    @Override
                    public void onVideoPlayComplete() {
                        AdLog.debug(logTag, "onVideoComplete ->");
                        // Set before rewardDone is checked, so a reward arriving later sees
                        // completion and skips event 2.
                        playCompleted = true;
                        if (listener != null) {
                            // Completion reaches the listener as onAdClosed.
                            listener.onAdClosed();
                        }
                        if (rewardDone) {
                            AdLog.debug(logTag, "no statistical 2");
                        } else {
                            // 奖励回调未触发时才统计
                            AdStatistics.trackAdEvent(activity, adConfig, positionId, 1);
                        }
                    }

                    @Override
                    public void onVideoPlayError(String msg) {
                        AdLog.debug(logTag, "onVideoPlayError ->");
                    }

                    @Override
                    public void onVideoPlayClose(long closeTimeMillis) {
                        AdLog.debug(logTag, "onVideoPlayClose ->");
                        // Closing also sets rewardDone, so a completion after the close does not
                        // track event 1. The close reaches the listener as onAdClicked and is
                        // tracked as event 6.
                        rewardDone = true;
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                        AdStatistics.trackAdEvent(activity, adConfig, positionId, 6);
                    }

                    @Override
                    public void onAdClick(long clickTimeMillis) {

                    }

                    @Override
                    public void onLandingPageOpen() {
                        AdLog.debug(logTag, "onLandingPageOpen ->");
                    }

                    @Override
                    public void onLandingPageClose() {
                        AdLog.debug(logTag, "onLandingPageClose ->");
                    }

                    // Closing is told only by onVideoPlayClose. Event 2 is tracked only if
                    // completion has not been seen.
                    @Override
                    public void onReward(Object... objects) {
                        AdLog.debug(logTag, "onRewardVerify -> rewardVerify= ");
                        //获得奖励验证结果,激励视频的发奖接口
                        if (listener != null) {
                            // The reward reaches the listener as onAdSkipped.
                            listener.onAdSkipped();
                        }
                        rewardDone = true;
                        // Example: complete then reward tracks only event 1, and reward then
                        // complete tracks only event 2. A close before either event suppresses
                        // event 1 but not event 2.
                        if (playCompleted) {
                            AdLog.debug(logTag, "no statistical 1");
                        } else {
                            // 播放完成回调未触发时才统计
                            AdStatistics.trackAdEvent(activity, adConfig, positionId, 2);
                        }
                    }
                });
        // The timeout is read from AdConfigCache at each load, so a change applies to the next
        // request.
        RewardVideoAdParams adParams = new RewardVideoAdParams.Builder().setFetchTimeout(AdConfigCache.fetchTimeout)
                .build();
        rewardAd.loadAd(adParams);
    }

    @Override
    public void destroy() {
        // Only the most recent RewardVideoAd is released.
        if (rewardAd != null) {
            rewardAd.destroyAd();
        }
    }

    @Override
    public void onPageResume() {
    }

    @Override
    public void onPagePause() {
    }
}
