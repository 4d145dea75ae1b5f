package com.smart.system.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.smart.jjadsdk.apiad.view.ExpressFeedAdView;
import com.smart.jjadsdk.apiad.view.ExpressFeedAdView2;
import com.smart.jjadsdk.common.base.ServerUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import adserver.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class JjPartnerTest extends PartnerTestBase {
    private StubAdServer server;
    private final String[] urls = {ServerUrls.DEBUG_URL, ServerUrls.RELEASE_URL};

    @Before
    public void startServer() throws Exception {
        server = StubAdServer.start(0);
        ServerUrls.DEBUG_URL = ServerUrls.RELEASE_URL = server.baseUrl() + "/";
    }

    @After
    public void stopServer() {
        server.stop();
        ServerUrls.DEBUG_URL = urls[0];
        ServerUrls.RELEASE_URL = urls[1];
    }

    @Test
    public void feedAdComesFromTheAdServer() throws Exception {
        load("j_feed", cfg("JJ", "jj-feed-s1", 3, 1));
        JJAdManager.getInstance().getFeedAdView(activity, "scene", "j_feed", 1,
                listener(JJAdManager.ADUnifiedListener.class));
        AdBaseView view = ((List<AdBaseView>) await("loadAdSuccess")[0]).get(0);
        assertEquals("JJ", view.getmAdConfigData().partner);
        assertTrue(view.getChildAt(0) instanceof ExpressFeedAdView);
        assertTrue(server.hits().stream().anyMatch(h -> h.contains("jj-feed-s1")));
    }

    @Test
    public void bannerAdComesFromTheAdServer() throws Exception {
        load("j_banner", cfg("JJ", "jj-banner-s3", 6, 1));
        JJAdManager.getInstance().getBannerAdView(activity, "scene", "j_banner",
                listener(JJAdManager.AdEventListener.class));
        AdBaseView view = (AdBaseView) await("onAdLoaded")[0];
        assertTrue(view.getChildAt(0) instanceof ExpressFeedAdView2);
    }

    @Test
    public void jjRewardAnswersFailureAndTheTaskMovesOnToOppo() throws Exception {
        load("j_reward", cfg("JJ", "jj-reward", 10, 2), cfg("OPPO", "oppo-reward", 10, 1));
        JJAdManager.getInstance().showRewardAd(activity, "scene", "j_reward",
                listener(JJAdManager.LoadRewardListener.class));
        await("onLoaded");
    }
}
