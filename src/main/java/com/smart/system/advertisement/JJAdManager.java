/*
 * Acts as the process-wide entry point of an advertising SDK: one init call reads the host
 * domains, app id and application context, registers broadcast receivers and starts the
 * initializer, preferences and services. Every ad request then follows the same path: check the
 * init flag, re-run AdInitializer with the caller's context, clear the daily cache when the day
 * has changed, look up the ad id's config list in AdConfigCache, and let the first config's style
 * (4 when there is none) choose the task class to run. The page lifecycle methods pass events to
 * the managers found for each config. The nested interfaces are the callback contracts that
 * callers implement. init must come first, since until then every request method only logs and
 * returns.
 */
package com.smart.system.advertisement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.smart.jjadsdk.InstalledPackageFilter;
import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.ad.AdConfigCache;
import com.smart.system.advertisement.ad.AdInitializer;
import com.smart.system.advertisement.cache.config.HostConfig;
import com.smart.system.advertisement.cache.lifecycle.AdLifecycleHelper;
import com.smart.system.advertisement.cache.manager.AdCacheHelper;
import com.smart.system.advertisement.cache.manager.AdPreferences;
import com.smart.system.advertisement.cache.receiver.ReceiverManager;
import com.smart.system.advertisement.cache.status.DeviceStatusReceiver;
import com.smart.system.advertisement.cache.util.AppIdUtil;
import com.smart.system.advertisement.group.AdListener;
import com.smart.system.advertisement.group.AppLifecycleTracker;
import com.smart.system.advertisement.group.BannerAdLoader;
import com.smart.system.advertisement.group.GroupFeedAdTask;
import com.smart.system.advertisement.group.GroupInterAdTask;
import com.smart.system.advertisement.group.GroupPreLoadAdTask;
import com.smart.system.advertisement.group.GroupRewardTask;
import com.smart.system.advertisement.group.GroupSplashTask;
import com.smart.system.advertisement.group.SimpleGroupRewardTask;
import com.smart.system.advertisement.group.SimpleGroupSplashTask;
import com.smart.system.advertisement.group.SingleAdTask;
import com.smart.system.advertisement.loader.AdManagerFactory;
import com.smart.system.advertisement.loader.BaseAdManager;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.services.core.AdSdkServices;

import java.util.List;
import java.util.TimeZone;

public class JJAdManager {
    private static final String TAG = "JJAdManager";
    /**
     * Set from AppIdUtil during init and reset to "" by deinit. It is read again when
     * AdSdkServices is initialized.
     */
    public String mAppId = "";
    /**
     * Copied from the init argument and held for the SDK's other classes. This class never reads
     * it again.
     */
    public boolean mShowPageWhenScreenLock = false;
    /**
     * volatile is needed for the double-checked locking in getInstance, so that a thread can never
     * see a half-built instance. The lint warning is suppressed because the singleton holds a
     * Context, and init stores only the application context in it.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile JJAdManager sInstance;
    /**
     * Application context saved by init. It stays null until then, and onDestroy and onAppDestroy
     * check for or depend on it.
     */
    private Context mContext;
    /**
     * Non-null only between registerDevStatusReceiver and unregisterReceiver. Keeping the
     * reference is what lets the same instance be unregistered later.
     */
    private DeviceStatusReceiver mDeviceStatusReceiver;
    /**
     * Guards every public request method. It is set before the rest of init runs, so a second init
     * call returns at once. deinit clears it, and init can then run in full again.
     */
    private boolean mIsInit = false;
    private boolean mSupportMultiProcess = false;
    /**
     * Changed only through setDebugModel, and only after init has run.
     */
    public boolean mIsDebug = false;
    /**
     * Defaults to "" and is replaced by init or by setmOaid at any time, with no init check.
     */
    private String mOaid = "";

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private JJAdManager() {

    }

    /**
     * The first null check skips the lock once the instance exists, and the second check inside
     * the lock stops two racing threads from each creating one.
     */
    public static JJAdManager getInstance() {
        if (sInstance == null) {
            synchronized (JJAdManager.class) {
                if (sInstance == null) {
                    sInstance = new JJAdManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化
     */
    public void init(Context context, boolean showPageWhenScreenLock) {
        // Single-process mode and an empty oaid are the defaults on this path.
        init(context, showPageWhenScreenLock, false);
    }

    /**
     * 初始化
     *
     * @param supportMultiProcess 设置SDK是否支持多进程使用;默认false,单进程版本
     */
    public void init(Context context, boolean showPageWhenScreenLock, boolean supportMultiProcess) {
        // Passes "" as the oaid, so the full init overload stores an empty identifier.
        init(context, showPageWhenScreenLock, supportMultiProcess, "");
    }

    /**
     * 初始化SDK
     *
     * @param context                  全局上下文,不能为空,否则会抛异常
     * @param showPageWhenScreenLocked 开关屏幕页面是否可见
     * @param supportMultiProcess      设置SDK是否支持多进程使用;默认false,单进程版本
     * @param oaid                     设备oaid标识
     */
    public void init(Context context, boolean showPageWhenScreenLocked, boolean supportMultiProcess, String oaid) {
        // The tag and the log line come before the guard, so repeated calls are still logged even
        // though they do nothing else.
        AdLog.setTag("Smart_Advertisement_Sdk");
        AdLog.d(TAG, "init showWhenLock: " + showPageWhenScreenLocked);
        if (mIsInit) {
            return;
        }
        mIsInit = true;
        mSupportMultiProcess = supportMultiProcess;
        mOaid = oaid;
        // The domains come from string resources into static HostConfig fields. A null context
        // fails here with an exception before any receiver is registered.
        HostConfig.domain = context.getString(R.string.smart_ads_host_domain);
        HostConfig.testDomain = context.getString(R.string.smart_ads_host_domain_test);
        // The app id is resolved from the caller's context. It has to be ready before
        // AdSdkServices is initialized at the end of this method.
        mAppId = AppIdUtil.getAppId(context);
        mContext = context.getApplicationContext();
        mShowPageWhenScreenLock = showPageWhenScreenLocked;
        // Failures while registering are caught and logged inside registerReceiver, so init goes
        // on to the initializer and services even if registration fails.
        registerReceiver(context);
        // The initializer is reset and then initialized with the application context. Each request
        // method later calls init again with its own context.
        AdInitializer.getInstance().reset();
        AdInitializer.getInstance().init(context.getApplicationContext());
        AdPreferences.getInstance(context.getApplicationContext()).load();
        // Must run after mAppId is set, because the services are started with that id.
        AdSdkServices.getInstance(context).init(mAppId);
    }

    /**
     * 初始化广告配置内容
     *
     * @param context    上下文，不能为空;否则会抛出异常
     * @param configJson 广告配置json字符串
     */
    public void initConfigData(Context context, String configJson) {
        // The given JSON is loaded only while the preferences hold no config JSON, so a stored
        // config always takes priority over this argument. Parsing exceptions are logged and not
        // passed to the caller.
        if (TextUtils.isEmpty(AdPreferences.getInstance(context.getApplicationContext()).getConfigJson())) {
            try {
                AdConfigCache.load(configJson);
            } catch (Exception e) {
                AdLog.d(TAG, "initConfigData --exception=" + e.getMessage());
            }
        }
    }

    /**
     * 去初始化
     */
    public void deinit(Context context) {
        // Clears the flag and the app id and unregisters the receivers, after which every request
        // method refuses to run until init is called again.
        AdLog.d(TAG, "deinit -->");
        mIsInit = false;
        mAppId = "";
        unregisterReceiver(context);
    }

    /**
     * 设置调试模式
     */
    @Deprecated
    public void setDebugModel(boolean debug) {
        // Before init the call is only logged, and the debug flag keeps its old value.
        if (!mIsInit) {
            AdLog.d(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        mIsDebug = debug;
    }

    public boolean supportMultiProcess() {
        return mSupportMultiProcess;
    }

    public String getmOaid() {
        return mOaid;
    }

    public void setmOaid(String mOaid) {
        this.mOaid = mOaid;
    }

    /**
     * 注册广播
     */
    private void registerReceiver(Context context) {
        // The three registrations run in order inside one try block, so an exception in one skips
        // the ones after it. The caught exception is only logged.
        try {
            //注册广播
            ReceiverManager.getInstance().register(context.getApplicationContext());
            registerDevStatusReceiver(context.getApplicationContext());
            AdLifecycleHelper.getInstance(context).register(context);
        } catch (Exception e) {
            AdLog.error(TAG, "register receiver error:" + e);
        }
    }

    /**
     * 注册广播接收者
     */
    private void registerDevStatusReceiver(Context context) {
        //注册广播
        IntentFilter filter = new IntentFilter();
        // The device receiver listens only for screen-off and screen-on broadcasts.
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // A new receiver is created on each call, and it replaces any reference that was kept
        // before.
        mDeviceStatusReceiver = new DeviceStatusReceiver();
        context.registerReceiver(mDeviceStatusReceiver, filter);
    }

    /**
     * 注销广播
     */
    private void unregisterReceiver(Context context) {
        // A null context makes this a no-op, which covers onAppDestroy being called while mContext
        // is still null.
        if (context == null) {
            return;
        }

        try {
            // Clearing the reference after unregistering makes a second call skip this step,
            // because Android throws when the same receiver is unregistered twice.
            if (mDeviceStatusReceiver != null) {
                context.getApplicationContext().unregisterReceiver(mDeviceStatusReceiver);
                mDeviceStatusReceiver = null;
            }
            // ReceiverManager is unregistered even when the device receiver was already gone. The
            // lifecycle helper registration is not undone here.
            ReceiverManager.getInstance().unregister(context.getApplicationContext());
        } catch (Exception e) {
            AdLog.error(TAG, "unregister receiver error:" + e);
        }
    }

    /**
     * 强制播放激励视频
     *
     * @param context            上下文
     * @param placementId        测试推广位
     * @param adId               广告id
     * @param loadRewardListener 回调对象
     */
    public void showRewardAd(Context context, String placementId, String adId, final LoadRewardListener loadRewardListener) {
        // Picks the reward task from the first config's style. For example, configs [style 1,
        // style 4] give style 1 and so SimpleGroupRewardTask, while a missing or empty list keeps
        // the default 4 and so GroupRewardTask. The trailing true is the only argument that
        // differs from loadRewardAd.
        if (!mIsInit) {
            AdLog.d(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.d(TAG, "showRewardAd -> id = " + adId);
        AdInitializer.getInstance().init(context);
        clearCacheIfNewDay(context);
        List<AdConfig> configs = AdConfigCache.getConfigMap().get(adId);
        //目前 激励视频使用了多个AD时，只取第一个AD的广告展现形式
        int adStyle = 4;
        if (configs != null && configs.size() > 0) {
            adStyle = configs.get(0).getAdStyle();
        }
        // Only style 4 goes to GroupRewardTask, and every other value goes to the simple variant.
        if (adStyle == 4) {
            GroupRewardTask groupRewardTask = new GroupRewardTask(context, placementId, adId, loadRewardListener, true);
            groupRewardTask.run();
        } else {
            SimpleGroupRewardTask groupRewardTask = new SimpleGroupRewardTask(context, placementId, adId, loadRewardListener, true);
            groupRewardTask.run();
        }
    }

    /**
     * 强制加载激励视频
     *
     * @param context            上下文
     * @param placementId        测试推广位
     * @param adId               广告id
     * @param loadRewardListener 回调对象
     */
    public void loadRewardAd(Context context, String placementId, String adId, final LoadRewardListener loadRewardListener) {
        // Takes the same path as showRewardAd, with false passed as the last task argument instead
        // of true.
        if (!mIsInit) {
            AdLog.d(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.d(TAG, "showRewardAd -> id = " + adId);
        AdInitializer.getInstance().init(context);
        clearCacheIfNewDay(context);
        List<AdConfig> configs = AdConfigCache.getConfigMap().get(adId);
        //目前 激励视频使用了多个AD时，只取第一个AD的广告展现形式
        int adStyle = 4;
        if (configs != null && configs.size() > 0) {
            adStyle = configs.get(0).getAdStyle();
        }
        if (adStyle == 4) {
            GroupRewardTask groupRewardTask = new GroupRewardTask(context, placementId, adId, loadRewardListener, false);
            groupRewardTask.run();
        } else {
            SimpleGroupRewardTask groupRewardTask = new SimpleGroupRewardTask(context, placementId, adId, loadRewardListener, false);
            groupRewardTask.run();
        }
    }

    /**
     * 强制播放开屏广告
     *
     * @param adExposureKey     上次展现参数key,开屏广告没有这个,传null
     * @param splashContainer   加载开屏容器
     * @param adId              SmartAD 广告位ID
     * @param loadSplashAdEvent 开屏广告回调
     */
    public void showSplashAd(Activity activity, String adExposureKey, ViewGroup splashContainer, String adId, final LoadSplashListener loadSplashAdEvent) {
        // Defaults isPassOpenAd to true.
        showSplashAd(activity, adExposureKey, splashContainer, adId, loadSplashAdEvent, true);
    }

    /**
     * 强制播放开屏广告
     *
     * @param adExposureKey     上次展现参数key,开屏广告没有这个,传null
     * @param splashContainer   加载开屏容器
     * @param adId              SmartAD 广告位ID
     * @param loadSplashAdEvent 开屏广告回调
     * @param isPassOpenAd      是否跳转开屏广告
     */
    public void showSplashAd(Activity activity, String adExposureKey, ViewGroup splashContainer, String adId, final LoadSplashListener loadSplashAdEvent, boolean isPassOpenAd) {
        // Supplies a 0×0 AdPosition when the caller gives no size.
        showSplashAd(activity, adExposureKey, splashContainer, adId, loadSplashAdEvent, isPassOpenAd, new AdPosition.Builder()
                .setWidth(0)
                .setHeight(0)
                .build());
    }

    /**
     * 强制播放开屏广告
     *
     * @param adExposureKey     上次展现参数key,开屏广告没有这个,传null
     * @param splashContainer   加载开屏容器
     * @param adId              SmartAD 广告位ID
     * @param loadSplashAdEvent 开屏广告回调
     * @param isPassOpenAd      是否跳转开屏广告
     */
    public void showSplashAd(Activity activity, String adExposureKey, ViewGroup splashContainer, String adId, final LoadSplashListener loadSplashAdEvent, boolean isPassOpenAd, AdPosition splashPos) {
        // Style 4, which is also the value when no config exists, runs GroupSplashTask. Any other
        // first-config style runs SimpleGroupSplashTask, and both receive the same arguments.
        if (!mIsInit) {
            AdLog.d(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.d(TAG, "showSplashAd -> id = " + adId);
        AdInitializer.getInstance().init(activity);
        clearCacheIfNewDay(activity);
        List<AdConfig> configs = AdConfigCache.getConfigMap().get(adId);
        //目前 开屏广告使用了多个AD时，只取第一个AD的广告展现形式
        int adStyle = 4;
        if (configs != null && configs.size() > 0) {
            adStyle = configs.get(0).getAdStyle();
        }
        if (adStyle == 4) {
            GroupSplashTask splashTask = new GroupSplashTask(activity, adExposureKey,
                    splashContainer, adId, loadSplashAdEvent, isPassOpenAd, splashPos);
            splashTask.run();
        } else {
            SimpleGroupSplashTask splashTask = new SimpleGroupSplashTask(activity, adExposureKey,
                    splashContainer, adId, loadSplashAdEvent, isPassOpenAd, splashPos);
            splashTask.run();
        }
    }

    /**
     * Unlike the other entry points, this one skips the daily cache check. It asks the factory for
     * a manager for each config and calls prepare on it.
     */
    public void showSplashEyeView(Activity activity, String adId) {
        if (!mIsInit) {
            AdLog.d(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.d(TAG, "showSplashEyeView -> id = " + adId);
        AdInitializer.getInstance().init(activity);
        List<AdConfig> configs = AdConfigCache.getConfigMap().get(adId);
        if (configs != null) {
            for (AdConfig adConfig : configs) {
                BaseAdManager baseAdManager = AdManagerFactory.getInstance().getManager(activity, adConfig);
                // A null manager ends the whole method, not just this loop pass. For example, with
                // configs A, B and C where B has no manager, only A is prepared.
                if(baseAdManager == null){
                    return;
                }
                baseAdManager.prepare(activity, adConfig);
            }
        }
    }

    //信息流广告预加载
    public void preLoadFeedAd(Context context, String adExposureKey, String adId, int num, final PreLoadAdEventListener feedAdEventListener, final AdPosition adPos) {
        // Preloads feed ads. Style 3 is not preloaded, and the listener is told false at once.
        if (!mIsInit) {
            AdLog.d(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.d(TAG, "preLoadFeedAd id =" + adId);
        AdInitializer.getInstance().init(context);
        clearCacheIfNewDay(context);
        List<AdConfig> configs = AdConfigCache.getConfigMap().get(adId);
        int adStyle = 4;
        if (configs != null && configs.size() > 0) {
            adStyle = configs.get(0).getAdStyle();
        }
        // Style 2 preloads through GroupPreLoadAdTask and any style other than 2 or 3 through
        // GroupPreLoadAdTask. Both get night mode off and the trailing true.
        if (adStyle == 2) {
            GroupPreLoadAdTask adTask = new GroupPreLoadAdTask(context, adExposureKey,
                    adId, num, false, feedAdEventListener, adPos, true);
            adTask.run();
        } else if (adStyle == 3) {
            // The listener may be null, and in that case a style-3 preload does nothing at all.
            if (feedAdEventListener != null) {
                feedAdEventListener.preLoadedAd(false);
            }
        } else {
            new GroupPreLoadAdTask(context, adExposureKey, adId, num, false,
                    feedAdEventListener, adPos, true).run();
        }
    }

    //获取信息流广告view，透传广告id
    public void getFeedAdView(Context context, String adExposureKey, String adId, int num, final ADUnifiedListener feedAdEventListener) {
        // Night mode defaults to false.
        getFeedAdView(context, adExposureKey, adId, num, false, feedAdEventListener);
    }

    //获取信息流广告view，透传广告id
    public void getFeedAdView(Context context, String adExposureKey, String adId, int num, boolean isNightMode,
                              final ADUnifiedListener feedAdEventListener) {
        // Supplies a 0×0 AdPosition.
        getFeedAdView(context, adExposureKey, adId, num, isNightMode, feedAdEventListener, new AdPosition.Builder()
                .setWidth(0)
                .setHeight(0)
                .build());
    }

    //获取信息流广告view，透传广告id
    public void getFeedAdView(Context context, String adExposureKey, final String adId, int num, boolean isNightMode,
                              final ADUnifiedListener feedAdEventListener, AdPosition adPos) {
        // Unlike preLoadFeedAd, the tasks here are built without the trailing true, and the
        // caller's night-mode flag is passed through.
        if (!mIsInit) {
            AdLog.d(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.d(TAG, String.format("getFeedAdView id = %s，blackTheme = %b", adId, isNightMode));
        AdInitializer.getInstance().init(context);
        clearCacheIfNewDay(context);
        List<AdConfig> configs = AdConfigCache.getConfigMap().get(adId);
        int adStyle = 4;
        if (configs != null && configs.size() > 0) {
            adStyle = configs.get(0).getAdStyle();
        }
        // Style 2 uses GroupPreLoadAdTask, style 3 GroupFeedAdTask, and all other styles
        // GroupPreLoadAdTask.
        if (adStyle == 2) {
            GroupPreLoadAdTask adTask = new GroupPreLoadAdTask(context, adExposureKey,
                    adId, num, isNightMode, feedAdEventListener, adPos);
            adTask.run();
        } else if (adStyle == 3) {
            // Only style 3 builds a GroupFeedAdTask. It returns its views through the same
            // ADUnifiedListener.
            new GroupFeedAdTask(context, adExposureKey, adId, num,
                    isNightMode, feedAdEventListener, adPos).run();

        } else {
            new GroupPreLoadAdTask(context, adExposureKey, adId, num, isNightMode,
                    feedAdEventListener, adPos).run();
        }
    }

    //插屏广告预加载，透传广告id
    public void preLoadInterstitalAdView(Context context, String adExposureKey, String adId, final PreLoadAdEventListener adEventListener, AdPosition adPos) {
        // Preloads interstitials only for styles other than 2 and 3. For example, with no config
        // the default style 4 runs SingleAdTask with the trailing true, while styles 2 and 3 just
        // report false.
        if (!mIsInit) {
            AdLog.d(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.d(TAG, "getBannerAdView id = " + adId);
        AdInitializer.getInstance().init(context);
        clearCacheIfNewDay(context);
        List<AdConfig> configs = AdConfigCache.getConfigMap().get(adId);
        int adStyle = 4;
        if (configs != null && configs.size() > 0) {
            adStyle = configs.get(0).getAdStyle();
        }
        if (adStyle == 2) {
            if (adEventListener != null) {
                adEventListener.preLoadedAd(false);
            }
        } else if (adStyle == 3) {
            if (adEventListener != null) {
                adEventListener.preLoadedAd(false);
            }
        } else {
            new SingleAdTask(context, adExposureKey, adId, adEventListener, adPos, true).run();
        }
    }

    public void getInterstitialAd(Context context, final String adExposureKey, final String adId,
                                  final AdEventListener adEventListener) {
        // Supplies a 0×0 AdPosition.
        getInterstitialAd(context, adExposureKey, adId, adEventListener, new AdPosition.Builder()
                .setWidth(0)
                .setHeight(0)
                .build());
    }

    /**
     * 获取插屏广告接口，透传广告id
     */
    public void getInterstitialAd(Context context, final String adExposureKey, final String adId,
                                  final AdEventListener adEventListener, AdPosition adPos) {
        // Style 3 goes to GroupInterAdTask, and every other style, the default 4 included, goes to
        // SingleAdTask without the trailing flag.
        if (!mIsInit) {
            AdLog.d(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.d(TAG, "getInterstitialAd id = " + adId);
        AdInitializer.getInstance().init(context);
        clearCacheIfNewDay(context);
        List<AdConfig> configs = AdConfigCache.getConfigMap().get(adId);
        int adStyle = 4;
        if (configs != null && configs.size() > 0) {
            adStyle = configs.get(0).getAdStyle();
        }
        if (adStyle == 3) {
            GroupInterAdTask adTask = new GroupInterAdTask(context, adExposureKey,
                    adId, adEventListener, adPos);
            adTask.run();
        } else {
            new SingleAdTask(context, adExposureKey, adId, adEventListener, adPos).run();
        }
    }

    /**
     * Same guard, initializer and cache steps as the other banner methods. The listener gets false
     * at once only for style 3.
     */
    public void preLoadBannerAdView(Context context, String adExposureKey, String adId,
                                    final PreLoadAdEventListener adEventListener, AdPosition adPos) {
        if (!mIsInit) {
            AdLog.d(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.d(TAG, "getBannerAdView id = " + adId);
        AdInitializer.getInstance().init(context);
        clearCacheIfNewDay(context);
        List<AdConfig> configs = AdConfigCache.getConfigMap().get(adId);
        int adStyle = 4;
        if (configs != null && configs.size() > 0) {
            adStyle = configs.get(0).getAdStyle();
        }
        // Banner preload: style 2 goes to SingleAdTask, style 3 reports false at once, and any
        // other style goes to SingleAdTask too, each with the trailing true.
        if (adStyle == 2) {
            SingleAdTask bannerPreLoader = new SingleAdTask(context, adExposureKey,
                    adId, adEventListener, adPos, true);
            bannerPreLoader.run();
        } else if (adStyle == 3) {
            if (adEventListener != null) {
                adEventListener.preLoadedAd(false);
            }
        } else {
            SingleAdTask bannerViewLoader = new SingleAdTask(context, adExposureKey,
                    adId, adEventListener, adPos, true);
            bannerViewLoader.run();
        }
    }

    public void getBannerAdView(Context context, final String adExposureKey, final String adId,
                                final AdEventListener adEventListener) {
        // Supplies a 0×0 AdPosition.
        getBannerAdView(context, adExposureKey, adId, adEventListener, new AdPosition.Builder()
                .setWidth(0)
                .setHeight(0)
                .build());
    }

    /**
     * 获取banner广告view，透传广告id
     */
    public void getBannerAdView(Context context, final String adExposureKey, final String adId,
                                final AdEventListener adEventListener, AdPosition adPos) {
        if (!mIsInit) {
            AdLog.d(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.d(TAG, "getBannerAdView id = " + adId);
        AdInitializer.getInstance().init(context);
        clearCacheIfNewDay(context);
        List<AdConfig> configs = AdConfigCache.getConfigMap().get(adId);
        int adStyle = 4;
        if (configs != null && configs.size() > 0) {
            adStyle = configs.get(0).getAdStyle();
        }
        // Style 3 goes to BannerAdLoader, and any other style to
        // SingleAdTask.
        if (adStyle == 2) {
            // Styles 2 and 4 and every other non-3 style build an identical SingleAdTask, with no
            // trailing flag as in preLoadBannerAdView.
            SingleAdTask bannerPreLoader = new SingleAdTask(context, adExposureKey,
                    adId, adEventListener, adPos);
            bannerPreLoader.run();
        } else if (adStyle == 3) {
            BannerAdLoader bannerAdTask = new BannerAdLoader(context, adExposureKey,
                    adId, adEventListener, adPos);
            bannerAdTask.run();
        } else {
            SingleAdTask bannerViewLoader = new SingleAdTask(context, adExposureKey,
                    adId, adEventListener, adPos);
            bannerViewLoader.run();
        }
    }


    /**
     * onDestroy 是各个大页面（预加载展现页面）的相应声明周期回调
     *
     * @param adIds 当前页面使用的所有广告Id
     */
    public void onDestroy(List<String> adIds) {
        // The tracker state is set to DESTROY before any manager is notified. The state change and
        // the service shutdown happen even when adIds is null.
        if (!mIsInit) {
            AdLog.d(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AppLifecycleTracker.getInstance().setState(AppLifecycleTracker.LifecycleState.DESTROY);
        if (adIds != null) {
            for (String adId : adIds) {
                AdLog.d(TAG, "onDestroy adId= " + adId);
                List<AdConfig> configs = AdConfigCache.getConfigMap().get(adId);
                if (configs != null) {
                    for (AdConfig config : configs) {
                        // obtainManager takes only the config, unlike getManager in
                        // showSplashEyeView. A null result skips that config.
                        BaseAdManager adManager = AdManagerFactory.getInstance().obtainManager(config);
                        if (adManager != null) {
                            adManager.onPageDestroy(adId);
                        }
                    }
                }
            }
        }
        // AdSdkServices is shut down on every page destroy once the context is known, no matter
        // which ad ids were passed.
        if (mContext != null) {
            AdSdkServices.getInstance(mContext).shutdown();
        }
    }

    /**
     * onResume是各个大页面（预加载展现页面）的相应声明周期回调
     *
     * @param adIds 当前页面使用的所有广告Id
     */
    public void onResume(List<String> adIds) {
        // Sets the tracker state to RESUME and then notifies each manager. Unlike onDestroy, it
        // does not touch the services.
        if (!mIsInit) {
            AdLog.d(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AppLifecycleTracker.getInstance().setState(AppLifecycleTracker.LifecycleState.RESUME);
        if (adIds != null) {
            for (String adId : adIds) {
                AdLog.d(TAG, "onResume adId= " + adId);
                List<AdConfig> configs = AdConfigCache.getConfigMap().get(adId);
                if (configs != null) {
                    for (AdConfig config : configs) {
                        BaseAdManager adManager = AdManagerFactory.getInstance().obtainManager(config);
                        if (adManager != null) {
                            // Each manager found for the page's ad ids is told
                            // when the page resumes.
                            adManager.onPageResume(adId);
                        }
                    }
                }
            }
        }
    }

    /**
     * onPause 是各个大页面（预加载展现页面）的相应声明周期回调
     *
     * @param adIds 当前页面使用的所有广告Id
     */
    public void onPause(List<String> adIds) {
        // Same as onResume, but with the PAUSE state and onPagePause.
        if (!mIsInit) {
            AdLog.d(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AppLifecycleTracker.getInstance().setState(AppLifecycleTracker.LifecycleState.PAUSE);
        if (adIds != null) {
            for (String adId : adIds) {
                AdLog.d(TAG, "onPause adId= " + adId);
                List<AdConfig> configs = AdConfigCache.getConfigMap().get(adId);
                if (configs != null) {
                    for (AdConfig config : configs) {
                        BaseAdManager adManager = AdManagerFactory.getInstance().obtainManager(config);
                        if (adManager != null) {
                            // Each manager for the page's ad ids is told
                            // when the page pauses.
                            adManager.onPagePause(adId);
                        }
                    }
                }
            }
        }
    }

    /**
     * 各个页面的相应声明周期回调，
     * 通知window是否获取焦点
     *
     * @param hasFocus 页面是否获取到焦点
     * @param adIds    当前页面使用的所有广告Id
     */
    public void onWindowFocusChanged(boolean hasFocus, List<String> adIds) {
        // Focus changes do not update AppLifecycleTracker, and they reach only managers whose
        // config mode is 1.
        if (!mIsInit) {
            AdLog.d(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        if (adIds != null) {
            for (String adId : adIds) {
                AdLog.d(TAG, "onPause adId= " + adId);
                List<AdConfig> configs = AdConfigCache.getConfigMap().get(adId);
                if (configs != null) {
                    for (AdConfig config : configs) {
                        BaseAdManager adManager = AdManagerFactory.getInstance().obtainManager(config);
                        if (config.mode == 1 && adManager != null) {
                            adManager.onWindowFocusChanged(hasFocus, adId);
                        }
                    }
                }
            }
        }
    }

    /**
     * APP退出的时候调用，注销receiver并释放广告管理
     */
    public void onAppDestroy() {
        // Unregisters with the stored application context and then releases every manager the
        // factory holds. mIsInit stays true, so later requests still pass the guard.
        if (!mIsInit) {
            AdLog.d(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        unregisterReceiver(mContext);
        AdManagerFactory.getInstance().release();
    }

    // 不在同一天时清理加量的缓存并记录清理时间
    private void clearCacheIfNewDay(Context context) {
        // Compares the two times as calendar days in the device's default time zone. For example,
        // a last clear at 23:50 and a request at 00:10 the next day give different days, so the
        // cache is cleared and the time recorded again. A second request at 00:20 then finds the
        // same day and does nothing.
        long currentTime = System.currentTimeMillis();
        long lastClearTime = AdCacheHelper.getInstance(context.getApplicationContext()).getLastClearTime();
        if (!InstalledPackageFilter.isSameDay(currentTime, lastClearTime, TimeZone.getDefault())) {
            AdCacheHelper.getInstance(context.getApplicationContext()).clear();
            // The recorded clear time is a fresh timestamp taken after clear(), not currentTime, so it is
            // never earlier than the comparison time.
            AdCacheHelper.getInstance(context.getApplicationContext()).setLastClearTime(System.currentTimeMillis());
        }
    }

    /**
     * Treats null, finishing or destroyed activities as unusable. isDestroyed exists only from API
     * 17, so that check is skipped on older versions.
     */
    public static boolean isDestroy(Activity activity) {
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            AdLog.d(TAG, "activity is isDestroy");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 激励广告展示/加载 回调
     */
    public interface LoadRewardListener {

        void onShowed();

        void onVideoComplete();

        void onClicked();

        void onRewarded();

        void onClosed();

        void onInstalled(String appName, String appPackageName);

        void onDownloadStarted(String appName);

        void onDownloadFinished(String appName, String appPackageName);

        /**
         * Receives only a message string, with no error code.
         */
        void onError(String msg);

        void onLoaded();
    }

    /**
     * Its callbacks report the AdConfig involved on readiness and on failure, and failures also
     * carry an int error code.
     */
    public interface AdStateListener {
        void onAdReady(AdConfig adConfig);

        void onAdShown();

        void onAdSkipped();

        void onAdClicked();

        void onAdClosed();

        void onAdFailed(int errorCode, String message, AdConfig adConfig);
    }

    /**
     * 开屏广告回调
     */
    public interface LoadSplashListener {

        void onAdLoaded();

        void onTimeout();

        void onAdClose();

        void onADExposure();

        void onAdClick();

        void onAdSkip();

        void onADDismissed();

        /**
         * Failures are reported as an action name plus a reason, not a numeric code.
         */
        void onError(String action, String reason);

        /**
         * The listener supplies this Intent, unlike the other callbacks, which only receive
         * events.
         */
        Intent getSplashCloseIntent();

        void onTTAdClick();

        void onGlobalTimeout();
    }

    /**
     * banner广告回调
     */
    public interface AdEventListener extends AdListener {
        /**
         * The loaded ad comes back as an AdBaseView for the caller to place.
         */
        void onAdLoaded(AdBaseView adView);

        void onADExposure();

        void onAdClick();

        void onADDismissed();

        void onAdClose();

        void onError();
    }

    /**
     * 中插广告回调
     */
    public interface InterstitialAdListener extends AdListener {
        void onAdShow();

        void onAdViewReady(AdBaseView adView);

        /**
         * Error codes here are strings, unlike the int code in AdStateListener.
         */
        void onAdFailed(AdConfig adConfig, String errorCode, String errorMsg);

        void onAdLoadResult(boolean isSuccess, AdConfig adConfig, String errorCode, String errorMsg);

        void onAdSkipped();

        void onAdCloseAction();
    }

    /**
     * 信息流广告回调
     */
    public interface ADUnifiedListener extends AdListener {
        /**
         * Feed results arrive as a list, because the feed requests ask for num ads.
         */
        void loadAdSuccess(List<AdBaseView> list);

        void removeView(AdBaseView adBaseView);
    }


    /**
     * Along with the views, it reports the config that produced them and any error code and
     * message.
     */
    public interface FeedAdListener extends AdListener {
        void onAdViewClosed(AdBaseView adView);

        void onAdsLoaded(List<AdBaseView> list, AdConfig adConfig, String errorCode, String errorMsg);

        void onAdLoadResult(boolean isSuccess, AdConfig adConfig, String errorCode, String errorMsg);
    }


    /**
     * The preload methods call preLoadedAd(false) on it directly when the first config's style has
     * no preload path, for example style 3 for feeds and banners, or style 2 or 3 for
     * interstitials.
     */
    public interface PreLoadAdEventListener extends AdListener {
        void preLoadedAd(boolean success);
    }

}
