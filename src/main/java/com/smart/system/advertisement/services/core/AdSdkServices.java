/*
 * init queues one fetch per call on a lazily created single-thread executor, so fetches run one at
 * a time in call order. The domain is chosen from JJAdManager's debug flag when init is called,
 * not when the fetch runs. Any failure in the request, parsing or saving is only logged. Both init
 * and shutdown are synchronized, so they never work on the executor field at the same time, and
 * after shutdown a later init builds a new executor.
 */
package com.smart.system.advertisement.services.core;

import android.content.Context;

import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.ad.AdConfigCache;
import com.smart.system.advertisement.cache.config.HostConfig;
import com.smart.system.advertisement.cache.manager.AdPreferences;
import com.smart.system.advertisement.log.AdLog;
import com.smart.jjadsdk.request.http.HttpRequester;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台从 HostConfig 的服务地址拉取本应用的广告配置（GET domain/config?app_id=id），
 * 拉到的配置保存到 AdPreferences 并载入 AdConfigCache
 */
public class AdSdkServices {
    private static final String TAG = "AdSdkServices";
    private static volatile AdSdkServices sInstance;
    private final Context mContext;
    private ExecutorService mExecutor;

    private AdSdkServices(Context context) {
        // The application context is kept so the singleton holds no Activity; contexts passed to
        // later getInstance calls are ignored.
        mContext = context.getApplicationContext();
    }

    public static AdSdkServices getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AdSdkServices.class) {
                if (sInstance == null) {
                    sInstance = new AdSdkServices(context);
                }
            }
        }
        return sInstance;
    }

    public synchronized void init(final String appId) {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        final String domain = JJAdManager.getInstance().mIsDebug ? HostConfig.testDomain : HostConfig.domain;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                fetchConfig(domain, appId);
            }
        });
    }

    private void fetchConfig(String domain, String appId) {
        try {
            // appId is URL-encoded as UTF-8 so characters like & or spaces cannot alter the query;
            // a null appId throws inside the try and is only logged.
            String json = HttpRequester.getInstance(mContext).get(domain + "/config?app_id=" + URLEncoder.encode(appId, "UTF-8"));
            AdConfigCache.load(json);
            // Runs only if AdConfigCache.load did not throw, so JSON is saved only after it
            // loaded.
            AdPreferences.getInstance(mContext).setConfigJson(json);
            AdLog.d(TAG, "fetch config done");
        } catch (Exception e) {
            AdLog.error(TAG, "fetch config error: " + e);
        }
    }

    /**
     * 停止拉取，进行中的请求被中断
     */
    public synchronized void shutdown() {
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            // Nulling the field lets the next init start a fresh executor.
            mExecutor = null;
        }
    }
}
