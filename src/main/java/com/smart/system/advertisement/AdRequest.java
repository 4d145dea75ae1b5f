/*
 * Immutable carrier for one ad request, built through the nested Builder. It bundles the
 * position's AdConfig, the position id, a feed listener, an interstitial-style listener used for
 * banner and view results, and an AdPosition.
 */
package com.smart.system.advertisement;

import com.smart.system.advertisement.ad.AdConfig;

public class AdRequest {

    /**
     * Despite its name this holds the position's AdConfig, which BaseAd reads for preload and
     * cache settings.
     */
    private AdConfig adRequest;

    private String positionId;

    private JJAdManager.FeedAdListener feedListener;

    /**
     * BaseAd reports view-ready, failure and preload results through this listener.
     */
    private JJAdManager.InterstitialAdListener bannerListener;

    private AdPosition position;

    public AdConfig getAdRequest() {
        return adRequest;
    }

    public AdPosition getPosition() {
        return position;
    }

    public JJAdManager.FeedAdListener getFeedListener() {
        return feedListener;
    }

    public String getPositionId() {
        return positionId;
    }

    public JJAdManager.InterstitialAdListener getBannerListener() {
        return bannerListener;
    }

    /**
     * Every field is optional; unset ones stay null, so callers such as BaseAd check the listeners
     * for null before use.
     */
    public static class Builder {

        private AdConfig adRequest;

        private String positionId;

        private JJAdManager.FeedAdListener feedListener;

        private JJAdManager.InterstitialAdListener bannerListener;

        private AdPosition position;

        public Builder setPositionId(String positionId) {
            this.positionId = positionId;
            return this;
        }

        public Builder setAdRequest(AdConfig adRequest) {
            this.adRequest = adRequest;
            return this;
        }

        public Builder setFeedListener(JJAdManager.FeedAdListener listener) {
            this.feedListener = listener;
            return this;
        }

        public Builder setPosition(AdPosition position) {
            this.position = position;
            return this;
        }

        public Builder setBannerListener(JJAdManager.InterstitialAdListener interstitialAdListener) {
            this.bannerListener = interstitialAdListener;
            return this;
        }

        /**
         * Copies the builder's current values into a new instance, so later setter calls on the
         * builder do not change requests already built.
         */
        public AdRequest build() {
            AdRequest instance = new AdRequest();
            instance.positionId = positionId;
            instance.adRequest = adRequest;
            instance.feedListener = feedListener;
            instance.position = position;
            instance.bannerListener = bannerListener;
            return instance;
        }

    }

}
