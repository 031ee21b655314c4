package com.lorleza.geek.sdk.database;

/**
 * Interface for receiving SSID cache update notifications.
 */
public interface SsidCacheListener {
	/** Called when the SSID cache has been updated. */
	void onCacheUpdated(boolean success, String data, boolean keepOldCache, int errorCode);
}
