/*
 * Describes one ad request: slot id, size, page size and app id, built through AdSlotBuilder. The
 * builder fills everything except the app id, which AdLoader sets from AdSdk's config just before
 * requesting.
 */
package com.smart.jjadsdk;

import android.support.annotation.NonNull;

import com.smart.jjadsdk.debug.AppLogger;

/**
 * 广告请求区域描述
 */

public class AdSlot {
    private static final String TAG = "d";
    //广告区域id 必传
    private String slotSid;

    /**
     * Left null by build and filled by AdLoader before each request when a config is set.
     */
    private String appId;
    /**
     * Zero unless the builder set it; loadExpressAd hands width and height to ExpressFeedAdView.
     */
    private int width = 0;
    private int height = 0;

    //请求的广告个数
    private int adCount;

    private int pageSize = 8;


    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }


    public String getSlotSid() {
        return slotSid;
    }

    public int getPageSize() {
        return pageSize;
    }

    @NonNull
    @Override
    public String toString() {
        // Besides building the text, this logs it through AppLogger under TAG on every call;
        // pageSize is not included.
        final StringBuffer sb = new StringBuffer("AdSlot{");
        sb.append("slotSid='").append(slotSid).append('\'');
        sb.append(", ADAppId=").append(appId);
        sb.append(", width='").append(width).append('\'');
        sb.append(", height='").append(height).append('\'');
        sb.append(", adCount='").append(adCount).append('\'');
        sb.append('}');
        AppLogger.logDebug(TAG, sb.toString());
        return sb.toString();
    }


    public static class AdSlotBuilder {

        private String slotSid;

        private int width = 0;

        private int height = 0;

        /**
         * Starts at 1 and has no setter, so every built slot carries an adCount of 1.
         */
        private int adCount = 1;

        private int    pageSize = 8;

        public AdSlotBuilder() {
        }


        public AdSlotBuilder setSlotSid(String slotSid) {
            this.slotSid = slotSid;
            return this;
        }

        public AdSlotBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public AdSlotBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public AdSlotBuilder setPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        /**
         * Each call creates a new slot from the current builder values, so one builder can be
         * reused after further setter calls.
         */
        public AdSlot build() {
            AdSlot slot = new AdSlot();
            slot.adCount = adCount;
            slot.height = height;
            slot.width = width;
            slot.slotSid = slotSid;
            slot.pageSize = pageSize;
            return slot;
        }

    }

}
