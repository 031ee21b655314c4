/*
 * Marker interface for image settings. Its wrapper keeps the plug-in config object it is given,
 * and no method here reads it.
 */
package com.meizu.advertise.config;

/**
 * Image settings of a plug-in ad view.
 */
public interface ImageConfig {

    /**
     * Host handle of the plug-in's image config object (null when the view has no plug-in).
     */
    class ImageConfigWrapper implements ImageConfig {
        private final Object pluginConfig;

        public ImageConfigWrapper(Object pluginConfig) {
            this.pluginConfig = pluginConfig;
        }
    }
}
