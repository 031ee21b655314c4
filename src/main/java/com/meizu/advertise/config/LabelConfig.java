/*
 * Marker interface for label settings. The nested wrapper holds the plug-in config object from its
 * constructor, and nothing shown reads it.
 */
package com.meizu.advertise.config;

/**
 * Label settings of a plug-in ad view.
 */
public interface LabelConfig {

    /**
     * Host handle of the plug-in's label config object (null when the view has no plug-in).
     */
    class LabelConfigWrapper implements LabelConfig {
        private final Object pluginConfig;

        public LabelConfigWrapper(Object pluginConfig) {
            this.pluginConfig = pluginConfig;
        }
    }
}
