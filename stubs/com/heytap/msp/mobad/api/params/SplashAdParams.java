// Stands in for the OPPO mobile ad SDK (com.heytap.msp.mobad.api): splash ad request parameters.
package com.heytap.msp.mobad.api.params;

/**
 * Both values are stored but never read, so neither changes anything here.
 */
public class SplashAdParams {
    private long fetchTimeout;
    private boolean showPreLoadPage;

    public static class Builder {
        private final SplashAdParams params = new SplashAdParams();

        public Builder setFetchTimeout(long fetchTimeout) {
            params.fetchTimeout = fetchTimeout;
            return this;
        }

        public Builder setShowPreLoadPage(boolean showPreLoadPage) {
            params.showPreLoadPage = showPreLoadPage;
            return this;
        }

        public SplashAdParams build() {
            return params;
        }
    }
}
