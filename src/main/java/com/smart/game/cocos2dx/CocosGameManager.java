/*
 * Carries out the game features that the script bridge requests, all against the activity passed
 * in. These cover ads shown through JJAdManager; WeChat login, sharing and subscription through
 * the WeChat OpenSDK; the in-app browser; the settings page; screen and permission control; a
 * loading overlay; and statistics. Ad views and the loading overlay are laid over the activity's
 * content view and tracked in fields, so a new show replaces the old one or reuses it. Every ad
 * callback and every WeChat send result ends as a debug log line. All WeChat requests share one
 * lazily created IWXAPI.
 */
package com.smart.game.cocos2dx;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smart.game.analytics.StatsAgent;
import com.smart.game.hulumanor.R;
import com.smart.game.thread.TaskRunner;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 脚本桥调用的游戏功能：广告（JJAdManager）、微信（OpenSDK）、浏览器、设置、系统、加载进度和统计。
 * 广告和微信的结果没有脚本引擎可回传，记入日志。
 */
public class CocosGameManager {

    private static final String TAG = "CocosGameManager";
    /**
     * Request code sent with checkPermission's request; the answer comes back to the activity's
     * permission callback under this code.
     */
    private static final int REQUEST_PERMISSION = 100;

    /**
     * All views, intents and window changes go through this activity, so the methods that touch
     * views must run on its UI thread.
     */
    private final Activity mActivity;
    /**
     * Created on first WeChat use by wxApi and dropped by logout, so the next use registers the
     * app again.
     */
    private IWXAPI mWxApi;
    /**
     * Holder that is currently showing a banner, or null; showing a new banner removes the
     * previous holder first.
     */
    private View mBannerView;
    /**
     * Holder that is currently showing feed ads, or null; it follows the same replace rule as the
     * banner.
     */
    private View mFeedView;
    /**
     * Loading overlay, non-null from onLoadStart until onLoadEnd; this lets onLoadStart avoid
     * adding a second overlay and tells onLoading whether to update.
     */
    private FrameLayout mLoadingView;

    public CocosGameManager(Activity activity) {
        mActivity = activity;
    }

    // ---------------- 广告 ----------------

    public void showSplashAd(long delayMillis, String appId, final String codeId) {
        // After delayMillis, a full-screen container is laid over the game and handed to
        // JJAdManager for the splash ad. The container is removed on timeout, close, skip,
        // dismiss, error and global timeout, and it stays while the ad is loaded, exposed or
        // clicked.
        TaskRunner.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                final FrameLayout container = new FrameLayout(mActivity);
                content().addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                JJAdManager.getInstance().showSplashAd(mActivity, null, container, codeId, new JJAdManager.LoadSplashListener() {
                    @Override
                    public void onAdLoaded() {
                        answer("splash", codeId, "onAdLoaded");
                    }
                    @Override
                    public void onTimeout() {
                        answer("splash", codeId, "onTimeout");
                        remove(container);
                    }
                    @Override
                    public void onAdClose() {
                        answer("splash", codeId, "onAdClose");
                        remove(container);
                    }
                    @Override
                    public void onADExposure() {
                        answer("splash", codeId, "onADExposure");
                    }
                    @Override
                    public void onAdClick() {
                        answer("splash", codeId, "onAdClick");
                    }
                    @Override
                    public void onAdSkip() {
                        answer("splash", codeId, "onAdSkip");
                        remove(container);
                    }
                    @Override
                    public void onADDismissed() {
                        answer("splash", codeId, "onADDismissed");
                        remove(container);
                    }
                    @Override
                    public void onError(String action, String reason) {
                        answer("splash", codeId, "onError " + action + " " + reason);
                        remove(container);
                    }
                    @Override
                    public Intent getSplashCloseIntent() {
                        return null;
                    }
                    @Override
                    public void onTTAdClick() {
                        answer("splash", codeId, "onTTAdClick");
                    }
                    @Override
                    public void onGlobalTimeout() {
                        answer("splash", codeId, "onGlobalTimeout");
                        remove(container);
                    }
                });
            }
        }, delayMillis);
    }

    public void prepareRewardAd(String appId, String codeId, String userIds) {
        // Loading and showing each build a new reward listener, so every callback from either step
        // is logged under the same codeId; codeId fills both id arguments.
        JJAdManager.getInstance().loadRewardAd(mActivity, codeId, codeId, rewardListener(codeId));
    }

    public void showRewardAd(String appId, String codeId, String userIds) {
        JJAdManager.getInstance().showRewardAd(mActivity, codeId, codeId, rewardListener(codeId));
    }

    public void showInterstitialAd(String appId, String codeId, int adCount, int orientation) {
        // The ad SDK displays interstitials itself; with banner handling off, this listener only
        // logs.
        JJAdManager.getInstance().getInterstitialAd(mActivity, codeId, codeId, eventListener("interstitial", codeId, false, false));
    }

    public void prepareBannerAd(String appId, String codeId, int adCount, int scenes, boolean top) {
        // The scene number is passed in string form (scenes 3 becomes "3"), and only the outcome
        // of the preload is logged.
        JJAdManager.getInstance().preLoadBannerAdView(mActivity, String.valueOf(scenes), codeId,
                preLoadListener("banner", codeId), position());
    }

    public void showBannerAd(String appId, String codeId, int adCount, int scenes, final boolean top, int interval,
                             final boolean closeable) {
        // The banner appears only when onAdLoaded delivers a view; eventListener then places it at
        // the top or bottom.
        JJAdManager.getInstance().getBannerAdView(mActivity, String.valueOf(scenes), codeId,
                eventListener("banner", codeId, top, closeable));
    }

    public void hideBannerAd() {
        // Nothing visible changes when no banner is attached; clearing the field makes the next
        // banner start without a holder to replace.
        remove(mBannerView);
        mBannerView = null;
    }

    public void prepareFeedAd(String appId, String codeId, int adCount, int scenes, boolean top) {
        // Works like the banner preload, but also asks for adCount ads.
        JJAdManager.getInstance().preLoadFeedAd(mActivity, String.valueOf(scenes), codeId, adCount,
                preLoadListener("feed", codeId), position());
    }

    public void showFeedAd(String appId, final String codeId, int adCount, int scenes, final boolean top, int x,
                           final boolean closeable) {
        // On success, the old feed holder is replaced by one that holds every returned ad; a null
        // or empty list only logs and leaves the current feed in place.
        JJAdManager.getInstance().getFeedAdView(mActivity, String.valueOf(scenes), codeId, adCount,
                new JJAdManager.ADUnifiedListener() {
                    @Override
                    public void loadAdSuccess(List<AdBaseView> list) {
                        answer("feed", codeId, "loadAdSuccess " + (list == null ? 0 : list.size()));
                        if (list != null && !list.isEmpty()) {
                            hideFeedAd();
                            mFeedView = showAtEdge(list, top, closeable);
                        }
                    }

                    @Override
                    public void removeView(AdBaseView adBaseView) {
                        answer("feed", codeId, "removeView");
                        // The holder's children are counted with the close button included. With
                        // closeable set and two ads, three children drop to one after both
                        // removals, and only then is the whole holder hidden.
                        remove(adBaseView);
                        // 最后一条信息流移除后连同关闭按钮一起隐藏
                        if (mFeedView != null && ((ViewGroup) mFeedView).getChildCount() == (closeable ? 1 : 0)) {
                            hideFeedAd();
                        }
                    }
                });
    }

    public void hideFeedAd() {
        remove(mFeedView);
        mFeedView = null;
    }

    private JJAdManager.LoadRewardListener rewardListener(final String codeId) {
        // Every callback only logs under the "reward" prefix; the install and download callbacks
        // add the package or app name.
        return new JJAdManager.LoadRewardListener() {
            @Override
            public void onShowed() {
                answer("reward", codeId, "onShowed");
            }
            @Override
            public void onVideoComplete() {
                answer("reward", codeId, "onVideoComplete");
            }
            @Override
            public void onClicked() {
                answer("reward", codeId, "onClicked");
            }
            @Override
            public void onRewarded() {
                answer("reward", codeId, "onRewarded");
            }
            @Override
            public void onClosed() {
                answer("reward", codeId, "onClosed");
            }
            @Override
            public void onInstalled(String appName, String appPackageName) {
                answer("reward", codeId, "onInstalled " + appPackageName);
            }
            @Override
            public void onDownloadStarted(String appName) {
                answer("reward", codeId, "onDownloadStarted " + appName);
            }
            @Override
            public void onDownloadFinished(String appName, String appPackageName) {
                answer("reward", codeId, "onDownloadFinished " + appPackageName);
            }
            @Override
            public void onError(String msg) {
                answer("reward", codeId, "onError " + msg);
            }
            @Override
            public void onLoaded() {
                answer("reward", codeId, "onLoaded");
            }
        };
    }

    /** banner 的 View 显示在顶部或底部，关闭时移除；插屏由广告SDK自己显示 */
    private JJAdManager.AdEventListener eventListener(final String ad, final String codeId, final boolean top,
                                                      final boolean closeable) {
        // Only the "banner" kind acts on views; for any other kind every callback just logs, and
        // top and closeable are ignored.
        final boolean banner = "banner".equals(ad);
        return new JJAdManager.AdEventListener() {
            @Override
            public void onAdLoaded(AdBaseView adView) {
                answer(ad, codeId, "onAdLoaded");
                // A null view is logged as loaded but nothing is shown; a non-null view replaces
                // the previous banner holder.
                if (banner && adView != null) {
                    hideBannerAd();
                    mBannerView = showAtEdge(Collections.singletonList(adView), top, closeable);
                }
            }
            @Override
            public void onADExposure() {
                answer(ad, codeId, "onADExposure");
            }
            @Override
            public void onAdClick() {
                answer(ad, codeId, "onAdClick");
            }
            @Override
            public void onADDismissed() {
                answer(ad, codeId, "onADDismissed");
            }
            @Override
            public void onAdClose() {
                answer(ad, codeId, "onAdClose");
                // Close removes the banner holder, while exposure, click, dismiss and error leave
                // it on screen.
                if (banner) {
                    hideBannerAd();
                }
            }
            @Override
            public void onError() {
                answer(ad, codeId, "onError");
            }
        };
    }

    private JJAdManager.PreLoadAdEventListener preLoadListener(final String ad, final String codeId) {
        return new JJAdManager.PreLoadAdEventListener() {
            @Override
            public void preLoadedAd(boolean success) {
                answer(ad, codeId, "preLoadedAd " + success);
            }
        };
    }

    private AdPosition position() {
        return new AdPosition.Builder().setWidth(0).setHeight(0).build();
    }

    private void answer(String ad, String codeId, String event) {
        // Single sink for ad callbacks: each becomes one debug line "kind codeId event", for
        // example "reward 1001 onRewarded".
        Log.d(TAG, ad + " " + codeId + " " + event);
    }

    /**
     * 广告 View 放在游戏画面的顶部或底部，closeable 时上方加关闭按钮。
     */
    private View showAtEdge(List<? extends View> views, boolean top, boolean closeable) {
        // The holder stacks its children vertically, so the close button, added first and aligned
        // to the end, sits above the ads.
        final LinearLayout holder = new LinearLayout(mActivity);
        holder.setOrientation(LinearLayout.VERTICAL);
        if (closeable) {
            TextView close = new TextView(mActivity);
            close.setText("关闭");
            close.setTextColor(Color.WHITE);
            close.setBackgroundColor(0x99000000);
            close.setPadding(24, 8, 24, 8);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close detaches the whole holder, ads included, but leaves mBannerView or
                    // mFeedView pointing at it; a later hide then finds no parent and does
                    // nothing.
                    remove(holder);
                }
            });
            holder.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 0));
            ((LinearLayout.LayoutParams) close.getLayoutParams()).gravity = Gravity.END;
        }
        for (View view : views) {
            // A view can have only one parent, and addView throws if it already has one, so each
            // ad is first detached from any earlier container.
            remove(view);
            holder.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The content view is a FrameLayout, so the gravity pins the full-width holder to the top
        // or bottom edge, over the game surface and as tall as its contents.
        content().addView(holder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, top ? Gravity.TOP : Gravity.BOTTOM));
        return holder;
    }

    private ViewGroup content() {
        // android.R.id.content is the parent of the activity's own content, so views added here
        // overlay the GLSurfaceView.
        return mActivity.findViewById(android.R.id.content);
    }

    private static void remove(View view) {
        // Does nothing for null or already detached views, so callers can hide things that were
        // never shown or that were closed by their own button.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    // ---------------- 微信 ----------------

    private IWXAPI wxApi() {
        // The app id comes from the WX_APP_ID meta-data of this application's manifest entry. If
        // the package lookup fails, the error is printed and creation goes on with a null id, and
        // registerApp runs once for each new instance.
        if (mWxApi == null) {
            String appId = null;
            try {
                appId = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getString("WX_APP_ID");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            mWxApi = WXAPIFactory.createWXAPI(mActivity, appId, true);
            mWxApi.registerApp(appId);
        }
        return mWxApi;
    }

    private void send(String what, BaseReq req) {
        // The transaction tag joins the action name with the current millisecond time, so
        // successive requests of one kind get different tags; the boolean that sendReq returns is
        // only logged.
        req.transaction = what + System.currentTimeMillis();
        boolean sent = wxApi().sendReq(req);
        Log.d(TAG, what + " sendReq: " + sent);
    }

    public void authFromWeixin(String permission) {
        SendAuth.Req req = new SendAuth.Req();
        // The permission text goes straight into the scope of the login request.
        req.scope = permission;
        send("authFromWeixin", req);
    }

    public void logout() {
        // Unregistering and dropping the instance means the next WeChat call builds and registers
        // a new one.
        if (mWxApi != null) {
            mWxApi.unregisterApp();
            mWxApi = null;
        }
        Log.d(TAG, "logout");
    }

    /** 把游戏名作为文字分享到 type 指定的微信场景 */
    public void share(String type) {
        // type is passed on as the scene, so it must be numeric text, just as shareTextToWX
        // requires.
        shareTextToWX(mActivity.getString(R.string.app_name), type);
    }

    public void shareTextToWX(String text, String scene) {
        WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
        msg.description = text;
        // The text serves as both the content and the description. scene must be the decimal form
        // of a WeChat scene constant, otherwise Integer.parseInt throws NumberFormatException.
        sendMessage("shareTextToWX", msg, Integer.parseInt(scene));
    }

    public void shareImageToWX(String imagePath, String scene) {
        WXImageObject image = new WXImageObject();
        image.setImagePath(imagePath);
        WXMediaMessage msg = new WXMediaMessage(image);
        // One path is both the shared file and the thumbnail source; an unreadable path gives a
        // null thumbnail but still sends the image object.
        msg.thumbData = thumb(imagePath);
        sendMessage("shareImageToWX", msg, Integer.parseInt(scene));
    }

    public void shareWebPageToWX(String title, String description, String url, String imagePath, String scene) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(page);
        msg.title = title;
        msg.description = description;
        msg.thumbData = thumb(imagePath);
        sendMessage("shareWebPageToWX", msg, Integer.parseInt(scene));
    }

    public void shareMiniProgramToWX(String title, String description, String url, String imagePath,
                                     String userName, String path, String miniType) {
        WXMiniProgramObject program = new WXMiniProgramObject();
        program.webpageUrl = url;
        program.userName = userName;
        program.path = path;
        // miniType is parsed the same way as a scene and throws on non-numeric text.
        program.miniprogramType = Integer.parseInt(miniType);
        WXMediaMessage msg = new WXMediaMessage(program);
        msg.title = title;
        msg.description = description;
        msg.thumbData = thumb(imagePath);
        // 小程序只能分享到会话
        sendMessage("shareMiniProgramToWX", msg, SendMessageToWX.Req.WXSceneSession);
    }

    public void subscribeMessageForWeixin(int templateId) {
        SubscribeMessage.Req req = new SubscribeMessage.Req();
        // The integer template id is sent in decimal string form, so 42 becomes "42".
        req.templateID = String.valueOf(templateId);
        send("subscribeMessageForWeixin", req);
    }

    /**
     * Wraps any media message in one send request for the given scene, and send then adds the
     * transaction tag and the logging.
     */
    private void sendMessage(String what, WXMediaMessage msg, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = scene;
        send(what, req);
    }

    private static byte[] thumb(String imagePath) {
        // A null path, or a file that BitmapFactory cannot decode, yields null, and the message
        // goes without a thumbnail.
        Bitmap bitmap = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bitmap is scaled to exactly 120 by 120 pixels with filtering, whatever the source
        // shape, then encoded as JPEG at quality 85; a 400x200 picture is squeezed into a square.
        Bitmap.createScaledBitmap(bitmap, 120, 120, true).compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    // ---------------- 浏览器、设置 ----------------

    public void startBrowser(String url) {
        // Opens the in-app BrowserActivity with the URL as intent data, not an external browser.
        mActivity.startActivity(new Intent(mActivity, BrowserActivity.class).setData(Uri.parse(url)));
    }

    public void startBrowserShowJinbi(String url, int gameId, int type, int count, int keimei) {
        // The four values are appended after any existing query, so "page?x=1" with 5, 1, 2, 0
        // becomes "page?x=1&gameId=5&type=1&count=2&keimei=0".
        startBrowser(Uri.parse(url).buildUpon()
                .appendQueryParameter("gameId", String.valueOf(gameId))
                .appendQueryParameter("type", String.valueOf(type))
                .appendQueryParameter("count", String.valueOf(count))
                .appendQueryParameter("keimei", String.valueOf(keimei))
                .build().toString());
    }

    public void startSettingActivity(String uid, String gameChannel, boolean enablePannel) {
        // The extras use SettingActivity's own key constants, which its onCreate reads back.
        mActivity.startActivity(new Intent(mActivity, SettingActivity.class)
                .putExtra(SettingActivity.EXTRA_UID, uid)
                .putExtra(SettingActivity.EXTRA_CHANNEL, gameChannel)
                .putExtra(SettingActivity.EXTRA_ENABLE_PANNEL, enablePannel));
    }

    // ---------------- 系统 ----------------

    public void setKeepScreenOn(boolean on) {
        // The flag keeps the display awake only while this window is visible; clearing it restores
        // the normal screen timeout.
        if (on) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void finish() {
        // Finishes the game activity, whose onDestroy then forwards destruction to the services.
        mActivity.finish();
    }

    /**
     * 申请列表中尚未授予的权限（逗号分隔）；用户拒绝过的只在 force 时再次申请。
     */
    public void checkPermission(boolean force, String permissionString) {
        // Before API level M, permissions are granted at install, so there is nothing to request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> permissions = new ArrayList<>();
        // Entries are split on commas without trimming, so any spaces around a name stay part of
        // it.
        for (String permission : permissionString.split(",")) {
            // A missing permission is requested when force is set or when the system reports no
            // rationale to show. A rationale is shown after an earlier denial, so with camera
            // granted, storage denied once and location never asked, a call without force requests
            // only location.
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && (force || !mActivity.shouldShowRequestPermissionRationale(permission))) {
                permissions.add(permission);
            }
        }
        // No dialog is raised when every listed permission is already granted or has been filtered
        // out.
        if (!permissions.isEmpty()) {
            mActivity.requestPermissions(permissions.toArray(new String[0]), REQUEST_PERMISSION);
        }
    }

    // ---------------- 加载进度 ----------------

    public void onLoadStart() {
        // Repeated starts keep the overlay that is already shown.
        if (mLoadingView != null) {
            return;
        }
        mLoadingView = new FrameLayout(mActivity);
        mLoadingView.setBackgroundColor(0xff1e2a3a);
        ProgressBar progressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
        // The framework ids tag the bar and the label so that onLoading can find them inside the
        // overlay.
        progressBar.setId(android.R.id.progress);
        mLoadingView.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView text = new TextView(mActivity);
        text.setId(android.R.id.text1);
        text.setTextColor(Color.WHITE);
        mLoadingView.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        // Added last to the content view, the overlay covers the game and any ad holders that were
        // added before it.
        content().addView(mLoadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void onLoading(int totalCount, int loadCount) {
        if (mLoadingView == null) {
            return;
        }
        // Max and progress come straight from the script's counts, so totalCount 10 and loadCount
        // 3 fill the bar to 3 of 10 and label it "3/10". Calls made before onLoadStart or after
        // onLoadEnd are ignored.
        ProgressBar progressBar = mLoadingView.findViewById(android.R.id.progress);
        progressBar.setMax(totalCount);
        progressBar.setProgress(loadCount);
        ((TextView) mLoadingView.findViewById(android.R.id.text1)).setText(loadCount + "/" + totalCount);
    }

    public void onLoadEnd() {
        // Clearing the field lets a later onLoadStart build a fresh overlay.
        remove(mLoadingView);
        mLoadingView = null;
    }

    // ---------------- 统计 ----------------

    public void onEvent(String eventId) {
        // Statistics calls pass straight to StatsAgent, with the activity as context.
        StatsAgent.onEvent(mActivity, eventId);
    }

    public void onEvent(String eventId, String label) {
        StatsAgent.onEvent(mActivity, eventId, label);
    }

    public void onEventMap(String eventId, String result) {
        // result is parsed into a string map first; text that is not a JSON object gives an empty
        // map, and the event is still recorded.
        StatsAgent.onEvent(mActivity, eventId, toMap(result));
    }

    public void onEventValue(String eventId, String result, int value) {
        StatsAgent.onEventValue(mActivity, eventId, toMap(result), value);
    }

    /** result 是 JSON 对象的文本 */
    private static Map<String, String> toMap(String result) {
        // optString turns every top-level value into text, so {"level":3,"win":true} becomes
        // level=3 and win=true, and a nested object becomes its JSON text.
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(result);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        } catch (JSONException e) {
            // Only the constructor can throw here, so a parse failure always returns an empty map.
            Log.e(TAG, "not a JSON object: " + result);
        }
        return map;
    }
}
