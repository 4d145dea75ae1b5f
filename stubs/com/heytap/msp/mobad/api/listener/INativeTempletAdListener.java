// Stands in for the OPPO mobile ad SDK (com.heytap.msp.mobad.api): the template (native) ad listener.
package com.heytap.msp.mobad.api.listener;

import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;

import java.util.List;

public interface INativeTempletAdListener {
    void onAdSuccess(List<INativeTempletAdView> adList);

    void onAdFailed(NativeAdError error);

    void onRenderSuccess(INativeTempletAdView view);

    void onRenderFailed(NativeAdError error, INativeTempletAdView view);

    void onAdClick(INativeTempletAdView view);

    void onAdShow(INativeTempletAdView view);

    void onAdClose(INativeTempletAdView view);
}
