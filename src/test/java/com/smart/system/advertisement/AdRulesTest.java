/*
 * Robolectric tests for the rules JJAdManager applies across the configs of one ad position:
 * priority windows, limit counts, disabled configs, the global timeout, request intervals, the
 * daily counter reset and weighted order for reward configs. Each test builds config JSON with
 * c(), installs it for a position with load(), calls a JJAdManager entry point and reads the
 * recorded listener calls, or the counters in AdCacheHelper and AdCacheManager. Tests that need a
 * server that never answers bind a local ServerSocket that never accepts, point both ServerUrls at
 * it, and restore the saved values in finally.
 */
package com.smart.system.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.smart.jjadsdk.common.base.ServerUrls;
import com.smart.jjadsdk.InstalledPackageFilter;
import com.smart.system.advertisement.ad.AdConfigCache;
import com.smart.system.advertisement.cache.manager.AdCacheHelper;
import com.smart.system.advertisement.cache.manager.AdCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

/** The rules the group tasks rest on, through JJAdManager's calls. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest extends PartnerTestBase {

    /**
     * Delegates to JJAdManagerTest.c so that both classes build configs in the same format.
     */
    static String c(String id, String partner, String placement, int type, String extra) {
        return JJAdManagerTest.c(id, partner, placement, type, extra);
    }

    @Test
    public void lowerPrioritySuccessWaitsForTheWindowWhileAHigherOneIsPending() throws Exception {
        String[] urls = {ServerUrls.DEBUG_URL, ServerUrls.RELEASE_URL};
        // Connections to this socket queue in its backlog but are never accepted, so requests to
        // it stay pending until they time out.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            ServerUrls.DEBUG_URL = ServerUrls.RELEASE_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            // Appending 2 or 1 finishes the priority field. w1 goes to the JJ partner behind the
            // silent socket and stays pending, while w2 answers. Nothing is delivered until the
            // 5000 ms window has passed, so w1's priority 1 holds back w2's priority 2.
            String w = ",\"adStyle\":3,\"priorityDuration\":5000,\"priority\":";
            load("w", c("w2", "OPPO", "ow", 3, w + 2), c("w1", "JJ", "jw", 3, w + 1));
            JJAdManager.getInstance().getFeedAdView(activity, "k", "w", 1, false, new JJAdManager.ADUnifiedListener() {
                @Override
                public void loadAdSuccess(List<AdBaseView> list) {
                    calls.put("loadAdSuccess", new Object[]{list.get(0).getmAdConfigData().adId});
                }

                @Override
                public void removeView(AdBaseView adBaseView) {
                }
            }, JJAdManagerTest.POS);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(calls.containsKey("loadAdSuccess"));
            // idleFor advances looper time by the full priority window, after which w2's held
            // success is delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            assertEquals("w2", calls.get("loadAdSuccess")[0]);
            // The ad from w2 is counted once in the cache for the position's first stored config.
            assertEquals(1, AdCacheManager.getInstance(activity).getAdCount(AdConfigCache.getInstance().get("w").get(0)));
        } finally {
            ServerUrls.DEBUG_URL = urls[0];
            ServerUrls.RELEASE_URL = urls[1];
        }
    }

    @Test
    public void configOverItsLimitCountIsNotRequestedAndTheGroupStillEnds() throws Exception {
        // Even with limitCount 0, the first request goes out and loads. Once it has been counted,
        // the second call must get onError and nothing else.
        String lim = c("lim", "OPPO", "ol", 6, ",\"adStyle\":3,\"limitCount\":0");
        load("l", lim);
        JJAdManager.getInstance().getBannerAdView(activity, "k", "l", listener(JJAdManager.AdEventListener.class));
        await("onAdLoaded");
        calls.clear();
        JJAdManager.getInstance().getBannerAdView(activity, "k", "l", listener(JJAdManager.AdEventListener.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[onError]", calls.keySet().toString());
        calls.clear();
        // A config with an empty placement and priority 0 is put ahead of the exhausted one; the
        // group must still end in onError and not wait forever.
        load("l", c("bad", "OPPO", "", 6, ",\"adStyle\":3,\"priority\":0"), lim);
        JJAdManager.getInstance().getBannerAdView(activity, "k", "l", listener(JJAdManager.AdEventListener.class));
        await("onError");
    }

    @Test
    public void configWithoutManagerNeitherEndsNorHoldsTheGroup() throws Exception {
        // The disabled config has priority 0 and a 5000 ms window, but it must not hold back "on":
        // onAdLoaded arrives after one idle, without advancing the clock.
        load("m", c("off", "OPPO", "om", 6, ",\"adStyle\":3,\"priority\":0,\"priorityDuration\":5000,\"disabled\":true"),
                c("on", "OPPO", "om", 6, ",\"adStyle\":3"));
        JJAdManager.getInstance().getBannerAdView(activity, "k", "m", listener(JJAdManager.AdEventListener.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.containsKey("onAdLoaded"));
        assertFalse(calls.containsKey("onError"));
    }

    @Test
    public void groupWithoutAnswerFailsAtTheGlobalTimeout() throws Exception {
        String[] urls = {ServerUrls.DEBUG_URL, ServerUrls.RELEASE_URL};
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            ServerUrls.DEBUG_URL = ServerUrls.RELEASE_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            load("t", c("t1", "JJ", "jt", 6, ",\"adStyle\":3"));
            JJAdManager.getInstance().getBannerAdView(activity, "k", "t", listener(JJAdManager.AdEventListener.class));
            // No answer ever comes, so only the global timeout can end the group; 30000 ms of
            // looper time must be enough to reach onError.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30000));
            assertTrue(calls.containsKey("onError"));
        } finally {
            ServerUrls.DEBUG_URL = urls[0];
            ServerUrls.RELEASE_URL = urls[1];
        }
    }

    @Test
    public void singleTaskSkipsAConfigInsideItsIntervalAndReportsShowsAsExposure() throws Exception {
        AdCacheHelper.getInstance(activity).clear();
        // i1 has ecpm 20 and a 60000 ms request interval. The second call comes well inside that
        // interval, so it is expected to skip i1 and load i2.
        load("i", c("i1", "OPPO", "oi1", 2, ",\"ecpm\":20,\"requestInterval\":60000"), c("i2", "OPPO", "oi2", 2, ""));
        JJAdManager.getInstance().getInterstitialAd(activity, "k", "i", listener(JJAdManager.AdEventListener.class));
        // For an interstitial, showing is reported as onADExposure, without onAdClick.
        await("onADExposure");
        assertFalse(calls.containsKey("onAdClick"));
        calls.clear();
        JJAdManager.getInstance().getInterstitialAd(activity, "k", "i", listener(JJAdManager.AdEventListener.class));
        assertEquals("i2", ((AdBaseView) await("onAdLoaded")[0]).getmAdConfigData().adId);
    }

    @Test
    public void countersAreClearedOncePerDay() throws Exception {
        AdCacheHelper cache = AdCacheHelper.getInstance(activity);
        cache.recordRequest("d", "p");
        // Moving the last clear time back a full day means the next JJAdManager call, even one for
        // the unknown position "none" with a null listener, must reset the counters.
        cache.setLastClearTime(System.currentTimeMillis() - 24 * 3600 * 1000L);
        JJAdManager.getInstance().getBannerAdView(activity, "k", "none", null);
        assertEquals(0, cache.getRequestCount("d", "p"));
        // The clear time is moved to today in the default time zone, so the second call on the
        // same day keeps the new count at 1.
        assertTrue(InstalledPackageFilter.isSameDay(System.currentTimeMillis(), cache.getLastClearTime(), TimeZone.getDefault()));
        cache.recordRequest("d", "p");
        JJAdManager.getInstance().getBannerAdView(activity, "k", "none", null);
        assertEquals(1, cache.getRequestCount("d", "p"));
    }

    @Test
    public void rewardConfigsAreTriedByDecayedWeight() throws Exception {
        AdCacheHelper cache = AdCacheHelper.getInstance(activity);
        cache.clear();
        // The counts are consistent with a weight multiplied by decayRate after each request:
        // heavy starts at 10 against light's 6, so heavy goes first; after one request 10 × 0.5 =
        // 5 is below 6, so light goes next.
        load("r", c("heavy", "OPPO", "o1", 10, ",\"weight\":10,\"decayRate\":0.5"),
                c("light", "OPPO", "o2", 10, ",\"weight\":6,\"decayRate\":1"));
        JJAdManager.getInstance().showRewardAd(activity, "k", "r", listener(JJAdManager.LoadRewardListener.class));
        await("onRewarded");
        assertEquals(1, cache.getRequestCount("heavy", 10));
        assertEquals(0, cache.getRequestCount("light", 10));
        calls.clear();
        JJAdManager.getInstance().showRewardAd(activity, "k", "r", listener(JJAdManager.LoadRewardListener.class));
        await("onRewarded");
        assertEquals(1, cache.getRequestCount("heavy", 10));
        assertEquals(1, cache.getRequestCount("light", 10));
    }
}
