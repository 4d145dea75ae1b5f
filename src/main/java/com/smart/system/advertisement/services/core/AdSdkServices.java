package com.smart.system.advertisement.services.core;

import android.content.Context;

import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.ad.AdConfigCache;
import com.smart.system.advertisement.cache.config.HostConfig;
import com.smart.system.advertisement.cache.manager.AdPreferences;
import com.smart.system.advertisement.log.AdLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(domain + "/config?app_id=" + URLEncoder.encode(appId, "UTF-8")).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                AdLog.error(TAG, "fetch config failed, code= " + code);
                return;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            String json = out.toString("UTF-8");
            AdConfigCache.load(json);
            AdPreferences.getInstance(mContext).setConfigJson(json);
            AdLog.d(TAG, "fetch config done");
        } catch (Exception e) {
            AdLog.error(TAG, "fetch config error: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 停止拉取，进行中的请求被中断
     */
    public synchronized void shutdown() {
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }
}
