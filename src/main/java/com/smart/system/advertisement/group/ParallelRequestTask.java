/*
 * Requests every config of a named ad group at once and settles on one result, favouring smaller
 * priority numbers during a priority window. run sorts the configs, counts them as pending, arms
 * two main-looper messages and posts one request per config. The two messages are the end of the
 * window and a 30s deadline. handleSuccess and handleFail take each result, lower the pending
 * count and then deliver now, hold the ad through onAdReady, or wait for more results or a timer.
 * mTaskOver, mTopPriority, mPriorityCache and mListeners are the state these paths share.
 * Subclasses supply the listener, the request itself, the held-ad cache, the delivery callbacks
 * and onTaskDone, which only the two success paths call.
 */
package com.smart.system.advertisement.group;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.ad.AdConfigCache;
import com.smart.system.advertisement.cache.manager.AdCacheManager;
import com.smart.system.advertisement.loader.AdManagerFactory;
import com.smart.system.advertisement.loader.BaseAdManager;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class ParallelRequestTask<V> implements Runnable {
    private static final String TAG = "ParallelRequestTask";
    // end of the priority window
    private static final int MSG_PRIORITY_END = 1001;
    // global 30s timeout
    private static final int MSG_DELAY = 2001;
    protected Context mContext;
    protected String mConfigName;
    protected String mScene;
    /**
     * Compared by isHigherPriority against each in-window success and delivered by
     * handleMsgPriority; this class never assigns it, so it holds whatever the subclass sets in
     * onAdReady or elsewhere.
     */
    protected AdConfig mCurAd;
    protected AdPosition mPosition;

    /**
     * run resets it to false; each delivery path sets it, except run's empty-config branch, which
     * leaves it untouched.
     */
    protected boolean mTaskOver; // is group over
    protected long mStartTime; // request start time
    /**
     * Starts at the config count and drops once for each finished, skipped or manager-less
     * request; checkTaskOver reads zero or below as nothing outstanding.
     */
    protected int mPendingCount; // listener pending count
    /**
     * Zero means unset; run copies it from the first requested config and keeps copying from later
     * ones while it is still zero.
     */
    protected long mPriorityDuration = 0; // pri duration
    /**
     * Smallest priority number among requested configs that have not failed; a smaller number
     * means a higher priority, and MAX_VALUE means none is left.
     */
    protected int mTopPriority = Integer.MAX_VALUE; // min top pri
    /**
     * Priority numbers of requested configs, duplicates kept; only failures and missing managers
     * remove entries, one at a time, through resetTopPriority.
     */
    protected List<Integer> mPriorityCache = new ArrayList<>();
    /**
     * isTaskInterrupted treats a config with no entry as a request whose result no longer counts.
     * handleFail and removeInvalidListeners remove entries, and weak keys also let the GC drop
     * entries for configs no longer referenced elsewhere.
     */
    protected WeakHashMap<AdConfig, AdListener> mListeners = new WeakHashMap<>(); // listeners cache

    /**
     * Bound to the main looper, so both timer messages and every posted requestAd call run on the
     * main thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_DELAY: {
                    // A task that has already delivered ignores a late timer message.
                    if (mTaskOver) {
                        AdLog.d(TAG, "task is over.");
                        return;
                    }
                    AdLog.d("测试", "非优先时段计时结束 -> this= " + ParallelRequestTask.this.hashCode());
                    handleTimeOut();
                    break;
                }
                case MSG_PRIORITY_END: {
                    if (mTaskOver) {
                        AdLog.d(TAG, "task is over.");
                        return;
                    }
                    AdLog.d("测试", "优先时段计时结束 -> this= " + ParallelRequestTask.this.hashCode());
                    handleMsgPriority();
                    break;
                }
                default: {
                    AdLog.d(TAG, "msg defalut");
                }
            }
        }
    };

    /**
     * Ends the task as failed when no result came within 30s, or when run requested nothing.
     */
    private void handleTimeOut() {
        // Also called from run when nothing was requested; deliverFailure gets no listener and
        // isFromCache true on this path.
        AdLog.d(TAG, "handleTimeOut ->");
        AdLog.d("测试", "回调请求结果： 已经超时了，还没请求结果... this= " + hashCode());
        removeDelayTaskMessage();
        mTaskOver = true;
        reportResult(null, false);
        deliverFailure(null, true);
    }

    /**
     * Runs when the priority window ends, or from handleFail once every request has finished. If
     * isCacheEmpty() is true, nothing is delivered. Otherwise mCurAd, the ad kept during the window,
     * is delivered.
     */
    private void handleMsgPriority() {
        AdLog.d(TAG, "handleMsgPriority ->");
        // An empty cache means no in-window success was held; the task stays open, and a later
        // success, now outside the window, is delivered directly by handleSuccess.
        if (isCacheEmpty()) {
            AdLog.d(TAG, "priority result:  cache null.");
            return;
        }

        mTaskOver = true;
        // Keeps only mCurAd's listener, matched by reference, so isTaskInterrupted reports the
        // other requests as interrupted.
        removeInvalidListeners(mCurAd);
        AdLog.d(TAG, "priority result: callback app.");
        AdLog.d("测试", "回调请求结果： " + mCurAd + " this= " + hashCode());
        reportResult(mCurAd, true);
        deliverSuccess(null, null, true);
        // cache to local
        AdCacheManager.getInstance(mContext.getApplicationContext()).putAd(mCurAd);
        onTaskDone();
        // remove time
        removeDelayTaskMessage();
    }

    @Override
    public void run() {
        AdStatistics.reportGroupRequest(mContext, mConfigName, mScene, false);
        // The list is sorted in place by sortAds before any request starts.
        List<AdConfig> configData = AdConfigCache.getInstance().get(mConfigName);
        // A null or empty group fails at once with no timers armed.
        if (configData != null && !configData.isEmpty()) {
            // 按优先级数值升序排序
            sortAds(configData);
            mTaskOver = false;
            mStartTime = System.currentTimeMillis();
            AdLog.d(TAG, String.format("mCurTimeMillis= %d, mCurTopPriority= %d",
                    mStartTime, mTopPriority));
            // Every config is counted up front; the limit break and startRequest subtract the ones
            // that are never requested.
            mPendingCount = configData.size();
            for (int i = 0; i < configData.size(); i++) {
                AdConfig adData = configData.get(i);

                // This is a break, not a continue. Configs after the first one over its limit are
                // not requested, so they are not counted as pending.
                boolean hitLimit = checkRequestLimit(adData);
                if (hitLimit) {
                    AdLog.d(TAG, "limit max= " + adData);
                    // Example: 4 configs with the third over its limit gives 4 - (4 - 2) = 2
                    // pending, the two requested before the break.
                    mPendingCount -= configData.size() - i;
                    break; // only load max limit
                }

                AdLog.d(TAG, String.format("mPriorityDurtion= %d, adData= %s", mPriorityDuration, adData));
                // If the first config's duration is 0, sendDelayTaskMessage runs again for later
                // configs, and its hasMessages checks keep at most one queued message of each
                // kind.
                if (mPriorityDuration == 0) {
                    mPriorityDuration = adData.getPriorityDuration();
                    // send time
                    sendDelayTaskMessage();
                }

                // The priority is registered before startRequest, so a missing manager can still
                // find and remove it from mPriorityCache.
                AdListener listener = createListener(adData);
                mListeners.put(adData, listener);
                addPriorityCache(adData.getPriority());

                // request
                startRequest(adData, listener);
            }
            // Nothing was requested (no manager, or the first config over its limit).
            if (checkTaskOver()) handleTimeOut();
        } else {
            AdLog.d(TAG, "configData empty.");
            // mStartTime is not set on this path, so reportResult measures from its earlier value.
            reportResult(null, false);
            deliverFailure(null, true);
        }
    }

    /**
     * A missing manager is handled at once; otherwise the SDK is initialised here and only the
     * request itself is deferred to the main looper.
     */
    public void startRequest(final AdConfig adConfig, final AdListener listener) {
        AdLog.d(TAG, "startRequestWork ->");
        BaseAdManager manager = AdManagerFactory.getInstance().getManager(mContext, adConfig);
        AdLog.d(TAG, "manager= " + manager);
        // A missing manager counts the request as finished and drops its priority. run reports
        // the group once nothing is pending.
        if (manager == null) {
            AdLog.d(TAG, "request config empty.");
            mPendingCount--;
            // Example: priorities 1 and 4 requested with no manager for 1: 1 leaves mPriorityCache
            // and mTopPriority becomes 4, so a success from 4 is delivered at once instead of
            // being held.
            if (isTopPriority(adConfig.getPriority())) resetTopPriority();
            return;
        }
        manager.initSdk(mContext, adConfig);
        Runnable requestTask = new Runnable() {
            @Override
            public void run() {
                AdStatistics.reportAdRequest(mContext, adConfig, mScene, false);
                AdLog.d("测试", "开始请求广告 -> " + adConfig + " this= " + ParallelRequestTask.this.hashCode());
                requestAd(manager, adConfig, listener);
            }
        };
        // 绑定 handler 的创建线程
        mHandler.post(requestTask);
    }

    /**
     * 发送延时任务
     */
    protected void sendDelayTaskMessage() {
        // The hasMessages guards mean repeated calls never stack extra timers.
        AdLog.d(TAG, "sendDelayTaskMessage ->");
        AdLog.d("测试", "优先时段计时开始 -> this= " + hashCode());
        if (!mHandler.hasMessages(MSG_PRIORITY_END)) {
            mHandler.sendEmptyMessageDelayed(MSG_PRIORITY_END, mPriorityDuration);
        }
        if (!mHandler.hasMessages(MSG_DELAY)) {
            mHandler.sendEmptyMessageDelayed(MSG_DELAY, 30 * 1000);
        }
    }

    /**
     * 移除延时回调任务
     */
    protected void removeDelayTaskMessage() {
        AdLog.d(TAG, "removeDelayTaskMessage ->");
        // Only the 30s message is removed; a queued MSG_PRIORITY_END stays and is skipped by the
        // handler's mTaskOver check.
        mHandler.removeMessages(MSG_DELAY);
    }

    /**
     * 请求失败
     */
    protected void handleFail(AdConfig adConfig, AdListener listener) {
        AdLog.d(TAG, "handleFail ->");
        AdLog.d("测试", "请求广告失败： " + adConfig + " this= " + hashCode());

        // Counted before the timeout check, so a failure that ends the task is still counted as
        // finished.
        mPendingCount--;
        // After 30s, any failure ends the task as failed, even while other requests are pending,
        // unless a result was already delivered.
        if (isTimeOut() && !mTaskOver) {
            mTaskOver = true;
            removeDelayTaskMessage();
            reportResult(adConfig, false);
            if (listener != null) deliverFailure(listener, false);
            AdLog.d(TAG, "handleFail -> result: time out");
            return;
        }

        // pending task clear
        if (isTopPriority(adConfig.getPriority())) resetTopPriority();
        // listeners list clear
        AdLog.d(TAG, "handleFail old size= " + mListeners.size());
        // With its entry gone, isTaskInterrupted now reports this config as interrupted.
        mListeners.remove(adConfig);
        AdLog.d(TAG, "handleFail cur size= " + mListeners.size());

        // Other requests are still out, so their results decide the group.
        if (!checkTaskOver()) {
            AdLog.d(TAG, "handleFail task not over.");
            return;
        }
        // Every request is done, an ad is held and the window is still open, so the held ad is
        // delivered now instead of when the window ends.
        if (!isCacheEmpty() && mHandler.hasMessages(MSG_PRIORITY_END)) {
            AdLog.d(TAG, "handleFail but has cached.");
            handleMsgPriority();
            return;
        }
        // Reached with an empty cache, or after the window message was consumed; the last failing
        // config becomes the group's failure.
        if (!mTaskOver) {
            removeDelayTaskMessage();
            AdLog.d(TAG, "handleFail result: callback app.");
            reportResult(adConfig, false);
            if (listener != null) deliverFailure(listener, false);
        }
        mTaskOver = true;
    }

    public void handleSuccess(V ad, AdConfig adConfig, AdListener listener) {
        AdLog.d(TAG, "handleSuccess ->");
        AdLog.d("测试", "请求广告成功： " + adConfig + " this= " + hashCode());

        // Counted even when the result is discarded, so mPendingCount stays in step with finished
        // requests.
        mPendingCount--;
        // 判断是否已响应，直接丢弃
        if (mTaskOver) {
            AdLog.d(TAG, "handleSuccess task is called back.");
            return;
        }
        // 当前 > 目标优先级（现有缓存队列中最高）
        if (isInPriorityWindow() && !isTopPriority(adConfig.getPriority())) {
            // No cache
            if (isCacheEmpty()) {
                AdLog.d(TAG, "handleSuccess cache empty");
                onAdReady(adConfig, ad);
                return;
            }

            // Only a strictly smaller priority number replaces the held ad; an equal or larger
            // number is dropped, and the task stays open either way.
            if (isHigherPriority(adConfig, mCurAd)) {
                AdLog.d(TAG, "handleSuccess cache replace");
                onAdReady(adConfig, ad);
            }
            return;
        }

        mTaskOver = true;
        // Drops the listeners of the other requests so isTaskInterrupted flags them as
        // interrupted.
        removeInvalidListeners(adConfig);
        onTaskDone();
        removeDelayTaskMessage();
        AdLog.d(TAG, "handleSuccess result: task over.");
        AdLog.d("测试", "回调请求结果： " + adConfig + " this= " + hashCode());
        reportResult(adConfig, true);
        if (listener != null) deliverSuccess(listener, ad, false);
        // cache to local
        AdCacheManager.getInstance(mContext.getApplicationContext()).putAd(adConfig);
    }

    private boolean checkTaskOver() {
        // Uses <= rather than ==, so a count driven below zero still reads as finished.
        boolean isOver = mPendingCount <= 0;
        AdLog.d(TAG, String.format("checkTaskOver taskCount= %d, isOver= %b",
                mPendingCount, isOver));
        return isOver;
    }

    private void reportResult(AdConfig adData, boolean success) {
        long step = System.currentTimeMillis() - mStartTime;
        AdStatistics.reportGroupResult(mContext, mConfigName, adData, mScene, success, 0, "group", step, false);
    }

    private void sortAds(List<AdConfig> configData) {
        Collections.sort(configData, new Comparator<AdConfig>() {
            @Override
            public int compare(AdConfig o1, AdConfig o2) {
                return comparePriority(o1, o2);
            }

            public int comparePriority(AdConfig adConfig1, AdConfig adConfig2) {
                int p1 = adConfig1.getPriority();
                int p2 = adConfig2.getPriority();
                // Ascending priority number: configs 5, 1, 3 sort to 1, 3, 5, so index 0 supplies
                // the window duration unless that duration is 0.
                return p1 - p2; // min -> max
            }
        });
    }

    protected boolean checkRequestLimit(AdConfig adData) {
        int adCount = AdCacheManager.getInstance(mContext.getApplicationContext()).getAdCount(adData);
        int limitCount = adData.getLimitCount();
        // A negative limit turns the check off. Example: a limit of 3 with 3 ads counted passes,
        // and with 4 it hits; a limit of 0 passes with 0 and hits once 1 is counted.
        if (limitCount >= 0 && adCount > limitCount) {
            AdLog.d(TAG, "request Max");
            return true;
        }
        return false;
    }

    protected boolean isTopPriority(int priority) {
        AdLog.d(TAG, String.format("isTopPriority= %b -> [%d, %d]",
                mTopPriority >= priority, mTopPriority, priority));
        // True when the given priority is at or below the best pending number; with MAX_VALUE
        // every priority counts as top.
        return mTopPriority >= priority;
    }

    protected boolean isHigherPriority(AdConfig adConfig1, AdConfig adConfig2) {
        // A null second config means nothing is held, so any ad wins.
        if (adConfig2 == null) return true;
        if (adConfig1 == null) return false;
        return adConfig1.getPriority() < adConfig2.getPriority();
    }

    protected void resetTopPriority() {
        AdLog.d(TAG, "resetTopPriority -> mCurTopPriority= " + mTopPriority);
        // remove old top priority
        for (Iterator<Integer> iterator = mPriorityCache.iterator(); iterator.hasNext(); ) {
            // Only the first matching entry is removed, so a duplicate priority stays top for the
            // other config with that number.
            if (iterator.next() == mTopPriority) {
                iterator.remove();
                AdLog.d(TAG, "resetTopPriority -> old mCurTopPriority remove.");
                break;
            }
        }

        // prepare new top priority
        if (mPriorityCache.isEmpty()) {
            AdLog.d(TAG, "resetTopPriority -> cache empty");
            mTopPriority = Integer.MAX_VALUE;
        } else {
            mTopPriority = mPriorityCache.size() == 1 ? mPriorityCache.get(0) : Collections.min(mPriorityCache);
            AdLog.d(TAG, "resetTopPriority -> new mCurTopPriority= " + mTopPriority);
        }
    }

    protected boolean isTaskInterrupted(AdConfig adData) {
        if (adData == null) {
            AdLog.d(TAG, "isTaskInterrupted -> ad null.");
            return true;
        }
        // True once handleFail removed the config, or once delivering another config pruned it.
        boolean isInterrupted = !mListeners.containsKey(adData);
        AdLog.d(TAG, String.format("interrupted= %b, adData= %s", isInterrupted, adData));
        return isInterrupted;
    }

    protected void removeInvalidListeners(AdConfig adData) {
        AdLog.d(TAG, "removeInvalid adData =" + adData);
        if (adData == null) {
            // A null ad clears every listener, so every request reads as interrupted.
            mListeners.clear();
            AdLog.d(TAG, "removeInvalid clear");
            return;
        }

        Iterator<Map.Entry<AdConfig, AdListener>> iterator = mListeners.entrySet().iterator();
        AdLog.d(TAG, "removeInvalid mCacheListeners.size= " + mListeners.size());
        while (iterator.hasNext()) {
            AdConfig key = iterator.next().getKey();
            // Reference comparison keeps only the exact winning config object.
            if (adData != key) {
                AdLog.d(TAG, "removeInvalid remove key= " + key);
                iterator.remove();
            }
        }
    }

    protected void addPriorityCache(int priority) {
        AdLog.d(TAG, "addPriorityCache mCurTopPriority= " + mTopPriority + ", priority=" + priority);
        mPriorityCache.add(priority);
        // 最大优先级的值，对应最小的数值
        if (mTopPriority > priority) {
            mTopPriority = priority;
        }
    }

    protected boolean isTimeOut() {
        // Checked on demand in handleFail, so a failure arriving after 30s ends the task without
        // waiting for MSG_DELAY.
        return System.currentTimeMillis() - mStartTime >= 30 * 1000;
    }

    protected boolean isInPriorityWindow() {
        // The bound is inclusive: with a 2000 ms window, a result at exactly 2000 ms is still
        // inside.
        return System.currentTimeMillis() - mStartTime <= mPriorityDuration;
    }

    public void reportAdEvent(AdConfig adData, String adToken, boolean success, String code, String error, boolean fromCache) {
        // Passes 0 as the start time, whereas SerialRequestTask.reportAdEvent passes its latest
        // request start.
        AdStatistics.reportAdResult(mContext, adData, adToken, success, code, error, 0, false, fromCache);
    }

    /**
     * to create a new listener instance
     *
     * @return a listener
     */
    protected abstract AdListener createListener(AdConfig adData);

    /**
     * 优先时段内缓存请求到的广告
     */
    protected abstract void onAdReady(AdConfig adData, V ad);

    /**
     * 实际发起请求
     */
    protected abstract void requestAd(BaseAdManager manager, AdConfig adData, AdListener listener);

    /**
     * 广告请求结束后的回调
     */
    protected abstract void deliverFailure(AdListener listener, boolean isFromCache);

    /**
     * 缓存是否为空
     *
     * @return true 表示没有缓存
     */
    protected abstract boolean isCacheEmpty();

    /**
     * 回调最终广告结果
     */
    protected abstract void deliverSuccess(AdListener listener, V ad, boolean isCache);

    /**
     * 任务回调结束后的资源处理
     */
    protected abstract void onTaskDone();
}
