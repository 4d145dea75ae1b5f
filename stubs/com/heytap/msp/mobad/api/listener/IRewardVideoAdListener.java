// Stands in for the OPPO mobile ad SDK (com.heytap.msp.mobad.api): the reward video listener.
package com.heytap.msp.mobad.api.listener;

public interface IRewardVideoAdListener {
    void onAdSuccess();

    void onAdFailed(String msg);

    void onAdFailed(int code, String msg);

    void onAdClick(long clickTimeMillis);

    void onVideoPlayStart();

    void onVideoPlayComplete();

    void onVideoPlayError(String msg);

    void onVideoPlayClose(long closeTimeMillis);

    void onLandingPageOpen();

    void onLandingPageClose();

    void onReward(Object... objects);
}
