package com.smart.system.advertisement;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.smart.system.advertisement.ad.AdConfigCache;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Shared set-up of the partner tests: an initialised JJAdManager, configs and recording listeners. */
abstract class PartnerTestBase {
    Activity activity;
    FrameLayout container;
    final Map<String, Object[]> calls = new ConcurrentHashMap<>();
    /** The names of the listener calls in the order they came. */
    final List<String> called = new CopyOnWriteArrayList<>();

    @Before
    public void initSdk() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        JJAdManager.getInstance().init(activity, false);
    }

    @After
    public void deinitSdk() {
        JJAdManager.getInstance().deinit(activity);
    }

    /** One partner config; a higher rank is tried first by every group task. */
    static String cfg(String partner, String placementId, int adType, int rank) {
        return String.format("{\"adId\":\"%s-%s\",\"partner\":\"%s\",\"placementId\":\"%s\",\"adType\":%d,"
                + "\"priority\":%d,\"weight\":%d,\"ecpm\":%d}", partner, rank, partner, placementId, adType,
                100 - rank, rank, rank);
    }

    static void load(String position, String... configs) throws Exception {
        AdConfigCache.load("{\"positions\":{\"" + position + "\":[" + String.join(",", configs) + "]}}");
    }

    /** A listener of the given type that records the arguments of each call by method name. */
    <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == args[0]
                        : m.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : type.getName();
            }
            calls.put(m.getName(), args == null ? new Object[0] : args);
            called.add(m.getName());
            return null;
        }));
    }

    /** Runs posted work until the listener method was called (at most about 10 s). */
    Object[] await(String method) throws InterruptedException {
        for (int i = 0; i < 400 && !calls.containsKey(method); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!calls.containsKey(method)) {
                Thread.sleep(25);
            }
        }
        assertTrue(method + " not called; calls: " + calls.keySet(), calls.containsKey(method));
        return calls.get(method);
    }
}
