package com.smart.game.cocos2dx.bridge;

import android.util.Log;

import com.nearme.game.sdk.GameCenterSDK;
import com.smart.game.cocos2dx.CocosGameManager;
import com.smart.game.cocos2dx.MyApplication;
import com.smart.game.thread.TaskRunner;

/**
 * Static entry points for the script side. Each one silently drops the call when no
 * CocosGameManager is set. Otherwise it posts the work to TaskRunner instead of running it on the
 * calling thread. Parameters are final because the anonymous Runnables capture them.
 */
public class JavaScriptToJavaBridge {

    private static final String TAG = "JavaScriptToJavaBridge";

    /**
     * Null until setCocosGameManager() is called. Calls made before then are lost, not queued.
     */
    private static CocosGameManager sCocosGameManager;

    /**
     * Posted tasks read this field when they run, not when they are posted. Replacing it therefore
     * also redirects tasks already queued.
     */
    public static void setCocosGameManager(CocosGameManager cocosGameManager) {
        sCocosGameManager = cocosGameManager;
    }

    /**
     * 初始化完成，Cocos引擎加载成功了
     */
    public static void initCocosSuccess() {
        // Marks loading as started without calling the manager's onLoadStart, then ends the load
        // 500 ms later. If the script also calls onLoadEnd(), the manager's onLoadEnd runs twice.
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    LoadState.setStarted(true);
                    delayOnLoadEnd();
                }
            });
        }
    }

    public static void logout() {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.logout();
                }
            });
        }
    }

    public static void authFromWeixin(final String permission) {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.authFromWeixin(permission);
                }
            });
        }
    }

    public static void share(final String type) {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.share(type);
                }
            });
        }
    }

    public static void shareTextToWX(final String text, final String scene) {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.shareTextToWX(text, scene);
                }
            });
        }
    }

    public static void shareImageToWX(final String imagePath, final String scene) {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.shareImageToWX(imagePath, scene);
                }
            });
        }
    }

    public static void shareWebPageToWX(final String title, final String description, final String url,
                                        final String imagePath, final String scene) {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.shareWebPageToWX(title, description, url, imagePath, scene);
                }
            });
        }
    }

    public static void shareMiniProgramToWX(final String title, final String description, final String url,
                                            final String imagePath, final String userName, final String path, final String miniType) {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.shareMiniProgramToWX(title, description, url, imagePath, userName, path, miniType);
                }
            });
        }
    }

    public static void subscribeMessageForWeixin(final int templateId) {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.subscribeMessageForWeixin(templateId);
                }
            });
        }
    }

    /**
     * 显示开屏广告
     */
    public static void showSplashAd(final String appId, final String codeId) {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.showSplashAd(0L, appId, codeId);
                }
            });
        }
    }

    /**
     * 准备激励视频
     *
     * @param appId   应用ID
     * @param codeId  广告ID
     * @param userIds 用户ID
     */
    public static void prepareRewardAd(final String appId, final String codeId, final String userIds) {
        // Logged before the null check, so the ids appear in the log even when the call is
        // dropped.
        Log.d(TAG, appId + "," + codeId + "," + userIds);
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.prepareRewardAd(appId, codeId, userIds);
                }
            });
        }
    }

    /**
     * 播放激励视频
     *
     * @param appId   应用ID
     * @param codeId  广告ID
     * @param userIds 用户ID
     */
    public static void showRewardAd(final String appId, final String codeId, final String userIds) {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.showRewardAd(appId, codeId, userIds);
                }
            });
        }
    }

    /**
     * 显示插屏广告
     */
    public static void showInterstitialAd(final String appId, final String codeId, final int adCount,
                                          final int orientation) {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.showInterstitialAd(appId, codeId, adCount, orientation);
                }
            });
        }
    }

    /**
     * 准备Banner广告
     */
    public static void prepareBannerAd(final String appId, final String codeId, final int adCount,
                                       final int scenes, final boolean top) {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.prepareBannerAd(appId, codeId, adCount, scenes, top);
                }
            });
        }
    }

    /**
     * 显示Banner广告
     */
    public static void showBannerAd(final String appId, final String codeId, final int adCount,
                                    final int scenes, final boolean top, final int interval, final boolean closeable) {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.showBannerAd(appId, codeId, adCount, scenes, top, interval, closeable);
                }
            });
        }
    }

    /**
     * 隐藏Banner广告
     */
    public static void hideBannerAd() {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.hideBannerAd();
                }
            });
        }
    }

    /**
     * 准备信息流广告
     *
     * @param appId   应用ID
     * @param codeId  广告ID
     * @param adCount 获取广告个数
     * @param scenes  场景
     * @param top     置顶
     */
    public static void prepareFeedAd(final String appId, final String codeId, final int adCount,
                                     final int scenes, final boolean top) {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.prepareFeedAd(appId, codeId, adCount, scenes, top);
                }
            });
        }
    }

    /**
     * 信息流广告
     *
     * @param appId   应用ID
     * @param codeId  广告ID
     * @param adCount 获取广告个数
     * @param scenes  场景
     * @param top     置顶
     * @param x       X坐标
     */
    public static void showFeedAd(final String appId, final String codeId, final int adCount,
                                  final int scenes, final boolean top, final int x, final boolean closeable) {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.showFeedAd(appId, codeId, adCount, scenes, top, x, closeable);
                }
            });
        }
    }

    /**
     * 隐藏信息流广告
     */
    public static void hideFeedAd() {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.hideFeedAd();
                }
            });
        }
    }

    /**
     * 启动浏览器
     *
     * @param url 网页路径
     */
    public static void startBrowser(final String url) {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.startBrowser(url);
                }
            });
        }
    }

    /**
     * 获取金币
     */
    public static void startBrowserShowJinbi(final String url, final int gameId, final int type, final int count,
                                             final int keimei) {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.startBrowserShowJinbi(url, gameId, type, count, keimei);
                }
            });
        }
    }

    /**
     * 启动设置界面
     */
    public static void startSettingActivity(final String uid, final String gameChannel, final boolean enablePannel) {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.startSettingActivity(uid, gameChannel, enablePannel);
                }
            });
        }
    }

    /**
     * 设置屏幕常亮
     */
    public static void setKeepScreenOn(final boolean on) {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.setKeepScreenOn(on);
                }
            });
        }
    }

    /**
     * 开始加载游戏，Javascript通知
     */
    public static void onLoadStart() {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // This is the same flag initCocosSuccess() sets, and both paths only ever set
                    // it to true.
                    LoadState.setStarted(true);
                    sCocosGameManager.onLoadStart();
                }
            });
        }
    }

    /**
     * 加载结束，Javascript通知
     */
    public static void onLoadEnd() {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.onLoadEnd();
                }
            });
        }
    }

    /**
     * The 500 ms delay counts from when the task posted by initCocosSuccess() runs, not from the
     * bridge call itself. The delayed task reads the manager field only when it fires.
     */
    private static void delayOnLoadEnd() {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.onLoadEnd();
                }
            }, 500L);
        }
    }

    /**
     * 加载进度通知，Javascript通知
     *
     * @param totalCount 资源总数
     * @param loadCount  已加载数量
     */
    public static void onLoading(final int totalCount, final int loadCount) {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The counts are passed through unchanged, with no range check or ratio
                    // computed here. A totalCount of 0 reaches the manager as is.
                    sCocosGameManager.onLoading(totalCount, loadCount);
                }
            });
        }
    }

    public static void finish() {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.finish();
                }
            });
        }
    }

    public static void onEvent(final String eventId) {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.onEvent(eventId);
                }
            });
        }
    }

    public static void onEvent(final String eventId, final String label) {
        // Logged before the null check, as in prepareRewardAd.
        Log.d(TAG, "onEventValue->" + "eventId:" + eventId + " label:" + label);
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.onEvent(eventId, label);
                }
            });
        }
    }

    public static void onEventMap(final String eventID, final String result) {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.onEventMap(eventID, result);
                }
            });
        }
    }

    public static void onEventValue(final String eventID, final String result, final int value) {
        Log.d(TAG, "onEventValue->" + "eventId:" + eventID + " mapString:" + result + " value:" + value);
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.onEventValue(eventID, result, value);
                }
            });
        }
    }

    public static void checkPermission(final boolean force) {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The default request is three permissions in one comma-separated string. This
                    // is the same format the two-argument overload passes through.
                    sCocosGameManager.checkPermission(force, "android.permission.READ_PHONE_STATE,android.permission.READ_EXTERNAL_STORAGE,android.permission.WRITE_EXTERNAL_STORAGE");
                }
            });
        }
    }

    public static void checkPermission(final boolean force, final String permissionString) {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.checkPermission(force, permissionString);
                }
            });
        }
    }

    public static void requestWXLogin() {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    public static void requestVisitorLogin() {
        if (sCocosGameManager != null) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Alias of the four-argument shareWebPageToWX, which shares the page with a null imagePath.
     */
    public static void shareToWX(String title, String description, String url, String scene) {
        shareWebPageToWX(title, description, url, scene);
    }

    public static void shareWebPageToWX(final String title, final String description, final String url, final String scene) {
        shareWebPageToWX(title, description, url, null, scene);
    }



    /**
     * Unlike the other entry points, this runs on the calling thread with no manager check.
     * MyApplication is notified first, then GameCenterSDK.
     */
    public static void jumpLeisureSubject() {
        MyApplication.getInstance().onJumpLeisureSubject();
        GameCenterSDK.getInstance().jumpLeisureSubject();
    }
}
