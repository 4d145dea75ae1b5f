/*
 * Tests the ad SDK's request layer against an ad server on port 0. Setup resets the AdApiConfig
 * singleton and the package filter's list by reflection, points the release URL at the server and
 * sets the app content that the server echoes into ad titles. load builds an AdSlot, calls
 * AdManager and polls until the Result listener sees ads or an error code. Other tests call
 * RequestHelper, UrlBuilder, LocationHelper, AppLogger and InstalledPackageFilter directly and
 * check the JSON, URLs, server hits and stored preferences they produce.
 */
package com.smart.jjadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import com.smart.jjadsdk.common.base.ServerUrls;
import com.smart.jjadsdk.debug.AppLogger;
import com.smart.jjadsdk.manager.LocationHelper;
import com.smart.jjadsdk.prefs.AdApiConfig;
import com.smart.jjadsdk.request.RequestHelper;
import com.smart.jjadsdk.request.UrlBuilder;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.StubAdServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AdRequestTest {

    private StubAdServer server;
    private Context context;
    /**
     * Read once before setUp replaces it, so tearDown can restore it for later tests.
     */
    private final String defaultUrl = ServerUrls.RELEASE_URL;

    /**
     * Either field stays null until its callback runs, which is how load knows the request
     * finished.
     */
    private static class Result implements AdManager.AdLoadListener {
        List<AdData> ads;
        Integer code;

        @Override
        public void onAdLoaded(List<AdData> list) {
            ads = list;
        }

        @Override
        public void onError(int code, String msg) {
            this.code = code;
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Dropping the singleton makes getInstance build a fresh one against this test's context.
        setStatic(AdApiConfig.class, "instance", null);
        // Starts with an empty cached package list, so package tests decide between memory, stored
        // data and a fetch.
        setStatic(InstalledPackageFilter.class, "servicePackages", new ArrayList<String>());
        server = StubAdServer.start(0);
        ServerUrls.RELEASE_URL = server.baseUrl() + "/";
        // The content string reaches the server, which puts it in ad titles: "Ad banner-s1-t1 for
        // app-7".
        AdSdk.setConfig(new AdConfig.AdConfigBuilder().setContent("app-7").build());
    }

    @After
    public void tearDown() {
        server.stop();
        ServerUrls.RELEASE_URL = defaultUrl;
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Polls up to 200 times with 25 ms sleeps, about 5 s, and does not assert; callers check the
     * outcome themselves.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /**
     * Counts recorded request paths that start with the prefix, query included.
     */
    private int hits(String prefix) {
        int n = 0;
        for (String hit : server.hits()) {
            n += hit.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    private Result load(String slotId, boolean express) throws InterruptedException {
        // A fresh activity per load, so no state carries over from an earlier request.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdSlot slot = new AdSlot.AdSlotBuilder().setSlotSid(slotId).setWidth(300).setHeight(200).build();
        final Result result = new Result();
        if (express) {
            AdManager.getInstance().loadExpressAd(slot, activity, result);
        } else {
            AdManager.getInstance().loadAd(slot, activity, result);
        }
        await(() -> result.ads != null || result.code != null);
        return result;
    }

    @Test
    public void loadAdGivesBannerWithTheAskedSlotsAd() throws Exception {
        Result result = load("banner-s1-t1", false);
        assertEquals(1, result.ads.size());
        AdData ad = result.ads.get(0);
        assertTrue(ad instanceof ExpressBannerAdData);
        assertTrue(ad.getAdView() != null);
        assertEquals("Ad banner-s1-t1 for app-7", ad.getTitle());
        // One load makes exactly one ad request.
        assertEquals(1, hits("/api/ads?"));
    }

    @Test
    public void loadExpressAdGivesFeedWithTheAskedSlotsAd() throws Exception {
        Result result = load("feed-s2-t2", true);
        assertEquals(1, result.ads.size());
        assertTrue(result.ads.get(0) instanceof ExpressFeedAdData);
        assertTrue(result.ads.get(0).getExpressAdView() != null);
        assertEquals("Ad feed-s2-t2 for app-7", result.ads.get(0).getTitle());
    }

    @Test
    public void emptySlotIdFailsWith10003BeforeAnyRequest() throws Exception {
        // The prefix without "?" counts every ads request, so zero proves the SDK rejected the
        // empty ID before contacting the server.
        assertEquals(Integer.valueOf(10003), load("", false).code);
        assertEquals(0, hits("/api/ads"));
    }

    @Test
    public void unknownSlotFailsWith10002() throws Exception {
        // A slot the server does not know yields the SDK's own code 10002.
        assertEquals(Integer.valueOf(10002), load("no-such-slot", true).code);
    }

    @Test
    public void serverErrorCodeIsPassedThrough() throws Exception {
        // A blank content string makes the server answer with its own error code, which must reach
        // onError unchanged.
        AdSdk.setConfig(new AdConfig.AdConfigBuilder().setContent(" ").build());
        assertEquals(Integer.valueOf(40001), load("banner-s1-t1", false).code);
    }

    @Test
    public void requestJsonSizesPerPageSizeAndLocationOnlyWhenKnown() throws Exception {
        // Each triple is page size, expected adslot width and height; page size 8 must give 984 by
        // 551.
        int[][] expected = {{8, 984, 551}, {9, 324, 217}, {10, 300, 201}};
        for (int[] e : expected) {
            AdSlot slot = new AdSlot.AdSlotBuilder().setSlotSid("s").setPageSize(e[0]).build();
            JSONObject json = new JSONObject(RequestHelper.buildRequestJson(context, slot));
            assertEquals(e[1], json.getJSONObject("adslot").getInt("adslot_w"));
            assertEquals(e[2], json.getJSONObject("adslot").getInt("adslot_h"));
            // With no location fix yet the device object leaves out lat and lng instead of sending
            // a placeholder.
            assertFalse(json.getJSONObject("device").has("lat"));
            assertFalse(json.getJSONObject("device").has("lng"));
        }
        Field helperContext = LocationHelper.class.getDeclaredField("context");
        helperContext.setAccessible(true);
        helperContext.set(LocationHelper.getInstance(), null); // as when start() never ran
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.5);
        // With permission granted and a GPS fix simulated, getLatitude makes the helper record the
        // fix.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        LocationHelper.getInstance().getLatitude(context);
        // The stored longitude holds "-999" until a fix is saved, so waiting for it to change
        // means the fix arrived.
        await(() -> !AdApiConfig.getInstance(context).getLongitude().equals("-999"));
        JSONObject device = new JSONObject(RequestHelper.buildRequestJson(context,
                new AdSlot.AdSlotBuilder().setSlotSid("s").build())).getJSONObject("device");
        // Delta 0: the coordinates must be sent exactly as simulated.
        assertEquals(30.25, device.getDouble("lat"), 0);
        assertEquals(120.5, device.getDouble("lng"), 0);
    }

    @Test
    public void logBurstWhileTheLogDirectoryExistsDoesNotThrow() {
        // The log directory exists before the burst, which is the case under test.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "adsk-burst").mkdirs());
        AppLogger.setAppName("adsk-burst");
        try {
            for (int i = 0; i < 20; i++) {
                AppLogger.logDebug("burst", "line " + i);
            }
        } finally {
            // Restores the default name, so later tests log where they expect.
            AppLogger.setAppName("adsk");
        }
    }

    @Test
    public void urlBuilderLeavesOutEmptyValues() {
        List<NameValuePair> nvps = Arrays.<NameValuePair>asList(new BasicNameValuePair("a", "1"),
                new BasicNameValuePair("b", ""), new BasicNameValuePair("c", null));
        String url = UrlBuilder.buildUrl(context, "api/ads?", nvps);
        assertTrue(url, url.startsWith(server.baseUrl() + "/api/ads?dn="));
        // The URL must end with the f parameter followed by a=1, while b (empty) and c (null) are
        // left out and no mcc parameter is added.
        assertTrue(url, url.endsWith("&f=8020000&a=1"));
        assertFalse(url, url.contains("&b=") || url.contains("&c=") || url.contains("mcc="));
    }

    @Test
    public void packageListIsFetchedOncePerDay() throws Exception {
        server.setPackages(Arrays.asList("com.example.one", "com.example.two"));
        installPackage("com.example.two");
        final AdApiConfig prefs = AdApiConfig.getInstance(context);
        InstalledPackageFilter.getInstalledServicePackages(context); // its fetch may answer before the call returns
        // The fetch runs in the background, so the test waits until both the fetch time and the
        // list are stored.
        await(() -> prefs.getRequestAdPackageTime() != 0 && !prefs.getPackageNameData().isEmpty());
        // Only server-listed packages that are also installed are returned: com.example.two, not
        // com.example.one.
        assertEquals(Arrays.asList("com.example.two"), InstalledPackageFilter.getInstalledServicePackages(context));
        // Gives any second fetch time to arrive, so the count of 1 shows the second call used the
        // cached list.
        Thread.sleep(300);
        assertEquals(1, hits("/api/packages"));

        // Backdating the stored fetch time by 24 hours makes the next call fetch again.
        context.getSharedPreferences("smart_jj_adapi_config_preferences", Context.MODE_PRIVATE).edit()
                .putLong("reques_ad_package_last_time", System.currentTimeMillis() - 24 * 3600 * 1000L).commit();
        InstalledPackageFilter.getInstalledServicePackages(context);
        await(() -> hits("/api/packages") == 2);
        assertEquals(2, hits("/api/packages"));
    }

    @Test
    public void storedPackageListIsUsedWhenMemoryIsEmpty() {
        installPackage("com.example.two");
        // A stored JSON list with a fresh fetch time stands in for memory, so no request is made.
        AdApiConfig.getInstance(context).setPackageNameData("[\"com.example.two\",\"com.example.three\"]");
        AdApiConfig.getInstance(context).updateRequestAdPackageTime();
        // com.example.three is left out because it is not installed.
        assertEquals(Arrays.asList("com.example.two"), InstalledPackageFilter.getInstalledServicePackages(context));
        assertEquals(0, hits("/api/packages"));
    }

    private void installPackage(String name) {
        // Registers a package with Robolectric's package manager, so InstalledPackageFilter sees
        // it as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(context.getPackageManager()).installPackage(info);
    }
}
