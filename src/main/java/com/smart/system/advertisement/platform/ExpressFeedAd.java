/*
 * Loads template-rendered native feed ads through the heytap mobad NativeTempletAd API and wraps
 * each result in an ExpressFeedView. loadExpressListAd checks the context and builds an AdRequest,
 * then tries loadCachedAds. Only when that returns false does it call onPreLoad, which asks the
 * SDK for a fresh ad. The SDK listener sends success to onFeedAdsLoaded, failures to onLoadFailed,
 * and close events to the views held in adViews. The destroyed flag is shared by the callbacks and
 * destroy(); it picks the statistics code and blocks the retry after a failed fresh load.
 */
package com.smart.system.advertisement.platform;

import android.app.Activity;
import android.content.Context;

import com.heytap.msp.mobad.api.ad.NativeTempletAd;
import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.heytap.msp.mobad.api.params.NativeAdSize;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.BaseAd;
import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.platform.view.ExpressFeedView;
import com.smart.system.advertisement.statistics.AdStatistics;
import com.smart.jjadsdk.common.base.DeviceInfo;
import com.smart.jjadsdk.common.util.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ExpressFeedAd extends BaseAd {
    private static final String logTag = "c";

    //所有加载好的对象
    List<WeakReference<AdBaseView>> adViews = Collections.synchronizedList(new LinkedList<>());
    /**
     * Only the ad from the latest onPreLoad call is kept here, so destroy() releases that one
     * alone.
     */
    private NativeTempletAd nativeAd;
    /**
     * Set by destroy(), or by a success callback that finds its Activity destroyed. The
     * constructor and each loadExpressListAd call reset it to false.
     */
    private boolean destroyed = false;

    public ExpressFeedAd(Context context) {
        AdLog.debug(logTag, "MyTTExpressFeedAd");
        destroyed = false;
    }

    /**
     * Only an Activity context is accepted. Any other context, or a destroyed Activity, gets
     * onAdsLoaded with a null first argument and code "0", and no request is made.
     */
    public void loadExpressListAd(final Context context, final String positionId, int reqCount, AdConfig adConfig, boolean isNightMode, JJAdManager.FeedAdListener listener, AdPosition position) {
        AdLog.debug(logTag, "loadExpressListAd ->");
        // Cleared here so an instance used again after destroy() can load, and can retry after a
        // failure.
        destroyed = false;
        if (!(context instanceof Activity)) {
            if (listener != null) {
                listener.onAdsLoaded(null, adConfig, "0", "need activity");
            }
            return;
        }

        if (JJAdManager.isDestroy((Activity) context)) {
            if (listener != null) {
                listener.onAdsLoaded(null, adConfig, "0", "isDestory");
            }

            return;
        }

        AdRequest adRequest = new AdRequest.Builder()
                .setAdRequest(adConfig)
                .setPositionId(positionId)
                .setPosition(position)
                .setFeedListener(listener)
                .build();

        // When the cache satisfies the request the method stops here, and no SDK request is made.
        if (loadCachedAds(context, reqCount, adConfig, adRequest)) {
            return;
        }
        AdLog.debug(logTag, "缓存没广告，从穿山甲拿广告 ");
        //如果没有广告预拉取广告
        onPreLoad(adRequest, context, reqCount, false, false);
    }

    @Override
    public void onPreLoad(final AdRequest request, final Context context, int reqCount, boolean fromAliveCache, boolean fromCache) {
        //通过position设置的宽度优先
        int width = request.getPosition().getWidth() != 0 ? request.getPosition().getWidth() : DisplayUtils.pxToDp(context, getMinWidth(context));
        int height = request.getPosition().getHeight();
        AdLog.debug(logTag, "LoadExpressFeedAdFromTT 从穿山甲拿广告");

        // 标志广告请求开始
        markRequestStart();
        // 渠道广告统计: 请求广告
        if (fromAliveCache) {
            AdStatistics.trackRequest(context, request.getAdRequest(), request.getPositionId(), 1);
        } else if (fromCache) {
            AdStatistics.trackRequest(context, request.getAdRequest(), request.getPositionId(), 2);
        } else {
            AdStatistics.trackRequest(context, request.getAdRequest(), request.getPositionId(), 3);
        }
        // Each call builds its own NativeTempletAd and listener, so results go to this call's
        // context, request, size and cache flags, and an ad released by destroy() is not reused.
        NativeAdSize adSize = new NativeAdSize.Builder()
                .setWidthInDp(width)
                .setHeightInDp(height)
                .build();
        nativeAd =new NativeTempletAd(context, request.getAdRequest().placementId, adSize, new INativeTempletAdListener() {
            @Override
            public void onAdSuccess(List<INativeTempletAdView> adList) {
                if (adList != null && adList.size() > 0) {

                    // This catches an Activity destroyed while the request was in flight. The flag
                    // then stays true for this instance until the next loadExpressListAd, so
                    // onLoadFailed also sees it.
                    if (context != null && context instanceof Activity && JJAdManager.isDestroy((Activity) context)) {
                        //当前上下文已被销毁，修改destroyed标记
                        destroyed = true;
                    }
                    // The order differs from trackRequest: destroyed is checked first and reports
                    // 3 with the extra flag. fromCache is checked before fromAliveCache, and a
                    // plain fresh load uses the shorter overload.
                    if (destroyed) {
                        AdStatistics.trackRequestResult(context, request.getAdRequest(), request.getPositionId(),
                                true, "0", "success", getRequestDuration(), true, 3);
                    } else if (fromCache) {
                        AdStatistics.trackRequestResult(context, request.getAdRequest(), request.getPositionId(),
                                true, "0", "success", getRequestDuration(), true, 2);
                    } else if (fromAliveCache) {
                        AdStatistics.trackRequestResult(context, request.getAdRequest(), request.getPositionId(),
                                true, "0", "success", getRequestDuration(), true, 1);
                    } else {
                        // 渠道广告统计: 广告请求成功
                        AdStatistics.trackRequestResult(context, request.getAdRequest(), request.getPositionId(),
                                true, "0", "success", getRequestDuration());
                    }
                    List<AdBaseView> views = new ArrayList<>();
                    // Only the first ad of the list is wrapped, however many the SDK returned.
                    ExpressFeedView feedView = new ExpressFeedView(context, request.getAdRequest(), request.getPositionId());
                    feedView.bindAd(request.getFeedListener(), adList.get(0));
                    feedView.setUseCache(false);
                    views.add(feedView);
                    // Registered so that a later onAdClose or destroy() can reach this view.
                    adViews.add(new WeakReference<>(feedView));
                    // Hands on a one-element list together with both source flags and the current
                    // destroyed state.
                    onFeedAdsLoaded(context, request, fromAliveCache, views, fromCache, destroyed);
                } else {
                    AdLog.debug(logTag, "onNativeExpressAdLoad --> empty datas");
                    // A null or empty list is treated as a failure with code 0 and goes down the
                    // same path as an SDK error.
                    onLoadFailed(0, "no data", context, request, fromAliveCache, fromCache);
                }
            }

            @Override
            public void onAdFailed(NativeAdError nativeAdError) {
                onLoadFailed(nativeAdError.getCode(), nativeAdError.getMsg(), context, request, fromAliveCache, fromCache);
            }

            @Override
            public void onRenderSuccess(INativeTempletAdView view) {

            }

            @Override
            public void onRenderFailed(NativeAdError error, INativeTempletAdView view) {

            }

            @Override
            public void onAdClick(INativeTempletAdView adView) {
                AdStatistics.trackClick(context, request.getAdRequest(), request.getPositionId()); // 更新点击计数
            }

            @Override
            public void onAdShow(INativeTempletAdView adView) {
                AdLog.debug(logTag, "onAdShow -->");
                AdStatistics.trackShow(context, request.getAdRequest(), request.getPositionId()); // 更新展示计数
            }

            @Override
            public void onAdClose(INativeTempletAdView adView) {
                // Each live ExpressFeedView in adViews receives the closed SDK view, not only the
                // one bound to it. Cleared references and other AdBaseView types are skipped.
                if (!adViews.isEmpty()) {
                    for (WeakReference<AdBaseView> adViewWR : adViews) {
                        if (adViewWR != null) {
                            AdLog.debug(logTag, "onDestroy call");
                            AdBaseView adView1 = adViewWR.get();
                            if (adView1 != null && adView1 instanceof ExpressFeedView) {
                                ((ExpressFeedView) adView1).handleAdClose(adView);
                            }
                        }
                    }
                }
            }
        });
        // Starts the request; its results arrive only through the listener built above.
        nativeAd.loadAd();
    }

    /**
     * Failures are tracked with the same code order as the success path. Only cache-driven loads
     * clear isLoading. An alive-cache failure calls onAdLoadResult with false. A fresh-load failure calls
     * onAdsLoaded with null and, unless destroyed, retries through preLoadAd. A plain cache failure
     * notifies no listener.
     */
    private void onLoadFailed(int errorCode, String errorMsg, Context context, AdRequest request,
                              boolean fromAliveCache, boolean fromCache) {
        // 标志广告请求结束（失败）
        if (destroyed) {
            AdStatistics.trackRequestResult(context, request.getAdRequest(), request.getPositionId(),
                    false, String.valueOf(errorCode), errorMsg, getRequestDuration(), true, 3);
        } else if (fromCache) {
            AdStatistics.trackRequestResult(context, request.getAdRequest(), request.getPositionId(),
                    false, String.valueOf(errorCode), errorMsg, getRequestDuration(), true, 2);
        } else if (fromAliveCache) {
            AdStatistics.trackRequestResult(context, request.getAdRequest(), request.getPositionId(),
                    false, String.valueOf(errorCode), errorMsg, getRequestDuration(), true, 1);
        } else {
            // 渠道广告统计: 广告请求失败
            AdStatistics.trackRequestResult(context, request.getAdRequest(), request.getPositionId(),
                    false, String.valueOf(errorCode), errorMsg, getRequestDuration());
        }
        if (fromCache || fromAliveCache) {
            isLoading = false;
        }
        if (fromAliveCache) {
            if (request.getFeedListener() != null) {
                request.getFeedListener().onAdLoadResult(false, request.getAdRequest(), String.valueOf(errorCode), errorMsg);
            }
        } else {
            if (!fromCache) {
                if (request.getFeedListener() != null) {
                    request.getFeedListener().onAdsLoaded(null, request.getAdRequest(), String.valueOf(errorCode), errorMsg);
                }
                if (!destroyed) {
                    // A failed fresh load does not clear isLoading, so its current value is what
                    // preLoadAd receives.
                    preLoadAd(context, request, isLoading);
                }
            }
        }
    }


    @Override
    public void destroy() {
        AdLog.debug(logTag, "onDestroy ->");
        // Set before releasing anything, so a failure callback still in flight takes code 3 and
        // skips the retry.
        destroyed = true;

        if (nativeAd != null) {
            nativeAd.destroyAd();
        }
        if (!adViews.isEmpty()) {
            for (WeakReference<AdBaseView> adView : adViews) {
                if (adView != null) {
                    AdLog.debug(logTag, "onDestroy call");
                    AdBaseView adb = adView.get();
                    if (adb != null) {
                        // Each live view gets onDestroy before its reference is cleared. The list
                        // is then emptied, so a second destroy() finds no views to release.
                        adb.onDestroy();
                    }
                    adView.clear();
                }
            }
            adViews.clear();
        }
    }

    @Override
    public void onPageResume() {
        AdLog.debug(logTag, "onResume ->");
    }

    @Override
    public void onPagePause() {
        AdLog.debug(logTag, "onPause ->");
    }

    private int getMinWidth(Context mContext) {
        // Example: a 1080 x 2340 px screen returns 1080 in both orientations.
        int result = Math.min(DeviceInfo.getScreenWidth(mContext), DeviceInfo.getScreenHeight(mContext));
        AdLog.debug(logTag, "min width = " + result);
        return result;
    }
}
