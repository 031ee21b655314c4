/*
 * PluginLoader calls this on a background thread, and any returned file is moved into the plug-in
 * directory.
 */
package com.meizu.advertise.update;

import java.io.File;

/**
 * Finds a newer package of a plug-in; null when there is none.
 */
public interface PluginUpdateFetcher {
    File fetchUpdate(String pluginName, String pluginVersion, int sdkLevel);
}
