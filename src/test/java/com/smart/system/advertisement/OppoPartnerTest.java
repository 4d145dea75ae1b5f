package com.smart.system.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.ad.AdConfigCache;
import com.smart.system.advertisement.cache.manager.AdCacheHelper;
import com.smart.system.advertisement.platform.ExpressFeedAd;
import com.smart.system.advertisement.platform.OppoAdManager;
import com.smart.system.advertisement.platform.view.ExpressFeedView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OppoPartnerTest extends PartnerTestBase {

    @Test
    public void splashShowsThroughOppo() throws Exception {
        load("o_splash", cfg("OPPO", "oppo-splash", 1, 1));
        JJAdManager.getInstance().showSplashAd(activity, "scene", container, "o_splash",
                listener(JJAdManager.LoadSplashListener.class));
        await("onAdLoaded");
        await("onADExposure");
    }

    @Test
    public void rewardVideoPlaysThroughOppo() throws Exception {
        load("o_reward", cfg("OPPO", "oppo-reward", 10, 1));
        JJAdManager.getInstance().showRewardAd(activity, "scene", "o_reward",
                listener(JJAdManager.LoadRewardListener.class));
        await("onLoaded");
        await("onShowed");
        await("onRewarded");
        await("onClosed");
        assertEquals(1, Collections.frequency(called, "onClosed"));
    }

    @Test
    public void rewardOnAFinishingActivityFailsAndItsLoaderCanStillBeDestroyed() throws Exception {
        load("o_gone", cfg("OPPO", "oppo-reward", 10, 1));
        activity.finish();
        JJAdManager.getInstance().showRewardAd(activity, "scene", "o_gone",
                listener(JJAdManager.LoadRewardListener.class));
        await("onError");
        // What the page's onDestroy asks of the partner for this position.
        OppoAdManager.getInstance().onPageDestroy("o_gone");
    }

    @Test
    public void feedViewShowsLeavesItsParentOnCloseAndANewLoadAnswersItsOwnCaller() throws Exception {
        load("o_feed", cfg("OPPO", "oppo-feed", 3, 1));
        JJAdManager.getInstance().getFeedAdView(activity, "scene", "o_feed", 1,
                listener(JJAdManager.ADUnifiedListener.class));
        AdBaseView view = ((List<AdBaseView>) await("loadAdSuccess")[0]).get(0);
        assertTrue(view instanceof ExpressFeedView);
        container.addView(view);
        ((ViewGroup) view.getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getParent());
        assertEquals(view, await("removeView")[0]);
        calls.clear();
        JJAdManager.getInstance().getFeedAdView(activity, "scene", "o_feed", 1,
                listener(JJAdManager.ADUnifiedListener.class));
        assertNotSame(view, ((List<AdBaseView>) await("loadAdSuccess")[0]).get(0));
    }

    @Test
    public void aTemplateLoaderAnswersEachLoadWithItsOwnRequestAlsoAfterDestroy() throws Exception {
        load("o_tpl", cfg("OPPO", "oppo-feed", 3, 1), cfg("OPPO", "oppo-feed", 3, 2));
        List<AdConfig> configs = AdConfigCache.getConfigMap().get("o_tpl");
        ExpressFeedAd loader = new ExpressFeedAd(activity);
        for (AdConfig config : configs) {
            calls.clear();
            loader.loadExpressListAd(activity, "scene", 1, config, false,
                    listener(JJAdManager.FeedAdListener.class), new AdPosition.Builder().build());
            assertSame(config, await("onAdsLoaded")[1]);
            loader.destroy();
        }
    }

    @Test
    public void bannerIsATemplateViewWithoutDialog() throws Exception {
        load("o_banner", cfg("OPPO", "oppo-banner", 6, 1));
        JJAdManager.getInstance().getBannerAdView(activity, "scene", "o_banner",
                listener(JJAdManager.AdEventListener.class));
        AdBaseView view = (AdBaseView) await("onAdLoaded")[0];
        assertTrue(view instanceof ExpressFeedView);
        assertNotNull(view.getPartnerAd());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aBannerErrorReachesTheBannerListener() {
        AdRequest request = new AdRequest.Builder()
                .setBannerListener(listener(JJAdManager.InterstitialAdListener.class)).build();
        OppoAdManager.getInstance().reportBannerError(activity, request, 0);
        assertEquals(false, calls.get("onAdLoadResult")[0]);
    }

    @Test
    public void unsupportedPartnersAnswerFailureAndTheTaskMovesOn() throws Exception {
        load("o_chain", cfg("TT", "tt", 2, 7), cfg("JD", "jd", 2, 6), cfg("BMOB", "bmob", 2, 5),
                cfg("SM", "sm", 2, 4), cfg("TTGM", "ttgm", 2, 3), cfg("VIVO", "vivo", 2, 2),
                cfg("OPPO", "oppo-chain", 2, 1));
        JJAdManager.getInstance().getInterstitialAd(activity, "scene", "o_chain",
                listener(JJAdManager.AdEventListener.class));
        AdBaseView view = (AdBaseView) await("onAdLoaded")[0];
        assertEquals("OPPO", view.getmAdConfigData().partner);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        for (String partner : new String[]{"TT", "JD", "BMOB", "SM", "TTGM", "VIVO"}) {
            assertEquals(partner, 1, AdCacheHelper.getInstance(activity).getRequestCount(partner, partner.toLowerCase()));
        }
        assertFalse(calls.containsKey("onError"));
    }

    @Test
    public void oppoLoadWithoutPlacementEndsTheGroupWithError() throws Exception {
        load("o_fail", cfg("OPPO", "", 10, 1));
        JJAdManager.getInstance().showRewardAd(activity, "scene", "o_fail",
                listener(JJAdManager.LoadRewardListener.class));
        await("onError");
        assertFalse(calls.containsKey("onLoaded"));
    }
}
