/*
 * Stand-in for the app-update SDK's check parameters. Not that SDK: it keeps what it is given.
 */
package com.meizu.update.util;

public class PluginCheckParams {
    private long checkInterval;
    private PluginCheckInfo pluginInfo;

    public void setCheckInterval(long checkInterval) {
        this.checkInterval = checkInterval;
    }

    public void setPluginInfo(PluginCheckInfo pluginInfo) {
        this.pluginInfo = pluginInfo;
    }
}
