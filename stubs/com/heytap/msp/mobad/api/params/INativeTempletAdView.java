// Stands in for the OPPO mobile ad SDK (com.heytap.msp.mobad.api): one loaded template ad.
package com.heytap.msp.mobad.api.params;

import android.view.View;

public interface INativeTempletAdView {
    View getAdView();

    void render();

    void destroy();
}
