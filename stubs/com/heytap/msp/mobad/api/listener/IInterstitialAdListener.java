// Stands in for the OPPO mobile ad SDK (com.heytap.msp.mobad.api): the interstitial ad listener.
package com.heytap.msp.mobad.api.listener;

public interface IInterstitialAdListener {
    void onAdReady();

    void onAdClose();

    void onAdClick();

    void onAdShow();

    void onAdFailed(int code, String msg);

    void onAdFailed(String msg);
}
