// Stands in for the OPPO mobile ad SDK (com.heytap.msp.mobad.api): the size asked for a template ad.
package com.heytap.msp.mobad.api.params;

public class NativeAdSize {
    private int widthInDp;
    private int heightInDp;

    public int getWidthInDp() {
        return widthInDp;
    }

    public int getHeightInDp() {
        return heightInDp;
    }

    public static class Builder {
        private final NativeAdSize size = new NativeAdSize();

        public Builder setWidthInDp(int widthInDp) {
            size.widthInDp = widthInDp;
            return this;
        }

        public Builder setHeightInDp(int heightInDp) {
            size.heightInDp = heightInDp;
            return this;
        }

        public NativeAdSize build() {
            return size;
        }
    }
}
