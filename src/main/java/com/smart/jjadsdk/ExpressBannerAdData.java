package com.smart.jjadsdk;

import com.smart.jjadsdk.apiad.view.ExpressFeedAdView;
import com.smart.jjadsdk.apiad.view.ExpressBannerAdView;
import com.smart.jjadsdk.request.model.AdItem;

/**
 * 横幅广告数据
 */
public class ExpressBannerAdData implements AdData {


    /**
     * Both fields start null. The methods below are no-ops or defaults until the setters run.
     */
    private AdItem adData;
    private ExpressBannerAdView view;

    @Override
    public void render(boolean showDislike) {
        if (view != null) {
            view.renderAdView(adData,showDislike);
        }
    }


    protected void setAdData(AdItem adData) {
        this.adData = adData;
    }

    protected void setView(ExpressBannerAdView view) {
        this.view = view;
    }

    @Override
    public ExpressBannerAdView getAdView() {
        return view;
    }

    @Override
    public String getTitle() {
        // Returns an empty string before setAdData has been called.
        return adData != null ? adData.getAdInfo().getTitle() : "";
    }

    @Override
    public void setInteractionListener(AdInteractionListener adInteractionListener) {
        // A listener set before setView is silently dropped.
        if (view != null){
            view.setJJExpressAdInteractionListener(adInteractionListener);
        }
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        if (view != null){
            view.setJJExpressDownloadListener(listener);
        }
    }

    @Override
    public ExpressFeedAdView getExpressAdView() {
        // Always null for banner data. Use getAdView instead.
        return null;
    }
}
