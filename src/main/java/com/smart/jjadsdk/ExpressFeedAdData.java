/*
 * Feed (template) implementation of AdData that pairs one AdItem with one ExpressFeedAdView.
 * AdLoader.loadExpressAd creates the view with the slot's width and height and sets both fields.
 * Rendering and listener calls are forwarded to that view and skipped while it is null.
 */
package com.smart.jjadsdk;

import com.smart.jjadsdk.apiad.view.ExpressFeedAdView;
import com.smart.jjadsdk.apiad.view.ExpressBannerAdView;
import com.smart.jjadsdk.request.model.AdItem;

/**
 * 模版信息流广告数据
 */
public class ExpressFeedAdData implements AdData {


    private AdItem            adItem;
    private ExpressFeedAdView expressView;

    @Override
    public void render(boolean showDislike) {
        if (expressView != null) {
            expressView.renderAdView(adItem,showDislike);
        }
    }

    protected void setExpressView(ExpressFeedAdView expressView) {
        this.expressView = expressView;
    }

    protected void setAdItem(AdItem adItem) {
        this.adItem = adItem;
    }

    @Override
    public ExpressFeedAdView getExpressAdView(){
        return expressView;
    }

    @Override
    public String getTitle() {
        // Returns an empty string before setAdItem has been called.
        return adItem != null ? adItem.getAdInfo().getTitle() : "";
    }

    @Override
    public void setInteractionListener(AdInteractionListener adInteractionListener) {
        // Listeners set before setExpressView are dropped rather than stored for later.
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
        // Always null here; feed ads expose their view only through getExpressAdView.
        return null;
    }
}
