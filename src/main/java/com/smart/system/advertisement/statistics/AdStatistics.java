/*
 * Every method formats its arguments into one line and writes it through AdLog.d; none of the
 * Context parameters is ever read. An AdConfig appears through name, or as the text null. Group
 * methods cover a whole group request and ad methods one config inside it. The track methods cover
 * partner requests, shows, clicks and events, and markShow covers a full-screen show.
 */
package com.smart.system.advertisement.statistics;

import android.content.Context;

import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.log.AdLog;

/**
 * 广告统计：每个事件连同它的字段记录到日志
 */
public class AdStatistics {
    private static final String TAG = "AdStatistics";

    private static String name(AdConfig adConfig) {
        // Example: positionId "home", partner 3 and placementId "123" give "home/3/123".
        return adConfig == null ? "null" : adConfig.positionId + "/" + adConfig.partner + "/" + adConfig.placementId;
    }

    /** 分组开始请求 */
    public static void reportGroupRequest(Context context, String groupId, String scene, boolean fromCache) {
        // %b prints true or false, and a null groupId or scene prints as null.
        AdLog.d(TAG, String.format("groupRequest group=%s scene=%s fromCache=%b", groupId, scene, fromCache));
    }

    /** 分组请求结果 */
    public static void reportGroupResult(Context context, String groupId, AdConfig adConfig, String scene,
                                         boolean success, int code, String msg, long step, boolean fromCache) {
        // code is an int here, logged with %d, while reportGroupFailure takes it as a String.
        AdLog.d(TAG, String.format("groupResult group=%s ad=%s scene=%s success=%b code=%d msg=%s step=%d fromCache=%b",
                groupId, name(adConfig), scene, success, code, msg, step, fromCache));
    }

    /** 分组请求失败 */
    public static void reportGroupFailure(Context context, String groupId, AdConfig adConfig, String scene,
                                          boolean success, String code, String msg, long step, boolean fromCache) {
        // success is logged as passed, even though this is the failure report.
        AdLog.d(TAG, String.format("groupFailure group=%s ad=%s scene=%s success=%b code=%s msg=%s step=%d fromCache=%b",
                groupId, name(adConfig), scene, success, code, msg, step, fromCache));
    }

    /** 分组内单个广告开始请求 */
    public static void reportAdRequest(Context context, AdConfig adConfig, String scene, boolean fromCache) {
        AdLog.d(TAG, String.format("adRequest ad=%s scene=%s fromCache=%b", name(adConfig), scene, fromCache));
    }

    /** 分组内单个广告请求结果 */
    public static void reportAdResult(Context context, AdConfig adConfig, String scene, boolean success, String code,
                                      String msg, long startTime, boolean fromCache, boolean useCache) {
        // startTime is logged as given, not turned into an elapsed time; fromCache and useCache
        // are separate flags.
        AdLog.d(TAG, String.format("adResult ad=%s scene=%s success=%b code=%s msg=%s start=%d fromCache=%b useCache=%b",
                name(adConfig), scene, success, code, msg, startTime, fromCache, useCache));
    }

    /** 合作方请求广告，type 为请求来源 */
    public static void trackRequest(Context context, AdConfig adConfig, String positionId, int type) {
        // type is logged as a bare number; its meaning is set by callers.
        AdLog.d(TAG, String.format("request ad=%s position=%s type=%d", name(adConfig), positionId, type));
    }

    public static void trackRequestResult(Context context, AdConfig adConfig, String positionId, boolean success,
                                          String code, String msg, long duration) {
        AdLog.d(TAG, String.format("requestResult ad=%s position=%s success=%b code=%s msg=%s duration=%d",
                name(adConfig), positionId, success, code, msg, duration));
    }

    public static void trackRequestResult(Context context, AdConfig adConfig, String positionId, boolean success,
                                          int code, String msg, long duration) {
        // The int form only turns the code into a decimal string, so 404 logs exactly like "404".
        trackRequestResult(context, adConfig, positionId, success, String.valueOf(code), msg, duration);
    }

    public static void trackRequestResult(Context context, AdConfig adConfig, String positionId, boolean success,
                                          String code, String msg, long duration, boolean cached, int type) {
        // Adds cached and type to the line; the shorter String overload omits them instead of
        // logging defaults.
        AdLog.d(TAG, String.format("requestResult ad=%s position=%s success=%b code=%s msg=%s duration=%d cached=%b type=%d",
                name(adConfig), positionId, success, code, msg, duration, cached, type));
    }

    public static void trackShow(Context context, AdConfig adConfig, String positionId) {
        // JjAdManager's interaction listener calls this and trackClick below for every jjadsdk
        // show and click.
        AdLog.d(TAG, String.format("show ad=%s position=%s", name(adConfig), positionId));
    }

    public static void trackClick(Context context, AdConfig adConfig, String positionId) {
        AdLog.d(TAG, String.format("click ad=%s position=%s", name(adConfig), positionId));
    }

    /** 广告事件（跳过、关闭等），event 为事件码 */
    public static void trackAdEvent(Context context, AdConfig adConfig, String positionId, int event) {
        // event is logged as a bare number, like type in trackRequest.
        AdLog.d(TAG, String.format("event ad=%s position=%s event=%d", name(adConfig), positionId, event));
    }

    /** 全屏广告开始展示 */
    public static void markShow() {
        // Takes no arguments, so this line names no ad, position or scene.
        AdLog.d(TAG, "markShow");
    }
}
