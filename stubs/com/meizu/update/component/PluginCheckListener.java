/*
 * Stand-in for the app-update SDK's plugin check callback. Not that SDK.
 */
package com.meizu.update.component;

import com.meizu.update.util.PluginUpdateInfo;

import java.util.List;

public interface PluginCheckListener {
    void onInfoAvailable(int updateVersionCode, List<PluginUpdateInfo> updateInfoList);
}
