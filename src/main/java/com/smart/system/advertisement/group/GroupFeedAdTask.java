/*
 * Plugs feed-ad loading into ParallelRequestTask for one ADUnifiedListener. createListener builds
 * a FeedListenerAdapter for each config, and requestAd passes it to the manager's loadFeedAd
 * together with the requested count and the night-mode flag. The adapter's onAdsLoaded reports the
 * outcome and routes it to the inherited handleFail or handleSuccess. onAdReady stores the chosen
 * config and views as a cache, which isCacheEmpty reads. deliverSuccess and deliverFailure hand
 * the listener either that cache or the fresh result, with failure delivered as
 * loadAdSuccess(null), and onTaskDone drops the cache.
 */
package com.smart.system.advertisement.group;

import android.content.Context;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.loader.BaseAdManager;
import com.smart.system.advertisement.log.AdLog;

import java.util.List;

/**
 * 分组请求Feed广告列表任务
 */
public class GroupFeedAdTask extends ParallelRequestTask<List<AdBaseView>> {

    /**
     * Ad views stored by onAdReady and handed out by deliverSuccess when it is asked for the
     * cached result; onTaskDone empties the list and nulls this field.
     */
    private List<AdBaseView> cachedAdViews;
    private JJAdManager.ADUnifiedListener unifiedListener;
    /**
     * Maximum number of ads passed to every loadFeedAd call this task makes.
     */
    private int adCount;
    private boolean isNightMode;

    /**
     * Fills the inherited mContext, mScene, mConfigName and mPosition fields, which requestAd and
     * the adapter read later.
     */
    public GroupFeedAdTask(Context context, String scene, String configName, int maxCount, boolean isNightMode, JJAdManager.ADUnifiedListener listener, AdPosition position) {
        mContext = context;
        mScene = scene;
        mConfigName = configName;
        this.adCount = maxCount;
        this.isNightMode = isNightMode;
        unifiedListener = listener;
        this.mPosition = position;
    }

    @Override
    protected AdListener createListener(final AdConfig adConfig) {
        // Each config gets its own adapter, so a callback stays tied through adData to the config
        // it was requested for.
        FeedListenerAdapter adListener = new FeedListenerAdapter(adConfig, unifiedListener);
        AdLog.debug("GroupFeedAdTask" , "groupADUnifiedListener= " +adListener);
        return adListener;
    }

    @Override
    protected void requestAd(BaseAdManager mAdManager, AdConfig adConfig, AdListener listener) {
        AdLog.debug("GroupFeedAdTask", "requestAd -> adData= " + adConfig + " this= " + hashCode());
        // The cast holds for listeners built by createListener, since FeedListenerAdapter
        // implements FeedAdListener; any other AdListener type would throw ClassCastException
        // here.
        mAdManager.loadFeedAd(mContext, mScene, adConfig, adCount, isNightMode, (JJAdManager.FeedAdListener) listener, mPosition);
    }

    @Override
    protected void deliverFailure(AdListener listener, boolean isFromCache) {
        AdLog.debug("GroupFeedAdTask", "requestFail -> mCacheAdBaseViews= "+ cachedAdViews);
        AdLog.debug("GroupFeedAdTask", "returnFail -> li= " +listener +", isCache= " + isFromCache);
        // Failure is delivered as loadAdSuccess(null). The cache path uses the task's own
        // listener. The other path only calls the given listener when it is itself an
        // ADUnifiedListener, and does nothing otherwise.
        if (isFromCache) {
            if (unifiedListener != null) {
                unifiedListener.loadAdSuccess(null);
            }
        } else if (listener instanceof JJAdManager.ADUnifiedListener) {
            ((JJAdManager.ADUnifiedListener) listener).loadAdSuccess(null);
        }
    }

    @Override
    protected void deliverSuccess(AdListener listener, List<AdBaseView> result, boolean isCache) {
        AdLog.debug("GroupFeedAdTask", "requestSuccess -> mCacheAdBaseViews= "+ cachedAdViews);
        AdLog.debug("GroupFeedAdTask", "returnSuccess -> li= " +listener +", isCache= " + isCache);
        // With isCache the result argument is ignored, and the list stored by onAdReady is
        // delivered instead.
        if (isCache) {
            if (unifiedListener != null) {
                unifiedListener.loadAdSuccess(cachedAdViews);
            }
        } else if (listener instanceof JJAdManager.ADUnifiedListener) {
            ((JJAdManager.ADUnifiedListener) listener).loadAdSuccess(result);
        }
    }

    @Override
    protected boolean isCacheEmpty() {
        // The cache counts as empty only when both the current config and the stored views are
        // null; either one being set makes it non-empty.
        return mCurAd == null && cachedAdViews == null;
    }

    @Override
    protected void onAdReady(AdConfig mCurrentAd, List<AdBaseView> cache) {
        AdLog.debug("GroupFeedAdTask", "addRequestCache ->");
        this.mCurAd = mCurrentAd;
        this.cachedAdViews = cache;
    }

    @Override
    protected void onTaskDone() {
        AdLog.debug("GroupFeedAdTask", "removeRequestCache ->");
        mCurAd = null;
        // The list is emptied in place before the field is nulled.
        if (cachedAdViews != null) {
            cachedAdViews.clear();
        }
        cachedAdViews = null;
    }

    /**
     * Returns true for a non-null, non-empty list.
     */
    private boolean hasResult(List<AdBaseView> adBaseViews) {
        if (adBaseViews != null && !adBaseViews.isEmpty()) {
            AdLog.debug("GroupFeedAdTask", "checkResult ad size= " + adBaseViews.size());
            return true;
        }
        return false;
    }


    private class FeedListenerAdapter implements JJAdManager.FeedAdListener {


        /** 当前请求的广告配置*/
        private AdConfig adData;


        /** 广告监听器*/
        private JJAdManager.ADUnifiedListener unifiedListener;

        public FeedListenerAdapter(AdConfig currentAd, JJAdManager.ADUnifiedListener li) {
            adData = currentAd;
            unifiedListener = li;
        }


        @Override
        public void onAdLoadResult(boolean isSuccess, AdConfig adConfig, String errorCode, String errorMsg) {

        }

        /**
         * 需要移除View
         * @param adBaseView 需要移除的View
         */
        @Override
        public void onAdViewClosed(AdBaseView adBaseView) {
            AdLog.debug("GroupFeedAdTask" , String.format("removeView -> mTaskOver= %b, adData= %s", mTaskOver, adData));
            // A close that arrives after the inherited isTaskInterrupted check returns true for
            // this adapter's config is dropped and never reaches removeView.
            if (isTaskInterrupted(adData)) {
                AdLog.debug("GroupFeedAdTask", "removeView -> interrupted");
                return;
            }
            if (unifiedListener != null) {
                unifiedListener.removeView(adBaseView);
            }
            AdLog.debug("GroupFeedAdTask", "removeView end ->");
        }

        /**
         * 广告加载结果回调，返回对象
         *
         * @param adBaseViews 广告对象集合 ，请求异常时返回null
         * @param adConfig    当前请求的广告配置
         * @param errorCode   0 表示成功
         * @param errorMsg    错误原因
         */
        @Override
        public void onAdsLoaded(List<AdBaseView> adBaseViews, AdConfig adConfig, String errorCode, String errorMsg) {
            AdLog.debug("GroupFeedAdTask" , String.format("loadAdResult -> mTaskOver= %b, adData= %s", mTaskOver, adData));
            // The event is reported with the callback's adConfig, and on success with the
            // use-cache flag of the first view. The routing below uses adData instead, the config
            // this adapter was created for.
            if (hasResult(adBaseViews)) {
                reportAdEvent(adConfig, mScene, true, errorCode, errorMsg, adBaseViews.get(0).getUseCache());
            } else {
                reportAdEvent(adConfig, mScene, false, errorCode, errorMsg, false);
            }
            // An empty list counts as a failure, just like null.
            if (!hasResult(adBaseViews)) {
                handleFail(adData, unifiedListener);
            } else {
                handleSuccess(adBaseViews, adData, unifiedListener);
            }
            AdLog.debug("GroupFeedAdTask" , "loadAdResult end");
        }
    }

}
