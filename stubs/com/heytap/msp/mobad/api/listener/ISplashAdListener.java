// Stands in for the OPPO mobile ad SDK (com.heytap.msp.mobad.api): the splash ad listener.
package com.heytap.msp.mobad.api.listener;

public interface ISplashAdListener {
    void onAdDismissed();

    void onAdShow(String transportData);

    void onAdShow();

    void onAdFailed(int code, String msg);

    void onAdFailed(String msg);

    void onAdClick();
}
