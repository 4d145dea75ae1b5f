// Stands in for the OPPO mobile ad SDK (com.heytap.msp.mobad.api): the interstitial ad. A load with an empty
// placement id fails; otherwise it is ready, and showing it opens a plain dialog that reports show, click and close.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String posId;
    private IInterstitialAdListener listener;
    private boolean ready;
    private Dialog dialog;

    public InterstitialAd(Activity activity, String posId) {
        this.activity = activity;
        this.posId = posId;
    }

    public void setAdListener(IInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onAdFailed(SplashAd.ERROR_NO_POS_ID, "placement id is empty");
                return;
            }
            ready = true;
            listener.onAdReady();
        });
    }

    public void showAd() {
        if (!ready || activity.isFinishing()) {
            return;
        }
        ready = false;
        View adView = new View(activity);
        adView.setBackgroundColor(Color.rgb(0xC0, 0x60, 0x30));
        adView.setMinimumHeight(400);
        adView.setOnClickListener(v -> listener.onAdClick());
        dialog = new Dialog(activity);
        dialog.setContentView(adView);
        dialog.setOnDismissListener(d -> listener.onAdClose());
        dialog.show();
        listener.onAdShow();
    }

    public void destroyAd() {
        handler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
