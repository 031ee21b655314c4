/*
 * Marker interface for icon settings. Its wrapper only stores the plug-in config object passed to
 * its constructor, and nothing shown reads it.
 */
package com.meizu.advertise.config;

/**
 * Icon settings of a plug-in ad view.
 */
public interface IconConfig {

    /**
     * Host handle of the plug-in's icon config object (null when the view has no plug-in).
     */
    class IconConfigWrapper implements IconConfig {
        private final Object pluginConfig;

        public IconConfigWrapper(Object pluginConfig) {
            this.pluginConfig = pluginConfig;
        }
    }
}
