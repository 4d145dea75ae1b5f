/*
 * Common contract for a loaded ad that the caller renders, reads a title from and attaches
 * listeners to. The two implementations in this package each back only one view type: the banner
 * one returns null from getExpressAdView, and the feed one returns null from getAdView.
 */
package com.smart.jjadsdk;

import com.smart.jjadsdk.apiad.view.ExpressFeedAdView;
import com.smart.jjadsdk.apiad.view.ExpressBannerAdView;

/**
 * 广告数据定义
 */

public interface AdData {

    /**
     * 广告信息渲染
     */
    void render(boolean showDislike);

    /**
     * 设置 模版广告交互监听
     */
    void setInteractionListener(AdInteractionListener listener);

    /**
     * @return ExpressFeedAdView
     */
    ExpressFeedAdView getExpressAdView();

    /**
     * @return ExpressBannerAdView
     */
    ExpressBannerAdView getAdView();


    /**
     * @return title
     */
    String getTitle();

    /**
     * 广告交互监听
     */
    interface AdInteractionListener {

        void onAdShown();

        void onAdClicked();

        void onAdClosed();

        void onAdRendered();
    }

    /**
     * 广告下载监听
     */
    void setDownloadListener(DownloadListener listener);
}
