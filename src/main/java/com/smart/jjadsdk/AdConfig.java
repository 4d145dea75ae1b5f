/*
 * Holds the SDK-wide settings built through AdConfigBuilder: a content string and an enabled flag,
 * which defaults to false. Content can only be set through the builder because its setter is
 * private, while enabled stays writable after build. AdLoader copies content into each AdSlot as
 * its app id.
 */
package com.smart.jjadsdk;

/**
 * 广告加载配置
 */

public class AdConfig {

    /**
     * 配置内容
     */
    private String content;

    /**
     * 是否启用
     */
    private boolean enabled;


    public static class AdConfigBuilder {

        private String content;

        private boolean enabled = false;

        public AdConfigBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public AdConfigBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public String getContent() {
            return content;
        }

        /**
         * Each call makes a new AdConfig from the builder's current values, so one builder can
         * produce several configs.
         */
        public AdConfig build() {
            AdConfig config = new AdConfig();
            config.setContent(getContent());
            config.setEnabled(enabled);
            return config;
        }

    }


    private void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
