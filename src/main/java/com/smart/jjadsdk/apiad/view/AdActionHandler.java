/*
 * Handles a click on an ad. It sends the click trackers once and fills macros into the download
 * url. It then either opens the installed app, opens a deeplink, drives a download through
 * SmartDownload, or shows the landing page in SmartInfoDetailActivity. bindAd is the entry point;
 * handleDownloadAd, tryOpenApp and tryOpenDeeplink branch from it and pass tracker lists to
 * sendTrackingUrls, which sends them as HTTP GETs on a shared background executor. The adInfo,
 * macroValues and appContext fields set by bindAd are also read by the trackers and by
 * downloadCallback, so bindAd must run before either. Boolean flags keep each kind of report to
 * one send per handler instance.
 */
package com.smart.jjadsdk.apiad.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.smart.jjadsdk.AdData;
import com.smart.jjadsdk.DownloadListener;
import com.smart.jjadsdk.activity.SmartInfoDetailActivity;
import com.smart.jjadsdk.common.task.BackgroundTask;
import com.smart.jjadsdk.common.task.TaskExecutor;
import com.smart.jjadsdk.common.util.DisplayUtils;
import com.smart.jjadsdk.common.util.ToastUtils;
import com.smart.jjadsdk.debug.AppLogger;
import com.smart.jjadsdk.macro.MacroReplacer;
import com.smart.jjadsdk.macro.MacroValues;
import com.smart.jjadsdk.request.http.HttpRequester;
import com.smart.jjadsdk.request.model.AdItem;
import com.smart.system.download.SDTaskOption;
import com.smart.system.download.SDTaskStatus;
import com.smart.system.download.SmartDownload;

import java.util.ArrayList;
import java.util.List;

/**
 * 新广告响应click 事件 广告业务逻辑  广告监测，URL拼装
 */

public class AdActionHandler {
    private static final String TAG = "c";

    private Context appContext;
    private AdItem adInfo;

    private DownloadListener listener;
    private MacroValues macroValues;

    private boolean initialized = false;
    private boolean pendingRedirect = false;
    private boolean clicked = false;
    private boolean clickReported = false;
    private boolean downloadStartReported = false;

    private boolean needStartReport = false;
    private boolean downloaderInitialized = false;

    /**
     * Static, so every handler instance queues its tracker batches on this same executor.
     */
    private static TaskExecutor executor = new TaskExecutor(4);

    public void setListener(DownloadListener downloadListener) {
        this.listener = downloadListener;
    }

    /**
     * Removes downloadCallback by the current download url and does nothing before an ad is bound.
     * For interaction type 2 the removal is unconditional; for type 3 it happens only when both
     * the download url and the package name are set, the same checks under which handleDownloadAd
     * registered it.
     */
    public void unregisterCallback() {
        if (adInfo == null) return;
        if ((adInfo.getAdInfo().getInteractionType() == 2) || ((adInfo.getAdInfo().getInteractionType() == 3) && !TextUtils.isEmpty(adInfo.getAdInfo().getDownloadUrl()) && !TextUtils.isEmpty(adInfo.getAdInfo().getPackageName()))) {
            SmartDownload.getInstance().removeCallback(adInfo.getAdInfo().getDownloadUrl());
        }
    }

    /**
     * Handle click event on ads
     * @param adItem response from Ads server
     * @param context Activity context
     * @param adListener listen state of ads
     * @param macroValues values for the macros in the tracking and download urls
     */
    public void bindAd(AdItem adItem, Context context, AdData.AdInteractionListener adListener, MacroValues macroValues) {
        this.adInfo = adItem;
        this.macroValues = macroValues;
        // Tracker sends that happen after the click, such as those from downloadCallback, use this
        // application context rather than the caller's context.
        appContext = context.getApplicationContext();

        // Send click tracking
        if (!clickReported) {
            // Because clickReported is never cleared, later clicks on the same handler skip both
            // the click trackers and onAdClicked.
            sendTrackingUrls(context, adItem, adItem.getAdInfo().getClickTrackers(), macroValues);
            // 通知广告点击
            if (adListener != null) {
                adListener.onAdClicked();
            }
            clickReported = true;
        }

        // Replace the macros in the download url
        if (!TextUtils.isEmpty(adItem.getAdInfo().getDownloadUrl()) && adItem.getAdInfo().getMacroType() == 1) {
            // Only macro type 1 rewrites the url. Time, timestamp and click id are refreshed first
            // so the filled url reflects this click. The result replaces the stored download url,
            // so later status queries, callback registration and unregisterCallback all use the
            // rewritten url.
            AppLogger.logDebug(TAG, "Macro..oldUrl=" + adItem.getAdInfo().getDownloadUrl());
            List<String> urls = new ArrayList<>();
            urls.add(adItem.getAdInfo().getDownloadUrl());
            macroValues.setTimeSecond(String.valueOf(ExpressBannerAdView.toSeconds(System.currentTimeMillis())));
            macroValues.setTimestamp(String.valueOf(System.currentTimeMillis()));
            macroValues.setClickId(adItem.getClickId());
            List<String> replacedUrls = MacroReplacer.appendClickId(macroValues, adItem.getClickId(), urls);
            adItem.getAdInfo().setDownloadUrl(replacedUrls.get(0));
        }

        // Downloadable ad
         if (adItem.getAdInfo().getInteractionType() == 2 || adItem.getAdInfo().getInteractionType() == 3 ) {
            // A download needs both a url and a package name, and once handleDownloadAd runs the
            // method returns, so the landing page is never shown in that case. Without them a
            // deeplink is tried, and only a failed deeplink falls through to the landing page.
            if (!TextUtils.isEmpty(adItem.getAdInfo().getDownloadUrl())
                    && adItem.getAdInfo().getPackageName() != null
                    && !TextUtils.isEmpty(adItem.getAdInfo().getPackageName())) {
                handleDownloadAd(adItem, context);
                return;
            } else if (!TextUtils.isEmpty(adItem.getAdInfo().getDeeplinkUrl())) {
                if (tryOpenDeeplink(adItem, context)) return;
            }
        }

        // Webpage
           if (!TextUtils.isEmpty(adItem.getAdInfo().getLandingUrl())) {
            // Reached for other interaction types or after a failed deeplink; with no landing url
            // the click ends with only the trackers sent.
            Intent intent = new Intent();
           intent.putExtra("intent_adwebview_url", adItem.getAdInfo().getLandingUrl());
            intent.setClass(context, SmartInfoDetailActivity.class);
             context.startActivity(intent);
        }
    }

    /**
     * If the package is installed and tryOpenApp succeeds, no download action is taken. Otherwise
     * the task is driven by its SmartDownload status: for example, 4 resumes it, while -1 from
     * getDownloadStatus (no task) or any status outside 1, 2, 4, 8 and 16 starts a new download.
     */
    private void handleDownloadAd(AdItem adItem, Context context) {
        //detect existing app using the package name
        boolean installed = isPackageInstalled(context, adItem.getAdInfo().getPackageName());
        if (installed) {
            AppLogger.logDebug(TAG, "doStartApplicationWithPackageName" + adItem.getAdInfo().getDeeplinkUrl());
            if (tryOpenApp(adItem, context)) {
                return;
            }
        }

        int state = getDownloadStatus(adItem);
        AppLogger.logDebug(TAG, "download url =" + adItem.getAdInfo().getDownloadUrl() + "packagename=" + adItem.getAdInfo().getPackageName());
        AppLogger.logDebug(TAG, adItem.getAdInfo().getDownloadUrl() + "status=" + state);
        // Set after the installed check, so tryOpenApp in this same call never sends the installed
        // trackers. They go on a later click, once the app is installed and opened after this
        // handler went through the download branch.
        needStartReport = true;
        if (state == 4) {
            // paused
            SmartDownload.getInstance().resumeTask(adItem.getAdInfo().getDownloadUrl());
        } else if (state == 16) {
            // failed
            SmartDownload.getInstance().restartTask(adItem.getAdInfo().getDownloadUrl());
        } else if (state == 1) {
            // waiting: nothing to do
        } else if (state == 2) {
            // running
            ToastUtils.show(context, "正在下载");
        } else if (state == 8) {
            // finished
            SmartDownload.getInstance().doTaskExtraWork(adItem.getAdInfo().getDownloadUrl());
            // Same onLeaveApp call as after every other start of another app's activity in this
            // class.
            DisplayUtils.onLeaveApp(context);
        } else {
            startDownload(context);
        }

        // Added on every branch, including waiting and finished, so downloadCallback can send the
        // completion trackers; unregisterCallback removes it by the same url.
        SmartDownload.getInstance().addCallback(adItem.getAdInfo().getDownloadUrl(), downloadCallback);
    }

    /**
     * Opens the installed app, through its deeplink if there is one.
     * @return true if the app was opened
     */
    private boolean tryOpenApp(AdItem adItem, Context context) {
        // Clearing the flag limits the installed trackers to one send per pass through the
        // download branch.
        if (needStartReport) {
            sendTrackingUrls(appContext, adInfo, adInfo.getAdInfo().getInstalledTrackers(), macroValues);
            needStartReport = false;
        }
        // Without a deeplink the launcher activity is started and true is returned even if
        // launchApp started nothing. With a deeplink, the result of tryOpenDeeplink decides
        // whether handleDownloadAd goes on to the download steps.
        if (TextUtils.isEmpty(adItem.getAdInfo().getDeeplinkUrl())) {
            if (!appLaunchReported) {
                sendTrackingUrls(appContext, adInfo, adInfo.getAdInfo().getAppLaunchTrackers(), macroValues);
                appLaunchReported = true;
            }
            launchApp(adItem, context);
            return true;
        }

        return tryOpenDeeplink(adItem, context);
    }

    /**
     * Tries to open the ad's deeplink and reports the result.
     * @return true if an activity was started
     */
    private boolean tryOpenDeeplink(AdItem adItem, Context context) {
        try {
            // The try trackers go once, before the first attempt, whatever its outcome.
            if (!deeplinkStartReported) {
                sendTrackingUrls(appContext, adInfo, adInfo.getAdInfo().getDeeplinkTryTrackers(), macroValues);
                deeplinkStartReported = true;
            }
            // Parses an intent: uri; clearing the component and selector and setting the ad's
            // package keep the start from going to an explicit class named in the uri.
            Intent intent = Intent.parseUri(adItem.getAdInfo().getDeeplinkUrl(), Intent.URI_INTENT_SCHEME);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setPackage(adItem.getAdInfo().getPackageName());
            // setFlags replaces every flag parsed from the uri, grant flags included, with only
            // NEW_TASK, which starting from a non-Activity context requires.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            DisplayUtils.onLeaveApp(context);
            if (!deeplinkReported) {
                sendTrackingUrls(appContext, adInfo, adInfo.getAdInfo().getDeeplinkSuccessTrackers(), macroValues);
                deeplinkReported = true;
            }
            if (!openedReported) {
                sendTrackingUrls(appContext, adInfo, adInfo.getAdInfo().getOpenSuccessTrackers(), macroValues);
                openedReported = true;
            }
            return true;
        } catch (Exception e) {
            AppLogger.logDebug(TAG, "startDeeplink" + e.getMessage());
            // The fallback runs on a parse or start failure. resolveIntent reparses with flags 0
            // and returns only an intent some activity handles, so a plain web url can still open;
            // this path sets no package.
            Intent intent = resolveIntent(context, adItem.getAdInfo().getDeeplinkUrl());
            if (intent != null) {
                try {
                    context.startActivity(intent);
                    DisplayUtils.onLeaveApp(context);
                    if (!deeplinkReported) {
                        sendTrackingUrls(appContext, adInfo, adInfo.getAdInfo().getDeeplinkSuccessTrackers(), macroValues);
                        deeplinkReported = true;
                    }
                    if (!openedReported) {
                        sendTrackingUrls(appContext, adInfo, adInfo.getAdInfo().getOpenSuccessTrackers(), macroValues);
                        openedReported = true;
                    }
                    return true;
                } catch (Exception exception) {
                    AppLogger.logDebug(TAG, "startDeeplink" + exception.getMessage());
                    // One flag covers both the deeplink-fail and open-fail lists, so they are
                    // always sent together and at most once.
                    if (!failureReported) {
                        sendTrackingUrls(appContext, adInfo, adInfo.getAdInfo().getDeeplinkFailTrackers(), macroValues);
                        sendTrackingUrls(appContext, adInfo, adInfo.getAdInfo().getOpenFailTrackers(), macroValues);
                        failureReported = true;
                    }
                    return false;
                }
            } else {
                if (!failureReported) {
                    sendTrackingUrls(appContext, adInfo, adInfo.getAdInfo().getDeeplinkFailTrackers(), macroValues);
                    sendTrackingUrls(appContext, adInfo, adInfo.getAdInfo().getOpenFailTrackers(), macroValues);
                    failureReported = true;
                }
            }
        }
        // Reached only when the fallback found no activity to handle the uri.
        return false;
    }

    /**
     * Resolves a uri to an intent that some activity can handle.
     * @param uri a webpage or an intent uri
     * @return the intent, or null if nothing can handle it
     */
    public static Intent resolveIntent(Context context, String uri) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = null;

        if (!TextUtils.isEmpty(uri)) {
            try {
                // With flags 0, parseUri accepts intent: uris and turns any other uri into an
                // ACTION_VIEW intent carrying it as data.
                Intent targetIntent = Intent.parseUri(uri, 0);
                if (targetIntent != null) {
                    targetIntent.setComponent(null);
                    targetIntent.setSelector(null);
                    // Clears the grant-uri-permission flags parsed from the uri, so starting this
                    // intent passes on no uri access.
                    targetIntent.setFlags(targetIntent.getFlags()
                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                    List<ResolveInfo> ris = packageManager.queryIntentActivities(targetIntent, 0);
                    AppLogger.logDebug(TAG, "startActivityWithUrl uri:" + uri + ", ri size:" + ris.size());
                    // The intent is returned only when at least one activity resolves. A parse
                    // error leaves null, and an empty uri returns null without parsing.
                    if (!ris.isEmpty()) {
                        AppLogger.logDebug(TAG, "startActivityWithUrl targetIntent:" + targetIntent);
                        intent = targetIntent;
                    }
                }

            } catch (Exception e) {
                AppLogger.logDebug(TAG, "startActivityWithUrl parse uri error:" + e.getMessage());
            }
            AppLogger.logDebug(TAG, "startActivityWithUrl " + uri);
        }

        return intent;
    }

    private void launchApp(AdItem adItem, Context context) {
        // Queries launcher activities in the ad's package. An empty result starts nothing and a
        // null first entry also ends the method.
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setPackage(adItem.getAdInfo().getPackageName());
        AppLogger.logDebug(TAG, "startAppPackageName" + adItem.getAdInfo().getPackageName());
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(i, 0);
        // only the first launcher activity is started
        for (ResolveInfo info : infos) {
            if (info == null) {
                return;
            }
            try {
                String packageName = info.activityInfo.packageName;
                String className = info.activityInfo.name;

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cn = new ComponentName(packageName, className);
                intent.setComponent(cn);

                context.startActivity(intent);

                DisplayUtils.onLeaveApp(context);
            } catch (Exception e) {
                // exception needs to be ignored; any exception here means that there is no activity to get the intent
            }
            return;
        }
    }

    /**
     * Starts a task for the current download url with toast, normal install and
     * delete-after-install on and silent install off. No per-task callback is passed, so events
     * reach this handler only through downloadCallback.
     */
    private void startDownload(Context context) {
        SDTaskOption taskOption = new SDTaskOption(adInfo.getAdInfo().getDownloadUrl(), true);
        taskOption.setNeedToast(true);
        taskOption.setNeedNormalInstall(true);
        taskOption.setDeleteAfterInstall(true);
        taskOption.setNeedSilentInstall(false);
        SmartDownload.getInstance().startTask(taskOption, null);

        // Start trackers go once per handler, but onDownloadStarted is called each time a download
        // is started.
        if (!downloadStartReported) {
            sendTrackingUrls(context, adInfo, adInfo.getAdInfo().getDownloadStartTrackers(), macroValues);
            downloadStartReported = true;
        }
        if(listener!=null){
            //执行下载的回调函数
            listener.onDownloadStarted(adInfo.getAdInfo().getPackageName(), adInfo.getAdInfo().getAppName());
        }
    }

    /**
     * Runs SmartDownload init at most once per handler instance, and always before this handler's
     * first queryTask.
     */
    private void initDownloader() {
        if (downloaderInitialized) return;
        SmartDownload.getInstance().init();
        downloaderInitialized = true;
    }

    /**
     * Returns the SmartDownload status for the ad's current download url, or -1 when queryTask
     * returns no task.
     */
    public int getDownloadStatus(AdItem adItem) {
        initDownloader();
        int status = -1;

        SDTaskStatus sdTaskStatus = SmartDownload.getInstance().queryTask(adItem.getAdInfo().getDownloadUrl());
        if (sdTaskStatus != null) {
            status = sdTaskStatus.getDownloadStatus();
        }
        AppLogger.logDebug(TAG, "getDownloadStatus...status" + status);
        return status;
    }


    /**
     * These flags are never cleared, so each tracker kind is sent at most once per handler, even
     * if bindAd is called again with another ad.
     */
    private boolean appLaunchReported = false;
    private boolean deeplinkReported = false;
    private boolean failureReported = false;
    private boolean deeplinkStartReported = false;
    private boolean openedReported = false;
    private boolean downloadCompleteReported = false;

    /**
     * With macro type 1 the shared macroValues get the current time and the ad's click id before
     * MacroReplacer fills the urls; other types send the list as given. Null or empty lists send
     * nothing. Each batch sends its urls one after another as GETs, and a failing url is logged
     * while the rest still go.
     */
    public void sendTrackingUrls(final Context context, AdItem adInfo, List<String> urlList, MacroValues macroValues) {
        AppLogger.logDebug(TAG, "feedADMonitor...macro" + adInfo.getAdInfo().getMacroType());

        if (adInfo.getAdInfo().getMacroType() == 1) {
            // Set macro values
            macroValues.setTimeSecond(String.valueOf(ExpressBannerAdView.toSeconds(System.currentTimeMillis())));
            macroValues.setTimestamp(String.valueOf(System.currentTimeMillis()));
            macroValues.setClickId(adInfo.getClickId());
            final List<String> finalUrlList = MacroReplacer.appendClickId(macroValues, adInfo.getClickId(), urlList);
            if (finalUrlList != null && finalUrlList.size() > 0) {
                // Send tracking urls
                executor.execute(new BackgroundTask() {
                    @Override
                    protected void doTask() {
                        for (int i = 0; i < finalUrlList.size(); i++) {
                            AppLogger.logDebug(TAG, "feedADMonitor：" + finalUrlList.get(i) + "\n");
                            try {
                                String str = HttpRequester.getInstance(context).get(finalUrlList.get(i));
                                AppLogger.logDebug(TAG, "feedADMonitor: " + " return String:" + str);
                            } catch (Exception e) {
                                AppLogger.logDebug(TAG, "feedADMonitor: " + e.getMessage());
                            }
                        }
                    }
                });
            }
        } else {
            // Send the tracking urls without macro replacement
            if (urlList != null && urlList.size() > 0) {
                executor.execute(new BackgroundTask() {
                    @Override
                    protected void doTask() {
                        for (int i = 0; i < urlList.size(); i++) {
                            AppLogger.logDebug(TAG, "feedADMonitor：" + urlList.get(i) + "\n");
                            try {
                                String str = HttpRequester.getInstance(context).get(urlList.get(i));
                                AppLogger.logDebug(TAG, "feedADMonitor: " + " return String:" + str);
                            } catch (Exception e) {
                                AppLogger.logDebug(TAG, "feedADMonitor: " + e.getMessage());
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Re-attaches downloadCallback when the download is running (2) or paused (4). It also sets
     * adInfo and macroValues, which the completion trackers read.
     */
    public void bindDownloadCallback(final AdItem adInfo, MacroValues macroValues) {
        this.adInfo = adInfo;
        this.macroValues = macroValues;
        // running or paused
        if (getDownloadStatus(adInfo) == 2 || getDownloadStatus(adInfo) == 4) {
            //enable notification on downloading status upon returning back;
            SmartDownload.getInstance().addCallback(adInfo.getAdInfo().getDownloadUrl(), downloadCallback);
        }

    }

    /**
     * Only the finish event acts. It sends the download-complete trackers once, using the
     * handler's fields as they are when the event arrives, and does not check the url argument.
     */
    private SmartDownload.DownloadTaskCallback downloadCallback = new SmartDownload.DownloadTaskCallback() {

        @Override
        public void onDownloadTaskStart(String url, long downloadStartTime, int taskState) {
        }

        @Override
        public void onDownloadTaskProgress(String url, int percent, long downloadSpeed, long downloadStartTime) {
        }

        @Override
        public void onDownloadTaskFinish(String url, String filePath, String newUrl, int icon) {
            if (!downloadCompleteReported) {
                sendTrackingUrls(appContext, adInfo, adInfo.getAdInfo().getDownloadCompleteTrackers(), macroValues);
                downloadCompleteReported = true;
            }
        }

        @Override
        public void onDownloadTaskFail(String url, int errorCode) {
        }

        @Override
        public void onDownloadWait(String url, boolean immediately) {
        }

        @Override
        public void onDownloadRedirect(String url, String redirectUrl) {
        }

        @Override
        public void onDownloadTastStop(String url) {
        }
    };

    /**
     * Returns true only when getPackageInfo finds the package; NameNotFoundException or any other
     * exception gives false.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        } catch (Exception e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
}
