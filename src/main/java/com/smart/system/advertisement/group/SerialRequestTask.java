/*
 * Requests the configs of a named ad group one at a time, moving on only when loadNext or
 * onNewRound is called. run loads the list once, resets the AppLifecycleTracker state, lets
 * sortAds reorder the list and calls loadNext. loadNext takes configs in order through mIndex,
 * skips those without a manager and ends the group with onError once the list runs out or
 * canDoNext refuses. Subclasses start each request in startRequest and handle failure in
 * handleFailure. onSuccess, onSuccessAd and onError report outcomes from the shared mCurAd,
 * mLastAd and mStartTime.
 */
package com.smart.system.advertisement.group;

import android.content.Context;

import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.ad.AdConfigCache;
import com.smart.system.advertisement.loader.AdManagerFactory;
import com.smart.system.advertisement.loader.BaseAdManager;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

import java.util.List;

public abstract class SerialRequestTask implements Runnable {

    private final Context mContext;
    private final String mScene;
    private final String mConfigName;
    /**
     * Loaded once in run; a later run call reuses it and continues from mIndex.
     */
    private List<AdConfig> mAdList = null;
    private AdConfig mCurAd = null;
    /**
     * Set to mCurAd before each advance and after each onError, so it names the config tried
     * before the current one.
     */
    private AdConfig mLastAd = null;
    private int mIndex = 0;
    /**
     * Reset whenever a request starts; until the first one it is 0, which canDoNext treats as no
     * time limit.
     */
    private long mStartTime;
    private boolean mFromCache = false;

    SerialRequestTask(Context context, String scene, String configName) {
        this.mContext = context;
        this.mScene = scene;
        this.mConfigName = configName;
    }

    @Override
    public void run() {
        AdStatistics.reportGroupRequest(mContext, mConfigName, mScene, mFromCache);
        // Only loaded while null, so calling run again continues from mIndex rather than
        // restarting.
        if (mAdList == null) {
            mAdList = AdConfigCache.getInstance().get(mConfigName);
            if (mAdList == null || mAdList.isEmpty()) {
                AdLog.d("SerialRequestTask", "config empty");
                AdStatistics.reportGroupFailure(mContext, mConfigName, null,
                        mScene, false, "0", "config empty", 0, isFromCache());
                handleFailure("config empty");
                return;
            }
        }
        AdLog.d("SerialRequestTask", "request run ->");
        // After this reset, loadNext forwards RESUME, PAUSE or DESTROY to each new manager only
        // once the tracker's state has changed from UNKNOWN.
        AppLifecycleTracker.getInstance().setState(AppLifecycleTracker.LifecycleState.UNKNOWN);
        sortAds(mAdList);
        loadNext();
    }

    /**
     * 错误回调
     *
     * @param error 错误信息
     */

    public void onError(String error) {
        AdLog.d("SerialRequestTask", "onError ->");
        AdLog.d("SerialRequestTask", "请求广告失败 ->" + (mLastAd == null ? "" : mLastAd));
        // The subclass hears of the failure first; the report then names mLastAd, and only
        // afterwards does mLastAd catch up to mCurAd.
        handleFailure(error);

        long step = System.currentTimeMillis() - mStartTime;
        AdStatistics.reportGroupFailure(mContext, mConfigName, mLastAd, mScene, false, error, "groupfialed", step, isFromCache());
        mLastAd = mCurAd;
    }

    /**
     * 广告回调成功
     */
    public void onSuccess() {
        AdLog.d("SerialRequestTask", "onDone ->");
        AdLog.d("SerialRequestTask", "请求广告成功 -> " + mCurAd);

        long step = System.currentTimeMillis() - mStartTime;
        AdStatistics.reportGroupResult(mContext, mConfigName, mCurAd, mScene, true, 0, "success", step, isFromCache());
    }

    public void onSuccessAd(AdConfig adConfig) {
        AdLog.d("SerialRequestTask", "onDone ->");
        AdLog.d("SerialRequestTask", "请求广告成功 -> " + mCurAd);

        long step = System.currentTimeMillis() - mStartTime;
        // Same report as onSuccess, but for the given config rather than mCurAd.
        AdStatistics.reportGroupResult(mContext, mConfigName, adConfig, mScene, true, 0, "success", step, isFromCache());
    }

    public AdConfig getLastAd() {
        return mLastAd;
    }

    public AdConfig getCurrentAd() {
        return mCurAd;
    }

    public long getStartTime() {
        return mStartTime;
    }

    /**
     * 轮询下一个节点
     */
    public void loadNext() {
        mLastAd = mCurAd;
        // getNextAd already moves mCurAd to the new config, so canDoNext checks that config's
        // timeout.
        AdConfig adData = getNextAd();
        // 广告是否轮询完
        if (adData != null && canDoNext()) {
            BaseAdManager manager = AdManagerFactory.getInstance().getManager(mContext, adData);
            if (manager != null) {
                AdLog.d("SerialRequestTask", "doNext adData= " + adData);
                AdLog.d("SerialRequestTask", "开始请求广告 -> adData= " + adData);
                // Restarting the clock here makes each config's timeout bound the time since the
                // previous request began.
                mStartTime = System.currentTimeMillis();
                AdStatistics.reportAdRequest(mContext, adData, mScene, isFromCache());
                startRequest(mContext, mScene, adData, manager);
                // The tracker's current state is replayed to the new manager right after its
                // request starts.
                AppLifecycleTracker.LifecycleState state = AppLifecycleTracker.getInstance().getState();
                if (state == AppLifecycleTracker.LifecycleState.RESUME) {
                    manager.onPageResume(mConfigName);
                } else if (state == AppLifecycleTracker.LifecycleState.PAUSE) {
                    manager.onPagePause(mConfigName);
                } else if (state == AppLifecycleTracker.LifecycleState.DESTROY) {
                    manager.onPageDestroy(mConfigName);
                }
            } else {
                // adManager为空时跳过该广告，继续请求下一个广告
                AdLog.d("SerialRequestTask", "AdManager null, doNext ->");
                AdLog.d("SerialRequestTask", "开始新一轮请求 ->");
                // Each recursion advances mIndex, so a run of missing managers ends at the list
                // end with onError.
                loadNext();
            }
        } else {
            AdLog.d("SerialRequestTask", "已经无广告分组数据可请求");
            onError("0");
        }
    }

    public abstract void startRequest(Context context, String scene, AdConfig adData, BaseAdManager manager);

    public void onNewRound(String err) {
        AdLog.d("SerialRequestTask", "开始新一轮请求判断 ->");
        // The error text is not used; this call only advances to the next config.
        loadNext();
    }

    public abstract void handleFailure(String err);

    private AdConfig getNextAd() {
        AdLog.d("SerialRequestTask", "getNextAd  total ads" + mAdList.size() + " currentad index" + mIndex);
        // Past the end it returns null and leaves mCurAd on the last config.
        if (mIndex >= mAdList.size()) {
            return null;
        }
        mCurAd = mAdList.get(mIndex);
        AdLog.d("SerialRequestTask", "getNextAd  total ads" + mAdList.size() + " currentad index" + mIndex + " " + mCurAd.partner + "posid=" + mCurAd.placementId);
        mIndex++;
        return mCurAd;
    }

    /**
     * Keeps the configured order unless a subclass overrides it; run calls it before the first
     * loadNext.
     */
    public void sortAds(List<AdConfig> list) {

    }

    public boolean canDoNext() {
        AdLog.d("SerialRequestTask", "canDoNext  total ads" + (System.currentTimeMillis() - mStartTime) + " currentad index" + mCurAd.getTimeout());
        // Elapsed time must stay strictly below mCurAd's timeout.
        return mStartTime == 0 || System.currentTimeMillis() - mStartTime < mCurAd.getTimeout();
    }

    public void setFromCache(boolean fromCache) {
        this.mFromCache = fromCache;
    }

    public boolean isFromCache() {
        return mFromCache;
    }

    public void reportAdEvent(AdConfig adData, String adToken, boolean success, String code, String error, boolean fromCache) {
        // Passes the latest request start time, unlike the parallel task, which passes 0.
        AdStatistics.reportAdResult(mContext, adData, adToken, success, code, error, getStartTime(), isFromCache(), fromCache);
    }
}
