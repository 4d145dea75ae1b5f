/*
 * Maps an ad config's partner key to a per-partner BaseAdManager, handed out by one lazily built
 * factory singleton. getManager is the creating path: it rejects null or disabled configs, picks
 * the partner manager through that manager class's getInstance, then calls init(context) on it
 * before returning. obtainManager is the lookup path: it runs the same null and disabled checks
 * but uses peekInstance and skips init. Both paths return null for a partner key that matches none
 * of the nine cases.
 */
package com.smart.system.advertisement.loader;

import android.content.Context;

import com.smart.system.advertisement.bd.BdAdManager;
import com.smart.system.advertisement.bmob.BmobAdManager;
import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.jd.JdAdManager;
import com.smart.system.advertisement.jj.JjAdManager;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.platform.OppoAdManager;
import com.smart.system.advertisement.sm.SmAdManager;
import com.smart.system.advertisement.toutiao.TtAdManager;
import com.smart.system.advertisement.ttgm.TtgmAdManager;
import com.smart.system.advertisement.vivo.VivoAdManager;

public final class AdManagerFactory {
    /**
     * Marked volatile so that a thread reading a non-null instance outside the lock sees a fully
     * constructed object under double-checked locking.
     */
    private static volatile AdManagerFactory instance;
    private AdManagerFactory() {
    }

    public static AdManagerFactory getInstance() {
        if (instance == null) {
            synchronized (AdManagerFactory.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance.
                if (instance == null) {
                    instance = new AdManagerFactory();
                }
            }
        }
        return instance;
    }

    public BaseAdManager getManager(Context context, AdConfig config) {
        if (config == null) {
            AdLog.debug("AdMagerFactory", "getManager config null.");
            return null;
        }

        AdLog.debug("AdMagerFactory", String.format("getManager partner = %s, p-type = %d, p-accessType = %d", config.partner, config.getPlatformType(), config.getAccessType()));

        // A disabled config yields null before any manager is touched, so callers get null for
        // both a null and a disabled config and must handle it.
        if (config.isDisabled()) {
            return null;
        }

        // An unknown partner gives null, and then init is skipped.
        BaseAdManager adManager = createSdkManager(config.partner);
        if (adManager != null) {
            // init fills the manager's appId only while it is empty and returns the same object,
            // so its return value is not needed here.
            adManager.init(context);
        }
        return adManager;
    }

    private BaseAdManager createSdkManager(String partner) {
        BaseAdManager baseAdManager = null;
        // partner must be non-null, because a switch on a null String throws NullPointerException
        // rather than reaching default; matching is exact and case-sensitive, so "tt" falls to
        // default and returns null.
        switch (partner) {
            case "TT":
                baseAdManager = TtAdManager.getInstance();
                break;
            case "BD":
                baseAdManager = BdAdManager.getInstance();
                break;
            case "JD":
                baseAdManager = JdAdManager.getInstance();
                break;
            case "JJ":
                baseAdManager = JjAdManager.getInstance();
                break;
            case "BMOB":
                baseAdManager = BmobAdManager.getInstance();
                break;
            case "SM":
                baseAdManager = SmAdManager.getInstance();
                break;
            case "TTGM":
                baseAdManager = TtgmAdManager.getInstance();
                break;
            case "OPPO":
                baseAdManager = OppoAdManager.getInstance();
                break;
            case "VIVO":
                baseAdManager = VivoAdManager.getInstance();
                break;
            default:
                break;
        }
        AdLog.debug("AdMagerFactory", "getSDKRealAdManager");
        return baseAdManager;
    }

    public void release() {

    }

    public BaseAdManager obtainManager(AdConfig config) {
        if (config == null) {
            AdLog.debug("AdMagerFactory", "obtainManager config null.");
            return null;
        }

        if (config.isDisabled()) {
            return null;
        }

        // Unlike getManager, no init runs here, so the returned manager's appId is whatever an
        // earlier init set, or still empty.
        return findSdkManager(config.partner);
    }

    private BaseAdManager findSdkManager(String partner) {
        BaseAdManager baseAdManager = null;
        // Uses the same keys and the same null-on-default rule as createSdkManager; a partner
        // added to one switch must also be added to the other, or the two paths disagree.
        switch (partner) {
            case "TT":
                baseAdManager = TtAdManager.peekInstance();
                break;
            case "BD":
                baseAdManager = BdAdManager.peekInstance();
                break;
            case "JD":
                baseAdManager = JdAdManager.peekInstance();
                break;
            case "JJ":
                baseAdManager = JjAdManager.peekInstance();
                break;
            case "BMOB":
                baseAdManager = BmobAdManager.peekInstance();
                break;
            case "SM":
                baseAdManager = SmAdManager.peekInstance();
                break;
            case "TTGM":
                baseAdManager = TtgmAdManager.peekInstance();
                break;
            case "OPPO":
                baseAdManager = OppoAdManager.peekInstance();
                break;
            case "VIVO":
                baseAdManager = VivoAdManager.peekInstance();
                break;
            default:
                break;
        }
        return baseAdManager;
    }
}
