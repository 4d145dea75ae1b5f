package com.smart.system.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.smart.jjadsdk.apiad.view.ExpressFeedAdView;
import com.smart.jjadsdk.common.base.ServerUrls;
import com.smart.system.advertisement.cache.manager.AdCacheHelper;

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
    public void jjRewardAnswersFailureAndTheTaskMovesOnToOppo() throws Exception {
        AdCacheHelper cache = AdCacheHelper.getInstance(activity);
        cache.clear();
        load("j_reward", cfg("JJ", "jj-reward", 10, 2), cfg("OPPO", "oppo-reward", 10, 1));
        JJAdManager.getInstance().showRewardAd(activity, "scene", "j_reward",
                listener(JJAdManager.LoadRewardListener.class));
        await("onLoaded");
        // JJ ranks first, so OPPO is asked only after JJ failed.
        assertEquals(1, cache.getRequestCount("JJ-2", 10));
        assertEquals(1, cache.getRequestCount("OPPO-1", 10));
    }
}
