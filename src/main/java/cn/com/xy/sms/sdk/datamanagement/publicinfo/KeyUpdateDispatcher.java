/*
 * Picks a key updater from the OS name when constructed and lets callers trigger a refresh that
 * reports whether the key changed.
 */
package cn.com.xy.sms.sdk.datamanagement.publicinfo;

import cn.com.xy.sms.sdk.datamanagement.publicinfo.rsakey.RsaKeyRefresher;

import org.json.JSONObject;

public class KeyUpdateDispatcher {
    private KeyUpdater updater;

    public KeyUpdateDispatcher(String osName, JSONObject data) {
        if ("360OS".equals(osName)) {
            updater = new RsaKeyRefresher();
        }
    }

    public boolean refreshKey() {
        try {
            // With no updater, or when the refresh throws, the result is false.
            if (updater != null) {
                boolean result = updater.refreshKey();
                return result;
            }
        } catch (Throwable e) {
        }
        return false;
    }
}
