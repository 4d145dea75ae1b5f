/*
 * Models one ad from the ad list answer. The JSON constructor reads the top-level error code,
 * message and click id, and takes an image list that is already parsed. It hands the ad_info
 * object to the nested AdInfo. AdInfo copies the scalar fields and keeps the trackers object,
 * turning it into a URL list per event only when asked. Missing scalar keys become 0 or empty
 * strings through the opt accessors rather than throwing.
 */
package com.smart.jjadsdk.request.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告服务端返回的一条广告：错误码、图片和广告详情（{@link AdInfo}）。
 */
public class AdItem {

    /**
     * Per-ad error code from error_code; 0 when the key is absent.
     */
    private int errorCode;
    private String errorMsg;
    private String clickId;
    /**
     * These defaults keep a no-arg instance usable: an empty image list and an AdInfo built from
     * an empty object.
     */
    private List<AdImage> images = new ArrayList<>();
    private AdInfo adInfo = new AdInfo(new JSONObject());

    /**
     * Leaves errorCode at 0 and the strings null, with the field defaults for images and ad info.
     */
    public AdItem() {
    }

    /**
     * Reads one entry of the ad list answer; the images are parsed by the caller.
     */
    public AdItem(JSONObject json, List<AdImage> images) {
        this.errorCode = json.optInt("error_code");
        this.errorMsg = json.optString("error_msg");
        this.clickId = json.optString("click_id");
        // The given list is stored as is, so the caller and this item share it.
        this.images = images;
        JSONObject info = json.optJSONObject("ad_info");
        // An absent or non-object ad_info falls back to an empty object, so this constructor never
        // leaves adInfo null.
        this.adInfo = new AdInfo(info != null ? info : new JSONObject());
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getClickId() {
        return clickId;
    }

    public void setClickId(String clickId) {
        this.clickId = clickId;
    }

    public List<AdImage> getImages() {
        return images;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * 广告详情：样式、文案、交互类型、落地页/下载/deeplink 地址和各类监测链接
     */
    public static class AdInfo {
        private int style;
        private String title;
        private String sourceIconUrl;
        private int interactionType;
        private String landingUrl;
        private String downloadUrl;
        private String appName;
        private String packageName;
        private String deeplinkUrl;
        private String clickUrl;
        private int macroType;
        /**
         * Raw JSON in which each event key maps to an array of URLs, expanded on demand by
         * trackers(event); null when the key is absent.
         */
        private JSONObject trackers;

        /**
         * Every field is read with an opt accessor, so missing keys give 0 or an empty string and
         * nothing throws.
         */
        public AdInfo(JSONObject json) {
            style = json.optInt("style");
            title = json.optString("title");
            sourceIconUrl = json.optString("source_icon_url");
            interactionType = json.optInt("interaction_type");
            landingUrl = json.optString("landing_url");
            downloadUrl = json.optString("download_url");
            appName = json.optString("app_name");
            packageName = json.optString("package_name");
            deeplinkUrl = json.optString("deeplink_url");
            clickUrl = json.optString("click_url");
            macroType = json.optInt("macro_type");
            trackers = json.optJSONObject("trackers");
        }

        /**
         * A fresh mutable list on each call: MacroReplacer rewrites the list it is given.
         */
        private List<String> trackers(String event) {
            List<String> urls = new ArrayList<>();
            // A missing trackers object or a missing event key yields an empty list.
            JSONArray array = trackers != null ? trackers.optJSONArray(event) : null;
            for (int i = 0; array != null && i < array.length(); i++) {
                urls.add(array.optString(i));
            }
            return urls;
        }

        public int getStyle() {
            return style;
        }

        public String getTitle() {
            return title;
        }

        public String getSourceIconUrl() {
            return sourceIconUrl;
        }

        public int getInteractionType() {
            return interactionType;
        }

        public String getLandingUrl() {
            return landingUrl;
        }

        /**
         * The landing and download URLs can be replaced after parsing.
         */
        public void setLandingUrl(String landingUrl) {
            this.landingUrl = landingUrl;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public String getAppName() {
            return appName;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getDeeplinkUrl() {
            return deeplinkUrl;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public int getMacroType() {
            return macroType;
        }

        /**
         * Each getter below builds a new list from its event key; for example, impression reads
         * trackers.impression. Changing the returned list leaves the stored JSON untouched.
         */
        public List<String> getImpressionTrackers() {
            return trackers("impression");
        }

        public List<String> getClickTrackers() {
            return trackers("click");
        }

        public List<String> getDislikeTrackers() {
            return trackers("dislike");
        }

        public List<String> getDownloadStartTrackers() {
            return trackers("download_start");
        }

        public List<String> getDownloadCompleteTrackers() {
            return trackers("download_complete");
        }

        public List<String> getInstalledTrackers() {
            return trackers("installed");
        }

        public List<String> getAppLaunchTrackers() {
            return trackers("app_launch");
        }

        public List<String> getDeeplinkTryTrackers() {
            return trackers("deeplink_try");
        }

        public List<String> getDeeplinkSuccessTrackers() {
            return trackers("deeplink_success");
        }

        public List<String> getDeeplinkFailTrackers() {
            return trackers("deeplink_fail");
        }

        public List<String> getOpenSuccessTrackers() {
            return trackers("open_success");
        }

        public List<String> getOpenFailTrackers() {
            return trackers("open_fail");
        }
    }
}
