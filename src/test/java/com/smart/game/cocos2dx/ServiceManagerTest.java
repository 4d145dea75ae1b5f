/*
 * Checks that ServiceManager, once given a surface and a context, fills AdConfigCache with the
 * five ad kinds. It then checks that its pause, resume and destroy dispatches are reflected in the
 * shared AppLifecycleTracker state.
 */
package com.smart.game.cocos2dx;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.ad.AdConfigCache;
import com.smart.system.advertisement.group.AppLifecycleTracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Tears down the ad SDK that ServiceManager initialised, so later tests start clean.
        JJAdManager.getInstance().deinit(app);
    }

    @Test
    public void loadsServicesFromProjectJsonAndDispatches() throws Exception {
        // Seeds the cache with an empty positions map, so the five keys asserted below can only
        // come from ServiceManager's loading.
        AdConfigCache.load("{\"positions\":{}}");
        ServiceManager manager = new ServiceManager();
        // Both init overloads are called, the surface one first.
        manager.init(new GLSurfaceView(app), app);
        manager.init(app);
        assertEquals(new HashSet<>(Arrays.asList("splash", "reward", "feed", "interstitial", "banner")),
                AdConfigCache.getConfigMap().keySet());

        // Each dispatch is checked right away, because the tracker holds only the latest state.
        manager.dispatchPause();
        assertEquals(AppLifecycleTracker.LifecycleState.PAUSE, AppLifecycleTracker.getInstance().getState());
        manager.dispatchResume();
        assertEquals(AppLifecycleTracker.LifecycleState.RESUME, AppLifecycleTracker.getInstance().getState());
        manager.dispatchDestroy();
        assertEquals(AppLifecycleTracker.LifecycleState.DESTROY, AppLifecycleTracker.getInstance().getState());
    }
}
