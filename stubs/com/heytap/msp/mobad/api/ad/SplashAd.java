// Stands in for the OPPO mobile ad SDK (com.heytap.msp.mobad.api): the splash ad. It starts on construction: an
// empty placement id fails; otherwise a plain ad view covers the activity, is reported shown and is dismissed
// after a short delay.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

public class SplashAd {
    static final int ERROR_NO_POS_ID = 1001;
    private static final long SHOW_MILLIS = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View adView;

    public SplashAd(final Activity activity, final String posId, final ISplashAdListener listener,
                    SplashAdParams params) {
        if (TextUtils.isEmpty(posId)) {
            handler.post(() -> listener.onAdFailed(ERROR_NO_POS_ID, "placement id is empty"));
            return;
        }
        handler.post(() -> {
            adView = new View(activity);
            adView.setBackgroundColor(Color.rgb(0x30, 0x60, 0xC0));
            adView.setOnClickListener(v -> listener.onAdClick());
            activity.addContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onAdShow(posId);
            handler.postDelayed(() -> {
                removeView();
                listener.onAdDismissed();
            }, SHOW_MILLIS);
        });
    }

    public void destroyAd() {
        handler.removeCallbacksAndMessages(null);
        removeView();
    }

    private void removeView() {
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }
}
