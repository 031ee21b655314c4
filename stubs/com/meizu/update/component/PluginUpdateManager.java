/*
 * Stand-in for the app-update SDK's plugin updater. Not that SDK: there is no update server here,
 * so a check answers "no update" and a download fails.
 */
package com.meizu.update.component;

import android.content.Context;

import com.meizu.update.util.PluginCheckParams;
import com.meizu.update.util.PluginUpdateInfo;

import java.util.Collections;

public class PluginUpdateManager {
    public static void checkUpdate(Context context, PluginCheckListener listener, PluginCheckParams params) {
        listener.onInfoAvailable(0, Collections.<PluginUpdateInfo>emptyList());
    }

    public static void download(Context context, PluginUpdateInfo info, PluginDownloadListener listener) {
        listener.onDownloadComplete(-1, null);
    }
}
