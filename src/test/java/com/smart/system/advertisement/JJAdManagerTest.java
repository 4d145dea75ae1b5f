/*
 * Robolectric tests that follow single JJAdManager calls from the caller to the listener's answer:
 * init gating, bundled versus fetched config, reward request counting by style, splash, feed and
 * banner loading, preloads and lifecycle state. The tests share PartnerTestBase's activity, load()
 * for installing configs, and the calls map from listener method names to arguments; tests that
 * reuse that map call calls.clear() between steps. Assertions read with calls.get and no await
 * prove that the answer came back during the call itself.
 */
package com.smart.system.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.smart.system.advertisement.ad.AdConfigCache;
import com.smart.system.advertisement.cache.config.HostConfig;
import com.smart.system.advertisement.cache.manager.AdCacheHelper;
import com.smart.system.advertisement.cache.manager.AdPreferences;
import com.smart.system.advertisement.group.AppLifecycleTracker;
import com.smart.system.advertisement.group.AppLifecycleTracker.LifecycleState;
import com.smart.system.advertisement.services.core.AdSdkServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import adserver.StubAdServer;

/** Each JJAdManager call from the caller to the listener's answer (paths the partner tests leave out). */
@RunWith(RobolectricTestRunner.class)
public class JJAdManagerTest extends PartnerTestBase {
    /**
     * Shared with AdRulesTest: a position 320 wide with height 0.
     */
    static final AdPosition POS = new AdPosition.Builder().setWidth(320).setHeight(0).build();

    /**
     * The extra text is pasted inside the object, so it must be empty or begin with a comma.
     * c("b1", "OPPO", "ob", 6, "") gives
     * {"adId":"b1","partner":"OPPO","placementId":"ob","adType":6}.
     */
    static String c(String id, String partner, String placement, int type, String extra) {
        return String.format("{\"adId\":\"%s\",\"partner\":\"%s\",\"placementId\":\"%s\",\"adType\":%d%s}",
                id, partner, placement, type, extra);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callsBeforeInitOnlyLogAndDebugModeNeedsInit() throws Exception {
        load("b", c("b1", "OPPO", "ob", 6, ""));
        JJAdManager m = JJAdManager.getInstance();
        // After deinit, load calls must reach no listener, and setDebugModel is ignored until init
        // runs again.
        m.deinit(activity);
        m.setDebugModel(true);
        m.getBannerAdView(activity, "k", "b", listener(JJAdManager.AdEventListener.class));
        m.showRewardAd(activity, "k", "b", listener(JJAdManager.LoadRewardListener.class));
        idle();
        assertTrue(calls.isEmpty());
        assertFalse(m.mIsDebug);
        m.init(activity, false);
        m.setDebugModel(true);
        assertTrue(m.mIsDebug);
        // The manager is a singleton, so debug mode is switched back off to keep it from leaking
        // into later tests.
        m.setDebugModel(false);
    }

    @Test
    public void bundledConfigLoadsOnlyWhileNoFetchedConfigIsStored() throws Exception {
        // The \A delimiter makes the whole asset a single token, so next() returns the entire
        // file.
        String bundled = new Scanner(activity.getAssets().open("ad_config.json"), "UTF-8").useDelimiter("\\A").next();
        AdPreferences prefs = AdPreferences.getInstance(activity);
        // An empty stored config makes initConfigData fall back to the bundled JSON, which must
        // define all five standard positions.
        prefs.setConfigJson("");
        JJAdManager.getInstance().initConfigData(activity, bundled);
        assertTrue(AdConfigCache.getConfigMap().keySet().containsAll(Arrays.asList("splash", "reward", "feed", "interstitial", "banner")));
        prefs.setConfigJson("{\"positions\":{\"stored\":[]}}");
        // Once a fetched config is stored and loaded, it replaces the bundled one completely,
        // leaving only "stored".
        prefs.load();
        JJAdManager.getInstance().initConfigData(activity, bundled);
        assertEquals("[stored]", AdConfigCache.getConfigMap().keySet().toString());
        // Cleared again so that later tests do not start with this stored config.
        prefs.setConfigJson("");
    }

    @Test
    public void configIsFetchedFromTheServerStoredAndLoaded() throws Exception {
        File file = File.createTempFile("cfg", ".json");
        Files.write(file.toPath(), "{\"positions\":{\"served\":[]}}".getBytes(StandardCharsets.UTF_8));
        // The stub serves the temp file as the config answer.
        StubAdServer server = StubAdServer.start(0, file);
        AdPreferences prefs = AdPreferences.getInstance(activity);
        try {
            prefs.setConfigJson("");
            // A static host setting; init("app-7") then fetches the config from the stub with that
            // app id.
            HostConfig.domain = server.baseUrl();
            AdSdkServices.getInstance(activity).init("app-7");
            // Polls up to 200 × 25 ms, about 5 seconds, until the fetched config has been stored.
            for (int i = 0; i < 200 && prefs.getConfigJson().isEmpty(); i++) {
                Thread.sleep(25);
            }
            assertTrue(server.hits().contains("/config?app_id=app-7"));
            assertTrue(AdConfigCache.getConfigMap().containsKey("served"));
        } finally {
            // Shutdown, stop, reset of the stored config and file delete all run in finally, so a
            // failed assertion leaves no server or config behind.
            AdSdkServices.getInstance(activity).shutdown();
            server.stop();
            prefs.setConfigJson("");
            file.delete();
        }
    }

    @Test
    public void rewardStyleFourCountsRequestsAndOtherStylesDoNot() throws Exception {
        AdCacheHelper cache = AdCacheHelper.getInstance(activity);
        cache.clear();
        // With adStyle 4, loadRewardAd adds no request count and showRewardAd adds one; with
        // adStyle 1, show adds none.
        load("r", c("r4", "OPPO", "or", 10, ",\"adStyle\":4"));
        JJAdManager.getInstance().loadRewardAd(activity, "k", "r", listener(JJAdManager.LoadRewardListener.class));
        await("onLoaded");
        assertEquals(0, cache.getRequestCount("r4", 10));
        calls.clear();
        JJAdManager.getInstance().showRewardAd(activity, "k", "r", listener(JJAdManager.LoadRewardListener.class));
        await("onRewarded");
        assertEquals(1, cache.getRequestCount("r4", 10));
        calls.clear();
        load("r", c("r1", "OPPO", "or", 10, ",\"adStyle\":1"));
        JJAdManager.getInstance().showRewardAd(activity, "k", "r", listener(JJAdManager.LoadRewardListener.class));
        await("onRewarded");
        assertEquals(0, cache.getRequestCount("r1", 10));
    }

    @Test
    public void splashOfOtherStyleShowsThroughTheSimpleTask() throws Exception {
        load("s", c("s1", "OPPO", "os", 1, ",\"adStyle\":1"));
        // A null second argument and the base class's container; style 1 must still reach both
        // load and exposure.
        JJAdManager.getInstance().showSplashAd(activity, null, container, "s",
                listener(JJAdManager.LoadSplashListener.class), false, POS);
        await("onAdLoaded");
        await("onADExposure");
    }

    @Test
    public void parallelFeedDeliversTheViews() throws Exception {
        load("f", c("f1", "OPPO", "of", 3, ",\"adStyle\":3"));
        JJAdManager.getInstance().getFeedAdView(activity, "k", "f", 1, false,
                listener(JJAdManager.ADUnifiedListener.class), POS);
        assertEquals(1, ((List<?>) await("loadAdSuccess")[0]).size());
    }

    @Test
    public void feedPreloadIsPassedToEachPartnerAndStyleThreeRefuses() throws Exception {
        // Two partners with adStyle 2 answer the preload later, with false after await.
        load("f", c("f1", "OPPO", "of", 3, ",\"adStyle\":2"), c("f2", "TT", "tf", 3, ",\"adStyle\":2"));
        JJAdManager.getInstance().preLoadFeedAd(activity, "k", "f", 1, listener(JJAdManager.PreLoadAdEventListener.class), POS);
        assertEquals(false, await("preLoadedAd")[0]);
        calls.clear();
        load("f", c("f3", "OPPO", "of", 3, ",\"adStyle\":3"));
        JJAdManager.getInstance().preLoadFeedAd(activity, "k", "f", 1, listener(JJAdManager.PreLoadAdEventListener.class), POS);
        // With adStyle 3 the preload is refused at once, so the answer is read without await.
        assertEquals(false, calls.get("preLoadedAd")[0]);
    }

    @Test
    public void parallelBannerAndPreloads() throws Exception {
        // A style 3 banner loads normally, but preloading it is refused during the call.
        load("b", c("b1", "OPPO", "ob", 6, ",\"adStyle\":3"));
        JJAdManager.getInstance().getBannerAdView(activity, "k", "b", listener(JJAdManager.AdEventListener.class), POS);
        assertEquals("b1", ((AdBaseView) await("onAdLoaded")[0]).getmAdConfigData().adId);
        calls.clear();
        JJAdManager.getInstance().preLoadBannerAdView(activity, "k", "b", listener(JJAdManager.PreLoadAdEventListener.class), POS);
        assertEquals(false, calls.get("preLoadedAd")[0]);
        calls.clear();
        load("b", c("b2", "OPPO", "ob", 6, ",\"adStyle\":2"));
        // The interstitial preload on a style 2 config is also refused during the call.
        JJAdManager.getInstance().preLoadInterstitalAdView(activity, "k", "b", listener(JJAdManager.PreLoadAdEventListener.class), POS);
        assertEquals(false, calls.get("preLoadedAd")[0]);
        calls.clear();
        JJAdManager.getInstance().preLoadBannerAdView(activity, "k", "b", listener(JJAdManager.PreLoadAdEventListener.class), POS);
        // The same style 2 config gets its banner preload answer only after await.
        assertEquals(false, await("preLoadedAd")[0]);
    }

    @Test
    public void pageLifecycleAndScreenDriveTheTrackerUntilAppDestroy() throws Exception {
        load("p", c("p1", "OPPO", "op", 6, ",\"mode\":1"));
        List<String> ids = Arrays.asList("p");
        JJAdManager m = JJAdManager.getInstance();
        AppLifecycleTracker tracker = AppLifecycleTracker.getInstance();
        m.onPause(ids);
        // onPause and onResume for the page ids move the shared tracker directly.
        assertEquals(LifecycleState.PAUSE, tracker.getState());
        m.onResume(ids);
        assertEquals(LifecycleState.RESUME, tracker.getState());
        // The screen-off broadcast moves the tracker to PAUSE once the looper runs.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(LifecycleState.PAUSE, tracker.getState());
        m.onDestroy(ids);
        assertEquals(LifecycleState.DESTROY, tracker.getState());
        // After onAppDestroy, a screen-on broadcast no longer changes the tracker, which stays at
        // DESTROY.
        m.onAppDestroy();
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals(LifecycleState.DESTROY, tracker.getState());
    }
}
