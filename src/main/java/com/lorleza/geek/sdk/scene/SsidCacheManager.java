/*
 * Keeps a process-wide list of SSID pattern entries parsed from a cache file and uses it to match
 * Wi-Fi scan results, dividing a matched result's level by the entry's ratio. The list is filled
 * either lazily by loadCacheAsync on handler 3, or by onCacheUpdated. onCacheUpdated also rewrites
 * the file and saves version, signature and file content to preferences. All these paths
 * synchronize on one lock that guards ssidList and failedLoadCount; a null list means not loaded.
 * Per-BSSID outcomes are kept in CacheManager, so a repeat lookup skips the pattern scan.
 */
package com.lorleza.geek.sdk.scene;

import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.lorleza.geek.sdk.R;
import com.lorleza.geek.sdk.data.JsonDataParser;
import com.lorleza.geek.sdk.database.SsidCacheListener;
import com.lorleza.geek.sdk.model.ApEntry;
import com.lorleza.geek.sdk.model.ApLruCache;
import com.lorleza.geek.sdk.model.ApCacheData;
import com.lorleza.geek.sdk.model.SceneStats;
import com.lorleza.geek.sdk.util.CacheKeys;
import com.lorleza.geek.sdk.util.CellInfoProvider;
import com.lorleza.geek.sdk.util.DebugLogBuffer;
import com.lorleza.geek.sdk.util.LogBuffer;
import com.lorleza.geek.sdk.util.LogHelper;
import com.lorleza.geek.sdk.util.Prefs;

import java.io.File;
import java.util.List;

public class SsidCacheManager implements SsidCacheListener {
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed manager.
	 */
	private static volatile SsidCacheManager instance;
	private final Object lock = new Object();
	List<SceneStats> ssidList;
	ApCacheData cacheData;
	/**
	 * Counts consecutive loads that parsed to nothing and resets to 0 on any successful load. The
	 * matchers stop scheduling loads once it reaches 5.
	 */
	int failedLoadCount = 0;
	String cacheVersion;

	/**
	 * Construction reads preferences, so GeekCore's context must already be set when getInstance
	 * is first called.
	 */
	private SsidCacheManager() {
		// Constructor kept private for singleton access.
		cacheVersion = Prefs.getString(GeekCore.getInstance().context, "", "");
	}

	public static SsidCacheManager getInstance() {
		if (instance == null) {
			synchronized (SsidCacheManager.class) {
				if (instance == null) {
					instance = new SsidCacheManager();
				}
			}
		}
		return instance;
	}

	/** Verify that the cache file can be encrypted and decrypted. Logs an error if it cannot. */
	public static boolean checkCacheEncryption() {
		boolean result = CacheKeys.verifyEncryption("");
		if (!result) {
			LogBuffer.logResource(R.string.geek_sdk_log_ssid_cache_file_encryption_and_decryption_error);
		}
		return result;
	}

	public static synchronized void releaseInstance() {
		if (instance != null) {
			// The list is cleared under the lock before the singleton is dropped, so a caller
			// still holding the old instance sees no entries.
			instance.clearEntries();
			instance = null;
		}
	}

	/** Store cache metadata (version, signature, cache file content) in preferences. */
	final void updateCacheMeta(ApCacheData cache) {
		if (cache == null) {
			return;
		}

		cacheVersion = String.valueOf(cache.version);
		Prefs.putString(GeekCore.getInstance().context, "", cacheVersion);

		String effectiveSig = !TextUtils.isEmpty(cache.md5) ? cache.md5 : "";
		Prefs.putString(GeekCore.getInstance().context, "", effectiveSig);

		String filePath = CacheKeys.getFilePath();
		File cacheFile = new File(filePath + "");
		// If the file is missing, no content is saved and the earlier preference value stays as it
		// was.
		if (!cacheFile.exists()) {
			cacheFile = null;
		}

		if (cacheFile != null) {
			String content = CacheKeys.readFile(cacheFile.getPath());
			Prefs.putString(GeekCore.getInstance().context, "", content);
		}
	}

	/* SsidCacheListener */
	@Override
	public final void onCacheUpdated(boolean success, String content, boolean isDeletedFile, int errorCode) {
		// A failed update or empty content leaves the in-memory list, the file and the preferences
		// unchanged.
		if (!success || TextUtils.isEmpty(content)) {
			return;
		}

		// The version and md5 saved later come from cacheData, not from content, so an update is
		// ignored until cacheData is set.
		ApCacheData currentCache = cacheData;
		if (currentCache == null) {
			LogBuffer.logResource(R.string.geek_sdk_log_ssid_cache_file_data_is_null);
			return;
		}

		// Parse new SSID list from content
		List<SceneStats> newList = JsonDataParser.parseItemList(content);
		// An empty parse counts as failure and keeps the current list.
		boolean parseSuccess = (newList != null && newList.size() != 0);

		if (!parseSuccess) {
			LogBuffer.logResource(R.string.geek_sdk_log_parse_ssid_cache_null);
			return;
		}

		// Update in-memory list
		synchronized (lock) {
			ssidList = newList;
			LogBuffer.logFormatted(R.string.geek_sdk_log_get_ssid_cache_size, ssidList.size());
			failedLoadCount = 0;
			LogHelper.logIfEnabled("" + ssidList.size(), true);
			// An immediate scan is requested so the new patterns apply to fresh results.
			WifiScanner.getInstance().scanImmediately("");
		}

		// Delete old cache file and write new one
		CacheKeys.deleteFile("");
		// The file is replaced outside the lock. Metadata is saved only when the write succeeds,
		// so a failed write leaves preferences describing the earlier file.
		boolean writeResult = CacheKeys.writeContent("", content);

		// Save metadata to preferences
		if (writeResult) {
			updateCacheMeta(currentCache);
			LogHelper.logFormatted(R.string.geek_sdk_log_success_to_save_cache_file_to_update_version);
		}
	}

	/**
	 * Match a scan result against the loaded SSID cache. Adjusts the signal level based on the configured ratio.
	 *
	 * @param scanResult
	 *            The WiFi scan result to match.
	 * @return true if matched, false otherwise.
	 */
	public final boolean matchScanResult(ScanResult scanResult) {
		synchronized (lock) {
			// While no list is loaded, a load is scheduled unless five consecutive loads have
			// failed, and this result counts as unmatched.
			if (ssidList == null) {
				if (failedLoadCount < 5) {
					loadCacheAsync();
				}
				return false;
			}

			String ssid = scanResult.SSID;
			String bssid = scanResult.BSSID;
			String bssidKey = bssid.replace("", "");

			if (TextUtils.isEmpty(ssid)) {
				return false;
			}

			CacheManager cacheManager = CacheManager.InstanceHolder.INSTANCE;
			// A BSSID present in CacheManager.store makes matching return false before any pattern
			// is checked.
			boolean isBlocked = cacheManager.store != null && cacheManager.store.get(bssidKey) != null;
			if (isBlocked) {
				return false;
			}

			boolean matched = false;

			// Check already-adjusted cache first
			ApEntry cachedEntry = cacheManager.entryCache != null ? cacheManager.entryCache.get(bssidKey) : null;
			// A remembered entry returns true even when its ratio is empty; in that case the level
			// stays unchanged.
			if (cachedEntry != null) {
				String ratio = cachedEntry.levelRatio;
				if (!TextUtils.isEmpty(ratio)) {
					double ratioVal = Double.parseDouble(ratio);
					int originalLevel = scanResult.level;
					// Example: level -60 with ratio 1.5 becomes -40. Level -61 gives -40.67, and
					// floor turns that into -41.
					scanResult.level = (int) Math.floor(originalLevel / ratioVal);
					LogHelper.logIfEnabled("" + bssidKey, true);
					DebugLogBuffer.log("" + ratio + "" + ssid + "" + scanResult.level);
				}
				return true;
			}

			// Match against the SSID list
			for (SceneStats item : ssidList) {
				// The first matching item wins, so list order decides which ratio applies.
				boolean isMatch = CellInfoProvider.matchesAnyPattern(ssid, item.locations);
				if (isMatch) {
					double ratio = item.time;
					int originalLevel = scanResult.level;
					scanResult.level = (int) Math.floor(originalLevel / ratio);
					matched = true;
					DebugLogBuffer.log("" + ratio + "" + ssid + "" + scanResult.level);

					// Cache the adjustment entry for quick lookup
					ApEntry newEntry = new ApEntry();
					newEntry.adjusted = true;
					newEntry.ssid = ssid;
					newEntry.bssid = bssid;
					newEntry.levelRatio = String.valueOf(ratio);
					// Remembering the ratio lets later results for the same BSSID take the fast
					// path above.
					cacheManager.putEntry(bssidKey, newEntry);
					break;
				}
			}

			return matched;
		}
	}

	/** Check whether the given SSID matches an entry of the loaded cache list. */
	public final boolean containsSsid(String ssid) {
		synchronized (lock) {
			if (ssidList == null) {
				if (failedLoadCount < 5) {
					loadCacheAsync();
				}
				return false;
			}

			if (TextUtils.isEmpty(ssid)) {
				return false;
			}

			// The SSID is lowercased before matching here, while matchScanResult passes it as
			// scanned.
			String ssidLower = ssid.toLowerCase();
			boolean found = false;

			for (SceneStats item : ssidList) {
				boolean isMatch = CellInfoProvider.matchesAnyPattern(ssidLower, item.locations);
				if (isMatch) {
					found = true;
					break;
				}
			}

			return found;
		}
	}

	/** Load cache from file asynchronously on a worker handler. */
	public final void loadCacheAsync() {
		// File reading and parsing run on handler 3, not on the caller's thread. Several calls can
		// queue several runnables; the null check inside turns later ones into no-ops once a list
		// is loaded.
		HandlerHolder.getInstance().getHandler(3).post(new Runnable() {
			@Override
			public final void run() {
				synchronized (lock) {
					if (ssidList == null) {
						LogBuffer.logResource(R.string.geek_sdk_log_load_ssid_cache);
						String cacheContent = CacheKeys.readContent("");
						List<SceneStats> parsed = JsonDataParser.parseItemList(cacheContent);
						boolean isEmpty = (parsed == null || parsed.size() == 0);
						if (isEmpty) {
							failedLoadCount += 1;
							LogBuffer.logResource(R.string.geek_sdk_log_parse_ssid_cache_null);
						} else {
							failedLoadCount = 0;
							ssidList = parsed;
							CacheManager cacheManager = CacheManager.InstanceHolder.INSTANCE;
							if (cacheManager.store != null) {
								ApLruCache store = cacheManager.store;
								if (store.map != null) {
									// Emptying store's map and links means BSSIDs recorded against
									// the previous list no longer make matchScanResult return
									// false; entryCache is not touched.
									store.map.clear();
									store.head = null;
									store.tail = null;
								}
							}
							LogBuffer.logFormatted(R.string.geek_sdk_log_get_ssid_cache_size, ssidList.size());
							WifiScanner.getInstance().scanImmediately("");
						}
					}
				}
			}
		});
	}

	/** Reset the cached version, the stored preferences and the cache file. */
	public final void resetCache() {
		// Only the version, the two preference values and the file are reset; the in-memory list
		// stays until clearEntries runs.
		cacheVersion = "";
		Prefs.putString(GeekCore.getInstance().context, "", "");
		Prefs.putString(GeekCore.getInstance().context, "", "");
		CacheKeys.deleteFile("");
	}

	/** Clear in-memory SSID entries and release resources. */
	public final void clearEntries() {
		synchronized (lock) {
			if (ssidList != null) {
				ssidList.clear();
			}
			ssidList = null;
		}
	}
}
