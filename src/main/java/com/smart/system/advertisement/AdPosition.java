/*
 * Carries a requested ad width and height, built only through the nested Builder because the
 * fields have no setters.
 */
package com.smart.system.advertisement;

/**
 * 广告展示尺寸，0 表示由广告平台决定
 */
public class AdPosition {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static class Builder {
        private int width;
        private int height;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * Dimensions that were never set stay 0; each build returns a new object, so one builder
         * can produce several positions.
         */
        public AdPosition build() {
            AdPosition position = new AdPosition();
            position.width = width;
            position.height = height;
            return position;
        }
    }
}
