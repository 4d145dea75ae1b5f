/*
 * Robolectric tests that drive API ads end to end against a local StubAdServer. setUp points the
 * static ServerUrls.RELEASE_URL at the stub and installs an AdConfig whose content "app-9" shows
 * up as app_id in every request. show() loads a slot through AdManager, wires listeners that
 * append to the shared events list, renders the ad and attaches it to a bare activity. Each test
 * then clicks, dislikes, broadcasts or reattaches, and checks the paths the stub recorded, the
 * started intents and the event order. await() alternates idling the main looper with short sleeps
 * so that requests in flight and callbacks posted to the looper can both finish.
 */
package com.smart.jjadsdk.apiad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.jjadsdk.AdConfig;
import com.smart.jjadsdk.AdData;
import com.smart.jjadsdk.AdManager;
import com.smart.jjadsdk.AdSdk;
import com.smart.jjadsdk.AdSlot;
import com.smart.jjadsdk.DownloadListener;
import com.smart.jjadsdk.R;
import com.smart.system.advertisement.cache.receiver.ReceiverManager;
import com.smart.jjadsdk.activity.SmartInfoDetailActivity;
import com.smart.jjadsdk.common.base.ServerUrls;
import com.smart.jjadsdk.macro.MacroValues;
import com.smart.jjadsdk.manager.AdConfigLoader;
import com.smart.jjadsdk.request.model.AdItem;
import com.smart.system.download.SDTaskStatus;
import com.smart.system.download.SmartDownload;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class ApiAdViewTest {

    /**
     * Indexed by style minus one, so style 1 uses the first entry and style 5 the last; TITLES and
     * IMAGES follow the same index, so entry k of each belongs to the layout LAYOUTS[k].
     */
    private static final int[] LAYOUTS = {R.id.samrt_ad_bigimage, R.id.samrt_ad_threeimage, R.id.samrt_ad_righttext,
            R.id.samrt_ad_mini, R.id.samrt_ad_lefttext};
    /**
     * Styles 3, 4 and 5 share one title id, so the lookup has to start from the chosen layout and
     * not from the root view, or it could find the title of another layout.
     */
    private static final int[] TITLES = {R.id.cards_item_title_bigImage_Title, R.id.cards_item_title_threeImage_title,
            R.id.cards_item_leftText_rightImage_title, R.id.cards_item_leftText_rightImage_title,
            R.id.cards_item_leftText_rightImage_title};
    /**
     * For style 2 only the first of the three images is checked.
     */
    private static final int[] IMAGES = {R.id.cards_item_title_bigImage_Image, R.id.cards_item_title_threeImage_firstImage,
            R.id.cards_item_leftText_rightImage_image, R.id.cards_item_leftText_rightImage_image,
            R.id.cards_item_leftText_rightImage_image};

    /**
     * A field initializer runs before setUp overwrites the static, so this holds the real release
     * URL, which tearDown puts back for the tests that follow.
     */
    private final String defaultUrl = ServerUrls.RELEASE_URL;
    /**
     * JUnit builds a new instance for each test, so this log starts empty every time; its order is
     * asserted, e.g. rendered, shown, clicked.
     */
    private final List<String> events = new ArrayList<>();
    private StubAdServer server;
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 asks for any free port, which is why every expected URL is built from
        // server.baseUrl() and not from a fixed address.
        server = StubAdServer.start(0);
        // Rewritten before any load, so every SDK request made in the test goes to the stub.
        ServerUrls.RELEASE_URL = server.baseUrl() + "/";
        AdSdk.setConfig(new AdConfig.AdConfigBuilder().setContent("app-9").build());
        // setup() takes the activity through create, start and resume, so views attached in show()
        // belong to a live window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // Without this reset, later test classes would keep sending requests to a server that has
        // already stopped.
        ServerUrls.RELEASE_URL = defaultUrl;
    }

    /**
     * Polls at most 250 times with 20 ms sleeps, about 5 seconds in all. On timeout it returns
     * without failing and leaves the failure to the next assertion. The final idle runs any work
     * posted just as the condition became true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches by prefix, so the query string is ignored; the tests compare the count with 0 or 1
     * to prove that a tracker fired exactly once.
     */
    private int hits(String prefix) {
        int n = 0;
        for (String hit : server.hits()) {
            n += hit.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    /**
     * Returns the first recorded path that has the prefix, query included, or null; used where the
     * exact macro values in the query matter.
     */
    private String hit(String prefix) {
        for (String hit : server.hits()) {
            if (hit.startsWith(prefix)) {
                return hit;
            }
        }
        return null;
    }

    /** Loads the slot's ad through AdManager (feed: loadExpressAd, banner: loadAd), renders and attaches it. */
    private View show(String slot, boolean feed, boolean showDislike) throws InterruptedException {
        // A one-element array, because the anonymous listener can only write to effectively final
        // locals.
        final AdData[] loaded = new AdData[1];
        AdSlot adSlot = new AdSlot.AdSlotBuilder().setSlotSid(slot).setWidth(600).setHeight(400).build();
        AdManager.AdLoadListener listener = new AdManager.AdLoadListener() {
            public void onAdLoaded(List<AdData> list) {
                loaded[0] = list.get(0);
            }

            public void onError(int code, String msg) {
                events.add("error " + code);
            }
        };
        if (feed) {
            AdManager.getInstance().loadExpressAd(adSlot, activity, listener);
        } else {
            AdManager.getInstance().loadAd(adSlot, activity, listener);
        }
        // If the load fails, loaded[0] stays null after the wait and the next call throws; the
        // error code is then only in events.
        await(() -> loaded[0] != null);
        AdData ad = loaded[0];
        // Set before render so that the rendered and shown callbacks are already captured.
        ad.setInteractionListener(new AdData.AdInteractionListener() {
            public void onAdShown() {
                events.add("shown");
            }

            public void onAdClicked() {
                events.add("clicked");
            }

            public void onAdClosed() {
                events.add("closed");
            }

            public void onAdRendered() {
                events.add("rendered");
            }
        });
        ad.setDownloadListener(new DownloadListener() {
            public void onDownloadStarted(String packageName, String appName) {
                events.add("download " + packageName);
            }

            public void onDownloadFinished(String packageName, String appName) {
                events.add("installed " + packageName);
            }
        });
        // Feed tests pass true and banner tests false, which is why assertRendered expects a
        // visible dislike button only for feed ads.
        ad.render(showDislike);
        View view = feed ? ad.getExpressAdView() : ad.getAdView();
        // Replaces whatever show() attached before; the idle that follows runs the work queued by
        // attaching the view.
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /**
     * A negative dislikeVisibility skips the dislike check. Style 4 skips the download check, so
     * its layout is never asked for a download button.
     */
    private void assertRendered(View view, int style, String slot, int downloadVisibility, int dislikeVisibility)
            throws InterruptedException {
        View layout = view.findViewById(LAYOUTS[style - 1]);
        for (int id : LAYOUTS) {
            View other = view.findViewById(id);
            // A layout missing from the inflated view counts as GONE. The slot is the assertion
            // message, so a failure names the slot that broke.
            assertEquals(slot, other == layout ? View.VISIBLE : View.GONE, other == null ? View.GONE : other.getVisibility());
        }
        assertEquals("Ad " + slot + " for app-9", ((TextView) layout.findViewById(TITLES[style - 1])).getText().toString());
        final ImageView image = layout.findViewById(IMAGES[style - 1]);
        // The image arrives later than the view, so the test waits until the drawable becomes a
        // BitmapDrawable before asserting it.
        await(() -> image.getDrawable() instanceof BitmapDrawable);
        assertTrue(slot, image.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, layout.findViewById(R.id.cards_item_bottom_source).getVisibility());
        if (style != 4) {
            assertEquals(slot, downloadVisibility, layout.findViewById(R.id.samrt_ad_download).getVisibility());
        }
        if (dislikeVisibility >= 0) {
            assertEquals(slot, dislikeVisibility, layout.findViewById(R.id.iv_listitem_dislike).getVisibility());
        }
    }

    @Test
    public void rendersEachStyleOfFeedAndBanner() throws Exception {
        // Even styles get -t1 and odd styles -t2, and the expected download button follows the
        // same parity. Style 3, for example, gives "feed-s3-t2" with a VISIBLE download button,
        // while style 2 gives "feed-s2-t1" with the button GONE.
        for (int style = 1; style <= 5; style++) {
            String slot = "feed-s" + style + "-t" + (style % 2 == 0 ? 1 : 2);
            assertRendered(show(slot, true, true), style, slot, style % 2 == 0 ? View.GONE : View.VISIBLE, View.VISIBLE);
        }
        // Banners have no style 4. They render without dislike, so styles 3 and 5 expect the
        // button GONE and styles 1 and 2 pass -1 to skip that check.
        for (int style : new int[]{1, 2, 3, 5}) {
            String slot = "banner-s" + style + "-t" + (style % 2 == 0 ? 1 : 2);
            int dislike = style == 3 || style == 5 ? View.GONE : -1;
            assertRendered(show(slot, false, false), style, slot, style % 2 == 0 ? View.GONE : View.VISIBLE, dislike);
        }
        // Exactly one request for this image shows that rendering the three-image feed does not
        // fetch the same image twice.
        assertTrue(hits("/img/feed-s2-t1-2.png") == 1);
    }

    @Test
    public void clickOpensLandingPage() throws Exception {
        View view = show("banner-s1-t1", false, false);
        // Waiting for the impression before clicking fixes the order rendered, shown, clicked that
        // is asserted below.
        await(() -> hits("/track/impression") == 1);
        view.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmartInfoDetailActivity.class.getName(), started.getComponent().getClassName());
        String url = started.getStringExtra("intent_adwebview_url");
        // The landing URL carries the slot and app_id query parameters.
        assertEquals(server.baseUrl() + "/landing/banner-s1-t1?slot=banner-s1-t1&app_id=app-9", url);
        await(() -> hits("/track/click") == 1);
        assertEquals(1, hits("/track/click"));
        assertEquals(Arrays.asList("rendered", "shown", "clicked"), events);

        // Feeding the started intent back into the detail activity checks that it loads the same
        // URL, and that its back button finishes the page.
        SmartInfoDetailActivity page = Robolectric.buildActivity(SmartInfoDetailActivity.class, started).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.ad_web_view)).getLastLoadedUrl());
        page.findViewById(R.id.ad_web_view_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void clickDownloadsTheAppAndStartsItsInstall() throws Exception {
        View view = show("feed-s1-t2", true, true);
        view.performClick();
        final String url = server.baseUrl() + "/apk/feed-s1-t2.apk?slot=feed-s1-t2&app_id=app-9";
        // All three trackers must arrive before the task status and the install intent are read.
        await(() -> hits("/track/download_complete") == 1 && hits("/track/download_start") == 1 && hits("/track/click") == 1);
        SDTaskStatus status = SmartDownload.getInstance().queryTask(url);
        // The task is looked up by the full APK URL, query included; the test expects status 8 for
        // it.
        assertEquals(8, status.getDownloadStatus());
        // The install is started from the application context, so it is read from the
        // application's shadow and not from the activity's.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(1, hits("/track/click"));
        assertEquals(1, hits("/track/download_start"));
        // Starting the install is not an open, so no open_success may be sent yet.
        assertEquals(0, hits("/track/open_success"));
        // The expected package is com.stub.app. followed by the slot with its dashes turned into
        // underscores.
        assertTrue(events.contains("download com.stub.app.feed_s1_t2"));
    }

    @Test
    public void clickOpensDeeplink() throws Exception {
        View view = show("feed-s1-t2-noapk-deeplink", true, true);
        view.performClick();
        // Robolectric does not check by default that an intent resolves, so the deeplink start
        // succeeds here even though no such app is installed.
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The deeplink intent is limited to the app's package, so only that app can receive it.
        assertEquals(Uri.parse("stubapp://open/feed-s1-t2-noapk-deeplink"), started.getData());
        assertEquals("com.stub.app.feed_s1_t2_noapk_deeplink", started.getPackage());
        await(() -> hits("/track/deeplink_try") == 1 && hits("/track/deeplink_success") == 1 && hits("/track/open_success") == 1);
        assertEquals(1, hits("/track/deeplink_try"));
        assertEquals(0, hits("/track/deeplink_fail"));
    }

    @Test
    public void clickOpensInstalledApp() throws Exception {
        String pkg = "com.stub.app.feed_s5_t2";
        // Installs a fake package with a MAIN/LAUNCHER activity, so a launch intent for it
        // resolves to the component main.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        show("feed-s5-t2", true, true).performClick();
        // The installed app is launched directly.
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        await(() -> hits("/track/app_launch") == 1);
        // The count of /apk/ requests must be 0, so nothing was downloaded.
        assertEquals(0, hits("/apk/"));
    }

    @Test
    public void deeplinkNoAppHandlesReportsFailAndOpensLandingPage() throws Exception {
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so the deeplink fails and the click must fall back to the
        // landing page.
        shadowOf(app).checkActivities(true);
        View view = show("feed-s1-t2-noapk-deeplink", true, true);
        view.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmartInfoDetailActivity.class.getName(), started.getComponent().getClassName());
        await(() -> hits("/track/deeplink_fail") == 1 && hits("/track/open_fail") == 1);
        assertEquals(0, hits("/track/deeplink_success"));
    }

    @Test
    public void installBroadcastSendsInstallTrackersOnce() throws Exception {
        show("feed-s3-t2", true, true);
        // Registered only after show(), so the ad that expects this package is already known when
        // the broadcasts arrive.
        ReceiverManager.getInstance().register(app);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.stub.app.feed_s3_t2"));
        // The same install is broadcast twice, with a broadcast for an unrelated package between
        // them, to test both matching and dedup.
        app.sendBroadcast(added);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other")));
        app.sendBroadcast(added);
        shadowOf(Looper.getMainLooper()).idle();
        ReceiverManager.getInstance().unregister(app);
        await(() -> hits("/track/installed") == 1);
        // Extra time for a late duplicate tracker to arrive before the count is asserted.
        Thread.sleep(200);
        assertEquals(1, hits("/track/installed"));
        // The download listener still hears both broadcasts for the package; only the tracker
        // request is sent once.
        assertEquals(2, events.stream().filter(e -> e.equals("installed com.stub.app.feed_s3_t2")).count());
    }

    @Test
    public void dislikeSendsDislikeTrackersAndRemovesTheAd() throws Exception {
        View view = show("feed-s5-t1", true, true);
        // The dislike button is looked up inside the left-text layout, which is the one that style
        // 5 shows.
        view.findViewById(R.id.samrt_ad_lefttext).findViewById(R.id.iv_listitem_dislike).performClick();
        // Hiding the view and emptying it happen during the click, before any idle.
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(0, ((ViewGroup) view).getChildCount());
        await(() -> hits("/track/dislike") == 1);
        // Closed follows shown with no clicked, so a dislike tap does not count as a click.
        assertEquals(Arrays.asList("rendered", "shown", "closed"), events);
    }

    @Test
    public void trackersAreSentOnce() throws Exception {
        View view = show("feed-s1-t1", true, true);
        view.performClick();
        view.performClick();
        ((ViewGroup) view.getParent()).removeView(view);
        activity.setContentView(view);
        await(() -> hits("/track/click") == 1);
        // Grace period for late duplicate requests before the counts are checked.
        Thread.sleep(200);
        assertEquals(1, hits("/track/impression"));
        assertEquals(1, hits("/track/click"));
    }

    @Test
    public void macrosAreReplacedInClickResolveAndTrackers() throws Exception {
        View view = show("feed-s1-t3-noapk", true, true);
        long t = SystemClock.uptimeMillis();
        // A real down and up touch at (12, 34) is sent in place of performClick, so touch
        // coordinates are available for macro replacement.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 12, 34, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 12, 34, 0));
        await(() -> hits("/track/click") == 1 && hits("/track/impression") == 1);
        // The click resolve request replaces its down_x macro with the touch-down x, 12.
        assertEquals("/click?slot=feed-s1-t3-noapk&app_id=app-9&down_x=12", hit("/click"));
        // ts must be thirteen digits, the length of a millisecond timestamp.
        assertTrue(hit("/track/click"), hit("/track/click").matches(
                "/track/click\\?slot=feed-s1-t3-noapk&app_id=app-9&ts=\\d{13}&click_id=clk-feed-s1-t3-noapk-1"));
        assertTrue(hit("/track/impression").matches("/track/impression\\?slot=feed-s1-t3-noapk&app_id=app-9&ts=\\d{13}"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Unlike the banner landing URL, this one is expected without a query string.
        assertEquals(server.baseUrl() + "/landing/feed-s1-t3-noapk", started.getStringExtra("intent_adwebview_url"));
    }

    @Test
    public void clickResolveThatFailsGivesOnlyTheError() throws Exception {
        // Points the click resolve at a landing page, which cannot be parsed as the JSON answer
        // the resolve expects.
        JSONObject info = new JSONObject().put("click_url", server.baseUrl() + "/landing/not-json");
        // Calls the loader directly with an AdItem built from a bare ad_info and empty
        // MacroValues, with no view involved.
        AdConfigLoader.getInstance().fetchGdtData(app, new AdItem(new JSONObject().put("ad_info", info), null),
                new MacroValues(), new AdConfigLoader.AdConfigCallback() {
                    public void onSuccess(List<AdItem> ads) {
                        events.add("success");
                    }

                    public void onError(int code, String msg) {
                        events.add("error " + code);
                    }
                });
        await(() -> !events.isEmpty());
        // Waits, then idles again, so that a late onSuccess after the error would also show up in
        // events.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("error 10001"), events);
    }
}
