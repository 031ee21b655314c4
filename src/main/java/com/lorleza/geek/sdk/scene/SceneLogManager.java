/*
 * Collects WiFi appearances (SSID, BSSID, start and end time) while enabled and echoes each one to
 * the debug log. The list is package-visible and guarded by its own monitor.
 */
package com.lorleza.geek.sdk.scene;

import com.lorleza.geek.sdk.model.ApInfo;
import com.lorleza.geek.sdk.util.DebugLogBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * 连接过的 WiFi（起止时间）记录
 */
public final class SceneLogManager {
    private static volatile SceneLogManager instance;
    public volatile boolean enabled;
    public volatile boolean onlyStrongSignals;
    public volatile boolean writeCellLog;
    final List<ApInfo> appearances = new ArrayList<>();
    private volatile boolean sending;

    private SceneLogManager() {
    }

    public static SceneLogManager getInstance() {
        if (instance == null) {
            synchronized (SceneLogManager.class) {
                if (instance == null) {
                    instance = new SceneLogManager();
                }
            }
        }
        return instance;
    }

    public void addWifiAppearance(ApInfo ap) {
        // Logging off or a null access point records nothing.
        if (!enabled || ap == null) {
            return;
        }
        synchronized (appearances) {
            appearances.add(ap);
        }
        // Written outside the lock as ssid,bssid,start-end.
        DebugLogBuffer.log(ap.ssid + "," + ap.bssid + "," + ap.startTime + "-" + ap.endTime);
    }

    public void resetSending() {
        sending = false;
    }

    public static synchronized void release() {
        instance = null;
    }
}
