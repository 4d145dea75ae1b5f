package com.smart.jjadsdk;

import com.smart.jjadsdk.apiad.view.ExpressFeedAdView;
import com.smart.jjadsdk.apiad.view.ExpressBannerAdView;
import com.smart.jjadsdk.request.model.AdItem;

/**
 * 模版信息流广告数据
 */
public class ExpressFeedAdData implements AdData {


    /**
     * Both fields start null. Every method below turns into a no-op or a default while they are
     * unset.
     */
    private AdItem            adData;
    private ExpressFeedAdView expressView;

    @Override
    public void render(boolean showDislike) {
        if (expressView != null) {
            expressView.renderAdView(adData,showDislike);
        }
    }

    protected void setExpressView(ExpressFeedAdView expressView) {
        this.expressView = expressView;
    }

    protected void setAdData(AdItem adData) {
        this.adData = adData;
    }

    @Override
    public ExpressFeedAdView getExpressAdView(){
        return expressView;
    }

    @Override
    public String getTitle() {
        // Returns an empty string before setAdData has been called.
        return adData != null ? adData.getAdInfo().getTitle() : "";
    }

    @Override
    public void setInteractionListener(AdInteractionListener adInteractionListener) {
        // A listener set before setExpressView is silently dropped.
        if (expressView != null){
            expressView.setJJExpressAdInteractionListener(adInteractionListener);
        }
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        if (expressView != null){
            expressView.setJJExpressDownloadListener(listener);
        }
    }

    @Override
    public ExpressBannerAdView getAdView() {
        // Always null for feed data. Use getExpressAdView instead.
        return null;
    }
}
