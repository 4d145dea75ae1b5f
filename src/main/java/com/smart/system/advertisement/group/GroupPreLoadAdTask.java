/*
 * Requests feed ads one config at a time through SerialRequestTask, with configs ordered by
 * ascending priority. A config with a positive timeout posts a delayed message to a main-looper
 * Handler, and when it fires the inherited onNewRound starts the next config while the earlier
 * request is still outstanding. pendingCount tracks outstanding requests, so a failure moves on
 * only when nothing else is outstanding, and onError ends the group only in the same case. The
 * first non-empty result goes to the ADUnifiedListener once, guarded by adShown. In cache mode
 * startRequest calls reportFeedError instead of loading, and results arrive through onAdLoadResult
 * for a PreLoadAdEventListener.
 */
package com.smart.system.advertisement.group;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.loader.BaseAdManager;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupPreLoadAdTask extends SerialRequestTask {

    private static final String TAG = "f";
    /**
     * One adapter shared by every request of this task; it holds whichever listener the
     * constructor received, and the other listener stays null.
     */
    private UnifiedListenerAdapter listenerAdapter;
    private int maxCount;
    private boolean isNightMode;
    /**
     * Set from hashCode() at construction, which is the same value the hasMessages checks pass, so
     * posting, checking and removing all address one message.
     */
    private int    timeoutMessageId = hashCode();
    protected      AdPosition adPosition;
    /**
     * Raised in startRequest and lowered in onAdsLoaded or onAdLoadResult. A request whose timeout fired keeps
     * counting until it returns.
     */
    private int pendingCount = 0;                     // 正在请求的广告数量
    private Context context;
    private String  scene;
    private String  configName;
    /**
     * Set true once an ad list has been delivered. Nothing in this class clears it, so later
     * successful replies are ignored.
     */
    private boolean adShown = false;

    public GroupPreLoadAdTask(Context context, String scene, String configName, int maxCount, boolean isNightMode, JJAdManager.ADUnifiedListener listener, AdPosition position) {
        super(context, scene, configName);
        this.maxCount = maxCount;
        this.isNightMode = isNightMode;
        listenerAdapter = new UnifiedListenerAdapter(listener);
        this.adPosition = position;
        this.context = context;
        this.scene = scene;
        this.configName = configName;
    }

    /**
     * Preload variant; setFromCache makes startRequest call reportFeedError instead of loadFeedAd.
     */
    public GroupPreLoadAdTask(Context context, String scene, String configName, int maxCount, boolean isNightMode, JJAdManager.PreLoadAdEventListener listener, AdPosition position , boolean isFromCache) {
        super(context, scene, configName);
        this.maxCount = maxCount;
        this.isNightMode = isNightMode;
        listenerAdapter = new UnifiedListenerAdapter(listener);
        this.adPosition = position;
        this.context = context;
        this.scene = scene;
        this.configName = configName;
        setFromCache(isFromCache);
    }

    @Override
    public void onError(String msg) {
        AdLog.debug(TAG, "没有下一个广告可请求 onError -> 当前正在请求的广告" + pendingCount);
        // While any request is still outstanding, the group is not failed, since a late reply may
        // still succeed.
        if (pendingCount > 0) {
            return;
        }
        AdLog.debug(TAG, "请求广告失败 ->"+hashCode() );
        // Removes a pending timeout so it cannot start another round after the group has already
        // failed.
        if (timeoutHandler.hasMessages(hashCode())) {
            AdLog.debug(TAG, "请求广告失败 ->移除消息" );
            timeoutHandler.removeMessages(timeoutMessageId);
        }
        handleFailure(msg);

        // The statistic is sent only when a last config exists. Elapsed time is now minus
        // getStartTime: a start of 1000 ms and a current time of 4500 ms reports 3500.
        if (getLastAd() != null) {
            long time = System.currentTimeMillis() - getStartTime();
            AdStatistics.reportGroupFailure(context , configName , getLastAd(), scene,false,msg,"groupfialed",time, isFromCache());
        }
    }

    @Override
    public void handleFailure(String msg) {
        AdLog.debug(TAG, "整个分组广告请求结束，失败->");
        /** 分组广告全部请求结束*/
        if (listenerAdapter != null) {
            listenerAdapter.setTaskOver(true);
            listenerAdapter.onGroupComplete();
        }
    }

    /**
     * Bound to the main looper, so timeouts run on the UI thread. Messages with any other what
     * value are ignored.
     */
    protected Handler timeoutHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == timeoutMessageId) {
                AdLog.debug(TAG, "超时，开始请求下一个 -> this= " + timeoutMessageId);
                onNewRound("timeout");
            }
        }
    };

    @Override
    public void startRequest(Context context, String scene, AdConfig adConfig, BaseAdManager mAdManager) {
        // Counted before the request goes out, so each reply's decrement balances this increment.
        pendingCount ++ ;
        AdLog.debug(TAG,"当前正在请求广告数量->" + pendingCount + "hashcode" + hashCode() +"time" + adConfig.getTimeout());
        // A timeout of zero or less posts nothing, and the task then waits for the reply. With
        // 3000, onNewRound("timeout") runs after 3 s while this request still counts as pending.
        if (adConfig.getTimeout() > 0) {
            timeoutHandler.sendEmptyMessageDelayed(timeoutMessageId , adConfig.getTimeout());
        }
        // The request object is used only by the cache path.
        AdRequest request = new AdRequest.Builder().setAdRequest(adConfig).setPositionId(scene).setPosition(adPosition).setFeedListener(listenerAdapter).build();
        if (isFromCache()) {
            mAdManager.reportFeedError(context,request,maxCount);
        } else {
            // 调用请求
            mAdManager.loadFeedAd(context, scene, adConfig, maxCount, isNightMode, listenerAdapter , adPosition);
        }
    }

    @Override
    public void sortAds(List<AdConfig> adList) {
        Collections.sort(adList, new Comparator<AdConfig>() {
            @Override
            public int compare(AdConfig o1, AdConfig o2) {
                // Lower priority values come first: priorities 3, 1, 2 are tried in the order 1,
                // 2, 3.
                return o1.getPriority() - o2.getPriority();
            }
        });
    }

    @Override
    public boolean canDoNext() {
        // Always allows the next config to be requested.
        return true;
    }

    private class UnifiedListenerAdapter implements JJAdManager.FeedAdListener {


        /** feed广告 监听器*/
        private JJAdManager.ADUnifiedListener unifiedListener;
        private JJAdManager.PreLoadAdEventListener preLoadListener;
        /** 分组广告是否结束*/
        private boolean taskOver = false;


        public void setTaskOver(boolean taskOver) {
            this.taskOver = taskOver;
        }

        public UnifiedListenerAdapter(JJAdManager.ADUnifiedListener unifiedListener) {
            this.unifiedListener = unifiedListener;
        }

        public UnifiedListenerAdapter(JJAdManager.PreLoadAdEventListener listener) {
            this.preLoadListener = listener;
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


            if (hasResult(adBaseViews)) {
                reportAdEvent(adConfig, scene, true, errorCode,errorMsg, adBaseViews.get(0).getUseCache());
            } else {
                reportAdEvent(adConfig, scene, false, errorCode,errorMsg, false);
            }
            // Decremented before the adShown check, so replies that arrive after a delivery still
            // release their count.
            pendingCount -- ;
            AdLog.debug(TAG,"请求一个广告返回，当前正在请求其他广告数"  + pendingCount );
            if (adShown) {
                AdLog.debug(TAG,"请求一个广告返回，已经有广告展示，不在展示其他广告"  + timeoutMessageId );
                return;
            }
            if (hasResult(adBaseViews)) {
                AdLog.debug(TAG, "请求一个广告成功" + timeoutMessageId );
                // Cancels the pending timeout on success so no extra round starts.
                if (timeoutHandler.hasMessages(GroupPreLoadAdTask.this.hashCode())) {
                    timeoutHandler.removeMessages(timeoutMessageId);
                }
                if (unifiedListener != null && !adShown) {
                    AdLog.debug(TAG, "展示请求成功的广告" + timeoutMessageId );
                    // onSuccessAd gets the config carried by the first view, and is skipped when
                    // that is null.
                    if (adBaseViews.get(0).getmAdConfigData() != null) {
                        onSuccessAd(adBaseViews.get(0).getmAdConfigData());
                    }
                    adShown =true;
                    unifiedListener.loadAdSuccess(adBaseViews);
                }
            } else {
                AdLog.debug(TAG, "请求一个广告失败" + timeoutMessageId );
                // Example: A timed out and B was started, so the count is 2. A fails and the count
                // drops to 1, so this returns; B fails and the count reaches 0, so the next round
                // starts.
                if (pendingCount > 0) {
                    return;
                }
                if (timeoutHandler.hasMessages(GroupPreLoadAdTask.this.hashCode())) {
                    AdLog.debug(TAG, "请求一个广告失败 ->移除消息" );
                    timeoutHandler.removeMessages(timeoutMessageId);
                }
                onNewRound("current ad failed");
            }
        }

        @Override
        public void onAdViewClosed(AdBaseView adBaseView) {
            if (unifiedListener != null) {
                unifiedListener.removeView(adBaseView);
            }
            AdLog.debug(TAG, "removeView end ->");

        }

        @Override
        public void onAdLoadResult(boolean isSuccess, AdConfig adConfig, String errorCode, String errorMsg) {
            AdLog.debug(TAG, "preLoadSuccess ->" + isSuccess);
            reportAdEvent(adConfig, scene, isSuccess, errorCode, errorMsg, false);
            // Preload path. Success notifies preLoadListener and records the config through
            // onSuccessAd without checking adShown. Failure waits for other outstanding requests
            // in the same way as onAdsLoaded.
            pendingCount -- ;
            if (isSuccess) {
                if (preLoadListener != null) {
                    preLoadListener.preLoadedAd(isSuccess);
                }
                onSuccessAd(adConfig);
            } else {
                AdLog.debug(TAG, "请求一个广告失败" + timeoutMessageId );
                if (pendingCount > 0) {
                    return;
                }
                if (timeoutHandler.hasMessages(GroupPreLoadAdTask.this.hashCode())) {
                    AdLog.debug(TAG, "请求一个广告失败 ->移除消息" );
                    timeoutHandler.removeMessages(timeoutMessageId);
                }
                onNewRound("current ad failed");
            }

        }

        /**
         * 整组广告请求结束
         */
        public void onGroupComplete() {
            // Group failure reaches a unified listener as loadAdSuccess(null) and a preload
            // listener as preLoadedAd(false).
            AdLog.debug(TAG, "整组广告请求结束，且失败" + timeoutMessageId );
            if (unifiedListener != null) {
                unifiedListener.loadAdSuccess(null);
            }

            if (preLoadListener != null) {
                preLoadListener.preLoadedAd(false);
            }

        }
    }


    /** 判断 是否返回广告*/
    private boolean hasResult(List<AdBaseView> adBaseViews) {
        if (adBaseViews != null && !adBaseViews.isEmpty() ) {
            AdLog.debug(TAG, "checkResult ad size= " + adBaseViews.size());
            return true;
        }
        return false;
    }

}
