/*
 * Stand-in for the app-update SDK's plugin download callback. Not that SDK.
 */
package com.meizu.update.component;

public interface PluginDownloadListener {
    void onDownloadComplete(int code, String path);
}
