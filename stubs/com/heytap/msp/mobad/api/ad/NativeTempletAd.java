// Stands in for the OPPO mobile ad SDK (com.heytap.msp.mobad.api): the template (native) ad. A load with an empty
// placement id fails; otherwise it gives one template ad view of the asked size, reported shown once on screen,
// with a close mark that reports close.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.heytap.msp.mobad.api.params.NativeAdSize;

import java.util.Collections;

public class NativeTempletAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String posId;
    private final NativeAdSize size;
    private final INativeTempletAdListener listener;

    public NativeTempletAd(Context context, String posId, NativeAdSize size, INativeTempletAdListener listener) {
        this.context = context;
        this.posId = posId;
        this.size = size;
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onAdFailed(new NativeAdError(SplashAd.ERROR_NO_POS_ID, "placement id is empty"));
                return;
            }
            listener.onAdSuccess(Collections.singletonList(new TempletAdView()));
        });
    }

    public void destroyAd() {
        handler.removeCallbacksAndMessages(null);
    }

    private class TempletAdView implements INativeTempletAdView {
        private FrameLayout view;

        @Override
        public View getAdView() {
            if (view == null) {
                float density = context.getResources().getDisplayMetrics().density;
                int width = size.getWidthInDp() > 0 ? (int) (size.getWidthInDp() * density)
                        : ViewGroup.LayoutParams.MATCH_PARENT;
                int height = size.getHeightInDp() > 0 ? (int) (size.getHeightInDp() * density)
                        : (int) (120 * density);
                view = new FrameLayout(context) {
                    @Override
                    protected void onAttachedToWindow() {
                        super.onAttachedToWindow();
                        listener.onAdShow(TempletAdView.this);
                    }
                };
                view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                view.setBackgroundColor(Color.rgb(0x30, 0xA0, 0x60));
                view.setOnClickListener(v -> listener.onAdClick(this));
                TextView close = new TextView(context);
                close.setText("×");
                close.setTextColor(Color.WHITE);
                close.setOnClickListener(v -> listener.onAdClose(this));
                view.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            return view;
        }

        @Override
        public void render() {
            getAdView();
            handler.post(() -> listener.onRenderSuccess(this));
        }

        @Override
        public void destroy() {
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }
}
