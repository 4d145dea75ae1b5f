/*
 * Fetches ad items for a slot off the main thread and hands them back through AdConfigCallback on
 * the main thread. It uses one eager singleton and a Handler bound to the main looper at class
 * load. loadAdConfig builds request JSON, asks RequestManager for the list and posts onSuccess or
 * onError. fetchGdtData requests an item's click URL over HTTP, writes the landing URL and click
 * id from the reply back into that item and posts it. parseImageList turns a JSON array into
 * AdImage objects.
 */
package com.smart.jjadsdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.smart.jjadsdk.AdSlot;
import com.smart.jjadsdk.common.task.BackgroundTask;
import com.smart.jjadsdk.common.task.TaskExecutor;
import com.smart.jjadsdk.debug.AppLogger;
import com.smart.jjadsdk.macro.MacroReplacer;
import com.smart.jjadsdk.macro.MacroValues;
import com.smart.jjadsdk.request.ApiException;
import com.smart.jjadsdk.request.RequestHelper;
import com.smart.jjadsdk.request.RequestManager;
import com.smart.jjadsdk.request.model.AdImage;
import com.smart.jjadsdk.request.model.AdItem;
import com.smart.jjadsdk.request.http.HttpRequester;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfigLoader {

    private static AdConfigLoader instance;
    private static Handler mainHandler;

    private AdConfigLoader() {

    }

    static {
        instance = new AdConfigLoader();
        // Created at class load so any background thread can post callbacks to the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static AdConfigLoader getInstance() {
        return instance;
    }

    public interface AdConfigCallback {
        void onSuccess(List<AdItem> adItems);

        void onError(int error, String errorText);
    }

    public void loadAdConfig(final AdSlot slot, final Context context, final AdConfigCallback callback) {
        // This check fails on the caller's own thread and calls onError directly, unlike the
        // posted callbacks below.
        if (TextUtils.isEmpty(slot.getAppId()) || TextUtils.isEmpty(slot.getSlotSid())) {
            callback.onError(10003, "APPID or SID is empty");
            return;
        }

        TaskExecutor.getInstance().execute(new BackgroundTask() {
            @Override
            protected void doTask() {
                try {
                    String requestJson = RequestHelper.buildRequestJson(context.getApplicationContext(), slot);
                    RequestManager manager = RequestManager.getInstance(context.getApplicationContext());
                    // getAdList runs here on the background task; adItems is final so the posted
                    // Runnable can capture it.
                    final List<AdItem> adItems = manager.getAdList(requestJson);
                    // Posting makes onSuccess run on the main thread, whatever thread TaskExecutor
                    // used.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(adItems);
                        }
                    });
                } catch (final ApiException e) {
                    AppLogger.log("TextProgressBar", "request ad config error.");
                    final String errorMsg = e.getMessage();
                    final int errorCode = e.getErrorCode();

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(errorCode, "NetException" + errorMsg);
                        }
                    });
                }
            }
        });
    }

    /**
     * A null array gives an empty list; missing fields fall back to "" for url and md5 and 0 for
     * width and height.
     */
    public List<AdImage> parseImageList(JSONArray jsonArray) {
        List<AdImage> adImages = new ArrayList<>();
        if (jsonArray == null) {
            AppLogger.logDebug("TextProgressBar", "no imgList.");
            return adImages;
        }

        for (int i = 0, length = jsonArray.length(); i < length; i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject == null) {
                AppLogger.logDebug("TextProgressBar", "one image null.");
                // Stops at the first entry that is not an object, so [img, null, img] yields one
                // image.
                break;
            }
            String imgUrl = jsonObject.optString("url");
            String imgMd5 = jsonObject.optString("md5");
            int width = jsonObject.optInt("width");
            int height = jsonObject.optInt("height");

            AdImage adImage = new AdImage(imgUrl, imgMd5, width, height);
            adImages.add(adImage);
        }
        return adImages;
    }

    /**
     * Mutates item in place, and the callback receives that same item reference.
     */
    public void fetchGdtData(final Context context, final AdItem item, final MacroValues macroValues, final AdConfigCallback callback) {
        TaskExecutor.getInstance().execute(new BackgroundTask() {
            @Override
            protected void doTask() {
                if (item != null) {
                    // 获取优量汇请求的click_url，并将数据保存在AdItem中
                    AppLogger.logDebug("TextProgressBar", "getGDTData：" + item.getAdInfo().getClickUrl()+"\n");
                    try {
                        List<String> list = new ArrayList<>();
                        list.add(item.getAdInfo().getClickUrl());
                        // The click URL goes through macro replacement with the caller's values;
                        // only the first URL of the result is requested.
                        List<String> request = MacroReplacer.appendClickId(macroValues, "", list);
                        String returnString = HttpRequester.getInstance(context).get(request.get(0));
                        if (!TextUtils.isEmpty(returnString)) {
                            JSONObject json = new JSONObject(returnString);
                            // A body without ret defaults to 1 and counts as failure; the item is
                            // left unchanged but is still reported through onSuccess.
                            int ret = json.optInt("ret", 1);
                            // ret为0则请求成功，否则请求失败
                            if (ret == 0) {
                                JSONObject data = json.optJSONObject("data");
                                if (data != null) {
                                    item.getAdInfo().setLandingUrl(data.optString("dstlink")); // dstlink为真实广告落地页
                                    item.setClickId(data.optString("clickid")); // 优量汇回调返回的clickid
                                }
                            }
                            AppLogger.logDebug("TextProgressBar", "getGDTData:  return String:" + returnString);
                        }
                    } catch (Exception e) {
                        AppLogger.logDebug("TextProgressBar", "getGDTData: " + e.getMessage());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(10001, "NetException");
                            }
                        });
                        return;
                    }
                }
                // This success callback is posted in every case but an exception above, including
                // when ret is nonzero or the body is empty. If item was null it delivers an empty
                // list, otherwise a one-element list holding the same item.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<AdItem> list = new ArrayList<>();
                        if (item != null) {
                            list.add(item);
                        }
                        callback.onSuccess(list);
                    }
                });
            }
        });
    }
}
