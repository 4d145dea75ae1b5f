/*
 * Exercises every JavaScriptToJavaBridge entry point against a started AppActivity. Setup starts
 * an ad server on port 0 and points the SDK's server URLs and HostConfig at its base address. It
 * marks consent as given so no dialog blocks the game, and clears the log. Tests then call the
 * static bridge methods and wait, through await, for log lines, views added to the content frame,
 * started intents, server hits or window flags. tearDown stops the ad SDK and the server.
 */
package com.smart.game.cocos2dx.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smart.game.cocos2dx.AppActivity;
import com.smart.game.cocos2dx.BrowserActivity;
import com.smart.game.cocos2dx.SettingActivity;
import com.smart.jjadsdk.common.base.ServerUrls;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.cache.config.HostConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import adserver.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptToJavaBridgeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubAdServer server;
    private AppActivity activity;
    private ViewGroup content;

    @Before
    public void setUp() throws Exception {
        // Port 0, so the address the SDK must use is read back through baseUrl.
        server = StubAdServer.start(0);
        // Both URLs are replaced, so requests reach the server whichever one the SDK picks.
        ServerUrls.DEBUG_URL = ServerUrls.RELEASE_URL = server.baseUrl() + "/";
        // With the flag already stored, the activity skips the consent dialog and wires the bridge
        // during setup.
        app.getSharedPreferences("cocos_game", 0).edit().putBoolean("user_authorized_state", true).commit();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // HostConfig points both its production and test fields at the server.
        HostConfig.domain = HostConfig.testDomain = server.baseUrl();
        // Before any ad shows, content holds one child, so each ad is expected as a second child.
        content = activity.findViewById(android.R.id.content);
        // Clears activity startup output, so logged only sees this test's lines.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        JJAdManager.getInstance().deinit(app);
        server.stop();
    }

    /**
     * Polls up to 400 times with 25 ms sleeps, about 10 s, running main-looper work each time; the
     * final assertion fails the test on timeout.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void rewardAdAnswersTheListener() throws Exception {
        JavaScriptToJavaBridge.prepareRewardAd("app", "reward", "user1");
        // The game manager logs the slot name and callback; the ad must load before showRewardAd
        // has anything to show.
        await(() -> logged("CocosGameManager", "reward reward onLoaded"));
        JavaScriptToJavaBridge.showRewardAd("app", "reward", "user1");
        await(() -> logged("CocosGameManager", "reward reward onRewarded"));
    }

    @Test
    public void bannerFromServerShowsAtEdgeAndHides() throws Exception {
        JavaScriptToJavaBridge.showBannerAd("app", "banner", 1, 0, false, 30, true);
        // The banner arrives from the server asynchronously and is added to content as a holder
        // beside the game view.
        await(() -> content.getChildCount() == 2);
        LinearLayout holder = (LinearLayout) content.getChildAt(1);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) holder.getLayoutParams()).gravity);
        // The holder's first child is a close label and its second the ad view.
        assertEquals("关闭", ((TextView) holder.getChildAt(0)).getText());
        assertTrue(holder.getChildAt(1) instanceof AdBaseView);
        // The server records request paths, and one of them must name the banner slot.
        assertTrue(server.hits().stream().anyMatch(h -> h.contains("jj_banner_01")));

        JavaScriptToJavaBridge.hideBannerAd();
        shadowOf(Looper.getMainLooper()).idle();
        // Hiding removes the holder and leaves only the game view.
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void feedFromServerLeavesTheScreenOnDislike() throws Exception {
        JavaScriptToJavaBridge.showFeedAd("app", "feed", 1, 0, false, 0, true);
        await(() -> content.getChildCount() == 2);
        // The feed holder also puts the ad view at index 1.
        AdBaseView ad = (AdBaseView) ((ViewGroup) content.getChildAt(1)).getChildAt(1);
        // The ad configuration must have come from the server's partner, not from one of the
        // unbundled managers.
        assertEquals("JJ", ad.getmAdConfigData().partner);
        // The dislike button inside the SDK's feed layout removes the whole holder after the
        // looper runs.
        ad.findViewById(com.smart.jjadsdk.R.id.iv_listitem_dislike).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void jumpLeisureSubjectReachesTheGameCentre() {
        JavaScriptToJavaBridge.jumpLeisureSubject();
        shadowOf(Looper.getMainLooper()).idle();
        // The call goes through the application first and then into the game-centre SDK; both log
        // lines must appear.
        assertTrue(logged("MyApplication", "onJumpLeisureSubject"));
        assertTrue(logged("GameCenterSDK", "jumpLeisureSubject"));
    }

    @Test
    public void weixinCallsReachSendReq() {
        JavaScriptToJavaBridge.authFromWeixin("snsapi_userinfo");
        JavaScriptToJavaBridge.shareWebPageToWX("title", "text", "http://127.0.0.1/page", "1");
        shadowOf(Looper.getMainLooper()).idle();
        // The game manager logs the sendReq result for each call and must log false for both.
        assertTrue(logged("CocosGameManager", "authFromWeixin sendReq: false"));
        assertTrue(logged("CocosGameManager", "shareWebPageToWX sendReq: false"));
        // Exactly two failures, one per call, from the Weixin SDK's own tag.
        assertEquals(2, ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .filter(l -> l.msg.startsWith("sendReq failed")).count());
    }

    @Test
    public void browserAndSettingsPages() {
        JavaScriptToJavaBridge.startBrowserShowJinbi("http://127.0.0.1/jinbi", 7, 1, 100, 3);
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = nextStarted();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The bridge appends its four numbers as query parameters in order gameId, type, count,
        // keimei, so 7, 1, 100, 3 give the URL shown.
        assertEquals("http://127.0.0.1/jinbi?gameId=7&type=1&count=100&keimei=3", browser.getDataString());

        JavaScriptToJavaBridge.startSettingActivity("user1", "ch1", true);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the start, so the settings screen is built from that intent to
        // inspect it.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, nextStarted()).setup().get();
        LinearLayout items = (LinearLayout) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        // Row 0 shows the user ID and row 1 the channel; row 3 is expected to open the privacy
        // page.
        assertEquals("用户ID：user1", ((TextView) items.getChildAt(0)).getText());
        assertEquals("渠道：ch1", ((TextView) items.getChildAt(1)).getText());
        items.getChildAt(3).performClick();
        assertEquals("http://privacy.example/static/privacy/pubprivacy.html", nextStarted().getDataString());
    }

    @Test
    public void systemCalls() {
        // Storage write is already granted and phone state is flagged as needing a rationale,
        // which shapes which permissions are asked for below.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        JavaScriptToJavaBridge.setKeepScreenOn(true);
        JavaScriptToJavaBridge.checkPermission(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Without its flag, checkPermission asks only for storage read.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        JavaScriptToJavaBridge.checkPermission(true);
        JavaScriptToJavaBridge.finish();
        shadowOf(Looper.getMainLooper()).idle();
        // With true, phone state is asked for first, then storage read.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eventsGoToStatsAgent() {
        JavaScriptToJavaBridge.onEvent("start", "menu");
        // The JSON argument is turned into a map, as the {id=3} log form shows.
        JavaScriptToJavaBridge.onEventMap("level", "{\"id\":\"3\"}");
        JavaScriptToJavaBridge.onEventValue("coins", "{\"from\":\"shop\"}", 20);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("StatsAgent", "onEvent start label:menu"));
        assertTrue(logged("StatsAgent", "onEvent level map:{id=3}"));
        assertTrue(logged("StatsAgent", "onEventValue coins map:{from=shop} value:20"));
    }

    @Test
    public void loadingCoverShowsProgressUntilTheEnd() {
        JavaScriptToJavaBridge.onLoadStart();
        // The first argument is the maximum and the second the progress: 10 and 4 give 4/10.
        JavaScriptToJavaBridge.onLoading(10, 4);
        shadowOf(Looper.getMainLooper()).idle();
        ProgressBar progress = content.findViewById(android.R.id.progress);
        assertEquals(4, progress.getProgress());
        assertEquals(10, progress.getMax());

        JavaScriptToJavaBridge.initCocosSuccess();
        shadowOf(Looper.getMainLooper()).idle();
        // The cover stays right after initCocosSuccess and is removed only after 500 ms of looper
        // time.
        assertTrue(progress.isAttachedToWindow());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(content.findViewById(android.R.id.progress));
    }
}
