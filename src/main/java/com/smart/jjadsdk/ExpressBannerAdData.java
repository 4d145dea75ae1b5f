/*
 * Banner implementation of AdData that pairs one AdItem with one ExpressBannerAdView;
 * AdLoader.loadAd sets both before handing it out. Rendering and listeners are forwarded to the
 * view and skipped without error while it is null.
 */
package com.smart.jjadsdk;

import com.smart.jjadsdk.apiad.view.ExpressFeedAdView;
import com.smart.jjadsdk.apiad.view.ExpressBannerAdView;
import com.smart.jjadsdk.request.model.AdItem;

/**
 * 横幅广告数据
 */
public class ExpressBannerAdData implements AdData {


    private AdItem adItem;
    private ExpressBannerAdView view;

    @Override
    public void render(boolean showDislike) {
        if (view != null) {
            // The view receives the ad item as stored, which is null if setAdItem was never
            // called.
            view.renderAdView(adItem,showDislike);
        }
    }


    protected void setAdItem(AdItem adItem) {
        this.adItem = adItem;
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
        // Returns an empty string before setAdItem has been called.
        return adItem != null ? adItem.getAdInfo().getTitle() : "";
    }

    @Override
    public void setInteractionListener(AdInteractionListener adInteractionListener) {
        // A listener set while the view is null is not kept, so it is lost even if a view is set
        // later.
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
        return null;
    }
}
