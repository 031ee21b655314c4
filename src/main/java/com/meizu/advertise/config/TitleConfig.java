/*
 * Marker interface for title settings. The nested wrapper holds the plug-in config object it
 * receives, and no code here reads it.
 */
package com.meizu.advertise.config;

/**
 * Title settings of a plug-in ad view.
 */
public interface TitleConfig {

    /**
     * Host handle of the plug-in's title config object (null when the view has no plug-in).
     */
    class TitleConfigWrapper implements TitleConfig {
        private final Object pluginConfig;

        public TitleConfigWrapper(Object pluginConfig) {
            this.pluginConfig = pluginConfig;
        }
    }
}
