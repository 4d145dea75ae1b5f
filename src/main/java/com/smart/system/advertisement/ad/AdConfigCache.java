/*
 * Parses the ad config json into a map from position id to AdConfig lists and keeps it in a static
 * field. Each load builds the new map fully and then publishes it through the volatile field, so
 * readers never see a half-filled map. Readers get either the live map or a copy for one position.
 * The same json also updates the global fetch timeout.
 */
package com.smart.system.advertisement.ad;

import com.smart.system.advertisement.log.AdLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 广告配置缓存：按广告位id保存解析后的配置，格式见 README 的 Ad config
 */
public class AdConfigCache {
    private static final String TAG = "AdConfigCache";
    private static final AdConfigCache sInstance = new AdConfigCache();
    /**
     * load swaps in a new map instead of editing this one; volatile publishes the swap to other
     * threads.
     */
    private static volatile Map<String, List<AdConfig>> sConfigMap = new HashMap<>();
    /** 合作方SDK拉取广告的超时（毫秒） */
    public static long fetchTimeout = 3000;

    public static AdConfigCache getInstance() {
        return sInstance;
    }

    /**
     * Returns the live map, not a copy; AdInitializer iterates it.
     */
    public static Map<String, List<AdConfig>> getConfigMap() {
        return sConfigMap;
    }

    /**
     * 返回广告位的配置列表副本，任务可以自行排序
     */
    public List<AdConfig> get(String positionId) {
        List<AdConfig> configs = sConfigMap.get(positionId);
        // Null for an unknown position; the copy is shallow, so the AdConfig objects are shared.
        return configs == null ? null : new ArrayList<>(configs);
    }

    /**
     * 解析配置 json 并替换当前缓存；json 非法时抛出异常，缓存保持不变
     */
    public static void load(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        Map<String, List<AdConfig>> map = new HashMap<>();
        // A missing positions object or a non-array value throws here, before any state changes.
        JSONObject positions = root.getJSONObject("positions");
        for (Iterator<String> it = positions.keys(); it.hasNext(); ) {
            String positionId = it.next();
            JSONArray array = positions.getJSONArray(positionId);
            List<AdConfig> configs = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                configs.add(parse(positionId, array.getJSONObject(i)));
            }
            map.put(positionId, configs);
        }
        // Keeps the previous timeout when the key is absent; because this runs after all parsing,
        // a parse failure leaves both the timeout and the map unchanged.
        fetchTimeout = root.optLong("fetchTimeout", fetchTimeout);
        sConfigMap = map;
        AdLog.d(TAG, "load positions= " + map.keySet());
    }

    private static AdConfig parse(String positionId, JSONObject o) throws JSONException {
        AdConfig c = new AdConfig();
        c.positionId = positionId;
        // adId, partner and adType are required: a missing one throws JSONException and aborts the
        // whole load.
        c.adId = o.getString("adId");
        c.partner = o.getString("partner");
        c.placementId = o.optString("placementId");
        c.adType = o.getInt("adType");
        c.adStyle = o.optInt("adStyle", 4);
        c.priority = o.optInt("priority", 1);
        c.priorityDuration = o.optLong("priorityDuration", 0);
        c.weight = o.optDouble("weight", 1);
        c.decayRate = o.optDouble("decayRate", 1);
        c.ecpm = o.optDouble("ecpm", 1);
        c.coefficient = o.optDouble("coefficient", 1);
        c.limitCount = o.optInt("limitCount", -1);
        c.timeout = o.optLong("timeout", 5000);
        c.requestInterval = o.optLong("requestInterval", 0);
        c.cacheEnabled = o.optBoolean("cacheEnabled", false);
        c.cacheCount = o.optInt("cacheCount", 0);
        c.preloadEnabled = o.optBoolean("preloadEnabled", false);
        // The default expiry is 30 minutes: 30 × 60 × 1000 = 1,800,000 ms.
        c.expireTime = o.optLong("expireTime", 30 * 60 * 1000);
        c.mode = o.optInt("mode", 0);
        c.disabled = o.optBoolean("disabled", false);
        c.platformType = o.optInt("platformType", 0);
        c.accessType = o.optInt("accessType", 0);
        return c;
    }
}
