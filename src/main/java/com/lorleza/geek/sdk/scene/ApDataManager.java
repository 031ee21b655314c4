/*
 * Keeps the per-city access point table used to rescale Wi-Fi signal levels, and manages how that
 * table is downloaded, saved and reloaded. Lookups check the in-memory CacheManager first and fall
 * back to SqlRecords, with a negative cache for keys found in neither. loadCache decides whether
 * new city data must be fetched; if so it sets loading and hands itself to CacheConfigManager.
 * onCacheUpdated parses the result, writes the database to the city's AP file and only then
 * records the new version through applyCacheData. reloadCityData rebuilds the cell, fence, beacon
 * and AP tables from those files, and resolveCachedCity calls it when the stored city ids differ
 * or a table is empty.
 */
package com.lorleza.geek.sdk.scene;

import android.content.ContentValues;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.lorleza.geek.sdk.R;
import com.lorleza.geek.sdk.model.ApCacheData;
import com.lorleza.geek.sdk.model.ApCacheEntry;
import com.lorleza.geek.sdk.model.MemoryApCache;
import com.lorleza.geek.sdk.model.NegativeApCache;
import com.lorleza.geek.sdk.config.Config;
import com.lorleza.geek.sdk.config.Constants;
import com.lorleza.geek.sdk.data.CacheConfigManager;
import com.lorleza.geek.sdk.data.JsonDataParser;
import com.lorleza.geek.sdk.database.SqlRecords;
import com.lorleza.geek.sdk.database.SsidCacheListener;
import com.lorleza.geek.sdk.util.CacheKeys;
import com.lorleza.geek.sdk.util.Codec;
import com.lorleza.geek.sdk.util.DebugLogBuffer;
import com.lorleza.geek.sdk.util.LogBuffer;
import com.lorleza.geek.sdk.util.LogHelper;
import com.lorleza.geek.sdk.util.Prefs;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApDataManager implements SsidCacheListener {
   /**
    * Created lazily by getInstance with double-checked locking; volatile so other threads see a
    * fully built object. reset sets it back to null.
    */
   private static volatile ApDataManager instance;
   /**
    * Read once at construction from the version stored under the current city's key; loadCache
    * compares incoming versions against it, and applyCacheData keeps it in step with Prefs.
    */
   private String dataVersion = Prefs.getString(GeekCore.getInstance().context, cityCacheKey(getCityId()), "");
   /**
    * Copy of the stored city id; applyCacheData and readCityId refresh it.
    */
   private int cityId = Prefs.getInt(GeekCore.getInstance().context, "", 0);
   public ApCacheData cacheData;
   /**
    * True from the moment loadCache hands a download to CacheConfigManager until the finally block
    * of onCacheUpdated clears it.
    */
   public volatile boolean loading = false;

   private ApDataManager() {
   }

   public static ApDataManager getInstance() {
      if (instance == null) {
         synchronized(ApDataManager.class) {
            if (instance == null) {
               instance = new ApDataManager();
            }
         }
      }

      return instance;
   }

   /**
    * Prefs key for a city's data version string; resolveCachedCity returns the value stored under
    * this key.
    */
   public static String cityCacheKey(int cityId) {
      return "" + cityId;
   }

   /**
    * Returns the stored value for an SSID/BSSID pair. It returns an empty string when either input
    * is empty, when no entry exists in memory or the database, or when the entry is not valid.
    */
   public static String lookupApValue(String ssid, String bssid) {
      if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(bssid)) {
         // The BSSID goes through the same replace as in hasValidAp and applyApLevelRatio, so the
         // composite keys built from it match.
         bssid = bssid.replace("", "");
         // Memory is checked first and the database only on a miss; a database hit is not put back
         // into memory here.
         ApCacheEntry cacheValue = CacheManager.InstanceHolder.INSTANCE.getEntry(ssid + "" + bssid);
         if (cacheValue == null) {
            cacheValue = SqlRecords.queryEntry(ssid, bssid);
         }

         return cacheValue == null ? "" : (cacheValue.valid ? cacheValue.value : "");
      } else {
         return "";
      }
   }

   /**
    * Returns null, not an empty list, for an empty SSID, so callers must check for null.
    */
   public static List<ApCacheEntry> getApList(String ssid) {
      return TextUtils.isEmpty(ssid) ? null : SqlRecords.queryEntries(ssid);
   }

   /**
    * Records a newly accepted cache in Prefs: the city id, the version, and the content under the
    * batch or version key chosen by fromBatch, which loadCache later reads back to detect
    * unchanged content. A null result or a null cache does nothing. After recording, it deletes
    * stale files from the cache directory.
    */
   private void applyCacheData(JsonDataParser.ParseResult parseResult, boolean fromBatch) {
      if (parseResult != null) {
         if (parseResult.cache != null) {
            this.cacheData = parseResult.cache;
            this.cityId = parseResult.cache.cityId;
            Prefs.putInt(GeekCore.getInstance().context, "", this.cityId);
            this.dataVersion = String.valueOf(parseResult.cache.version);
            Prefs.putString(GeekCore.getInstance().context, cityCacheKey(parseResult.cache.cityId), this.dataVersion);
            if (fromBatch) {
               Context context = GeekCore.getInstance().context;
               String contentKey = cityContentKey(parseResult.cache.cityId);
               String content = TextUtils.isEmpty(parseResult.cache.content) ? "" : parseResult.cache.content;
               Prefs.putString(context, contentKey, content);
            } else {
               Context context = GeekCore.getInstance().context;
               String versionKey = cityVersionKey(parseResult.cache.cityId);
               String content = TextUtils.isEmpty(parseResult.cache.content) ? "" : parseResult.cache.content;
               Prefs.putString(context, versionKey, content);
            }
            // Remove expired cache files
            try {
               File cacheDir = new File(CacheKeys.getCacheDir());
               if (cacheDir.exists()) {
                  File[] fs = cacheDir.listFiles();
                  if (fs != null && fs.length > 0) {
                     long now = System.currentTimeMillis();
                     // Converts days to milliseconds. For example, 7 days gives 7 × 86,400,000 =
                     // 604,800,000 ms. The 24L keeps the product in long arithmetic so it cannot
                     // overflow int.
                     long maxAge = Config.cacheFileExpireDays * 24L * 60L * 60L * 1000L;

                     for (File f : fs) {
                        if (f != null) {
                           String nm = f.getName();
                           // A file is deleted only if its name matches one of the two patterns
                           // and it was last modified more than maxAge ago; other files are kept.
                           if (!TextUtils.isEmpty(nm) && (nm.contains("") || nm.contains("")) && now - f.lastModified() > maxAge) {
                              LogHelper.logIfEnabled("", true);
                              f.delete();
                           }
                        }
                     }
                  }
               }
            } catch (Throwable e) {
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * Divides the scan result's level in place by the AP's stored ratio and returns true when it
    * does. A key in the negative cache returns false at once, and so does a memory hit whose ratio
    * is empty. On a memory miss the database is queried. No row adds the key to the negative
    * cache. A valid row is applied and promoted into the primary cache. An invalid row returns
    * false.
    */
   public static boolean applyApLevelRatio(String ssid, ScanResult scanResult) {
      String bssid = scanResult.BSSID;
      if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(bssid)) {
         CacheManager mgr = CacheManager.InstanceHolder.INSTANCE;
         bssid = bssid.replace("", "");
         String key = ssid + "" + bssid;
         // Keys already known to have no entry are skipped
         boolean inNegativeCache = mgr.secondaryCache != null && mgr.secondaryCache.get(key) != null;
         if (inNegativeCache) {
            return false;
         } else {
            ApCacheEntry entry = mgr.getEntry(key);
            if (entry == null) {
               entry = SqlRecords.queryEntry(ssid, bssid);
            } else {
               if (!TextUtils.isEmpty(entry.ratio)) {
                  // floor rounds toward negative infinity: a level of -61 with ratio 1.5 gives
                  // -40.67, which becomes -41, while -60 gives exactly -40.
                  scanResult.level = (int)Math.floor((double)scanResult.level / Double.parseDouble(entry.ratio));
                  if (GeekCore.getInstance().wifiEnabled) {
                     LogHelper.logIfEnabled(new StringBuffer().append("").append(ssid).append("").append(Double.parseDouble(entry.ratio)).append("").append(ssid).append("").append(scanResult.level).toString(), true);
                  }

                  return true;
               }

               LogHelper.logIfEnabled("", true);
               return false;
            }

            if (entry == null) {
               if (mgr.secondaryCache == null) {
                  // Created on first use, so secondaryCache stays null until some lookup misses
                  // both stores.
                  mgr.secondaryCache = new NegativeApCache();
               }
               // An empty entry serves as a marker, since only its presence is tested above; later
               // scans of this AP skip the database query.
               mgr.secondaryCache.put(key, new ApCacheEntry());
               return false;
            } else if (entry.valid) {
               scanResult.level = (int)Math.floor((double)scanResult.level / Double.parseDouble(entry.ratio));
               if (GeekCore.getInstance().wifiEnabled) {
                    LogHelper.logIfEnabled(new StringBuffer().append("").append(Double.parseDouble(entry.ratio)).append("").append(ssid).append("").append(scanResult.level).toString(), true);
               }

               if (mgr.primaryCache == null) {
                  // Created on first use. Storing the database row here lets the next scan of this
                  // AP take the memory branch above.
                  mgr.primaryCache = new MemoryApCache();
               }
               mgr.primaryCache.put(key, entry);
               return true;
            } else {
               return false;
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Rebuilds a city's cell, fence, beacon and AP stores from its files. For each file that is
    * empty, the matching Prefs key is blanked and its tables recreated. The result is true only
    * when the AP, cell and fence data all loaded; beacon data is loaded but does not count toward
    * the result. On success the city id is stored.
    */
   public static boolean reloadCityData(int cityId) {
      boolean cellSuccess;
      boolean fenceSuccess;
      boolean apSuccess;
      boolean overall = false;
      try {
         LogHelper.logFormatted(R.string.reload_cityid, new Object[]{cityId});
         // Resets the in-memory AP cache before the tables beneath it are refilled.
         CacheManager.InstanceHolder.INSTANCE.initialize();

         String cellContent = CacheKeys.readFile(CacheKeys.cellFilePath(cityId));
         if (!TextUtils.isEmpty(cellContent)) {
            // Success depends only on the file having content; a false return from saveCells just
            // skips the log line.
            cellSuccess = true;
            if (CellCache.getInstance().saveCells(cellContent)) {
               LogHelper.logResource(R.string.reload_cell_success);
            }
         } else {
            cellSuccess = false;
            LogHelper.logResource(R.string.reload_cell_fail);
            CellCache.getInstance();
            Prefs.putString(GeekCore.getInstance().context, CellCache.buildKey(cityId), "");
            SqlRecords.createPageTables();
         }

         String fenceContent = CacheKeys.readFile(CacheKeys.fenceFilePath(cityId));
         if (!TextUtils.isEmpty(fenceContent)) {
            fenceSuccess = true;
            if (FenceManager.getInstance().saveFences(fenceContent)) {
               LogHelper.logResource(R.string.reload_fence_success);
            }
         } else {
            fenceSuccess = false;
            LogHelper.logResource(R.string.reload_fence_fail);
            FenceManager.getInstance();
            Prefs.putString(GeekCore.getInstance().context, FenceManager.buildKey(cityId), "");
            SqlRecords.createLogTables();
         }

         String bleContent = CacheKeys.readFile(CacheKeys.bleFilePath(cityId));
         if (!TextUtils.isEmpty(bleContent)) {
            if (BleCache.getInstance().saveBeacons(bleContent)) {
               LogHelper.logResource(R.string.reload_ble_success);
            }
         } else {
            LogHelper.logResource(R.string.reload_ble_fail);
            BleCache.getInstance();
            Prefs.putString(GeekCore.getInstance().context, BleCache.buildKey(cityId), "");
            SqlRecords.createEventTables();
         }

         String apContent = CacheKeys.readFile(CacheKeys.apFilePath(cityId));
         List<ContentValues> rows;
         if (TextUtils.isEmpty(apContent)) {
            LogHelper.logResource(R.string.reload_ap_fail);
            // Blanks the version and both content keys, so a later loadCache finds no matching
            // version or content and downloads again.
            Prefs.putString(GeekCore.getInstance().context, cityCacheKey(cityId), "");
            Prefs.putString(GeekCore.getInstance().context, cityContentKey(cityId), "");
            Prefs.putString(GeekCore.getInstance().context, cityVersionKey(cityId), "");
            SqlRecords.createTables();
            apSuccess = false;
         } else {
            rows = new ArrayList<>();
            // A malformed file throws here and reaches the catch below, so the method returns
            // false.
            JSONArray arr = new JSONArray(apContent);
            DebugLogBuffer.log("");
            boolean batch = false;
            int n = arr.length();
            if (n > 0) {
               JSONObject first = arr.optJSONObject(0);
               // The format is chosen from the first element alone, and every later element is
               // read in that same format.
               if (first != null && first.has("")) {
                  batch = true;
                  DebugLogBuffer.log("");
               }
            }

            if (batch) {
               // Grouped format: each item carries a ratio and its own list of APs
               n = arr.length();
               int i = 0;

               while(true) {
                  if (i >= n) {
                     apSuccess = true;
                     break;
                  }

                  JSONObject batchField = arr.optJSONObject(i);
                  if (batchField != null) {
                     // The group's number is written as a string into every row of its list; if
                     // the field is missing, optDouble gives NaN, which is stored as the text NaN.
                     double dens = batchField.optDouble("");
                     JSONArray field = batchField.optJSONArray("");
                     if (field != null) {
                        int m = field.length();
                        int j = 0;

                        while(true) {
                           if (j >= m) {
                              break;
                           }

                           JSONObject ap = field.optJSONObject(j);
                           String ssid = ap.optString(Constants.FIELD_SSID);
                           String bssid = ap.optString(Constants.FIELD_BSSID);
                           String key = ap.optString(Constants.FIELD_KEY);
                           ContentValues values = new ContentValues();
                           // Two of the four columns are encoded with Codec, as in the flat format
                           // below; the SSID and the group value are stored as they are.
                           values.put("", Codec.encode(key));
                           values.put("", ssid);
                           values.put("", Codec.encode(bssid));
                           values.put("", String.valueOf(dens));
                           rows.add(values);
                           ++j;
                        }
                     }
                  }

                  ++i;
               }
            } else {
               n = arr.length();
               int i = 0;

               while(true) {
                  if (i >= n) {
                     apSuccess = true;
                     break;
                  }

                  // An element that is not an object makes normalField null, and the call below
                  // then throws into the catch, so the method returns false.
                  JSONObject normalField = arr.optJSONObject(i);
                  String lv4 = normalField.optString("");
                  String val = normalField.optString("");
                  String parseKey = normalField.optString("");
                  String ratioStr = normalField.optString("");
                  ContentValues values = new ContentValues();
                  values.put("", Codec.encode(lv4));
                  values.put("", val);
                  values.put("", Codec.encode(parseKey));
                  values.put("", String.valueOf(ratioStr));
                  rows.add(values);
                  ++i;
               }
            }

            // An empty array still counts as success but leaves the existing AP tables as they
            // are, because the tables are only recreated when there are rows to insert.
            if (rows.size() != 0) {
               SqlRecords.createTables();
               SqlRecords.insertBatch(rows);
            }
         }

         // Example: if the AP and fence files loaded but the cell file was empty, the result is
         // false and the city id is not stored.
         overall = apSuccess && cellSuccess && fenceSuccess;
         if (overall) {
            LogHelper.logFormatted(R.string.reload_success, new Object[]{cityId});
            Prefs.putInt(GeekCore.getInstance().context, "", cityId);
         }

         System.gc();
         return overall;
      } catch (Exception e) {
         ErrorReporter.getInstance();
         ErrorReporter.report(e);
      }

      return overall;
   }

   /**
    * True only when an entry for the pair exists, in memory or in the database, and is marked
    * valid; empty input gives false.
    */
   public static boolean hasValidAp(String ssid, String bssid) {
      if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(bssid)) {
         bssid = bssid.replace("", "");
         ApCacheEntry cacheEntry = CacheManager.InstanceHolder.INSTANCE.getEntry(ssid + "" + bssid);
         if (cacheEntry == null) {
            cacheEntry = SqlRecords.queryEntry(ssid, bssid);
         }

         return cacheEntry == null ? false : cacheEntry.valid;
      } else {
         return false;
      }
   }

   /**
    * Creates the singleton if needed, so the first call reads the version from Prefs.
    */
   public static String getCacheVersion() {
      return getInstance().dataVersion;
   }

   /**
    * Reads Prefs on every call instead of using the cityId field.
    */
   public static int getCityId() {
      return Prefs.getInt(GeekCore.getInstance().context, "", 0);
   }

   /**
    * Prefs key for the content stored with a batch-format cache.
    */
   private static String cityContentKey(int cityId) {
      return "" + cityId;
   }

   /**
    * Compares two stored city ids and returns the stored data version for the current one, or an
    * empty string if a needed reload fails. When the ids differ it reloads the current city. When
    * they match it still reloads if any of the three table counts is zero. Exceptions are reported
    * and fall through to return whatever version is stored.
    */
   public static String resolveCachedCity() {
      int dbCityId = Prefs.getInt(GeekCore.getInstance().context, "", 0);
      int currentCityId = Prefs.getInt(GeekCore.getInstance().context, "", 0);
      LogHelper.logIfEnabled(new StringBuffer().append("").append(dbCityId).append("").append(currentCityId).toString(), true);

      try {
         if (dbCityId != currentCityId) {
            if (reloadCityData(currentCityId)) {
               Prefs.putInt(GeekCore.getInstance().context, "", currentCityId);
            } else {
               LogHelper.logResource(R.string.reload_city_change);
               return "";
            }
         } else {
            long total = SqlRecords.countRecords();
            long uploaded = SqlRecords.countPending();
            long pending = SqlRecords.countUploaded();
            LogHelper.logIfEnabled(new StringBuffer().append("").append(total).append("").append(uploaded).append("").append(pending).toString(), true);
            // Because of short-circuit evaluation, reloadCityData runs only when some count is
            // zero; if all three counts are non-zero, nothing is reloaded.
            if ((total == 0L || uploaded == 0L || pending == 0L) && !reloadCityData(currentCityId)) {
               LogHelper.logResource(R.string.reload_resetapversion);
               return "";
            }
         }
      } catch (Exception e) {
         ErrorReporter.getInstance();
         ErrorReporter.report(e);
      }

      return Prefs.getString(GeekCore.getInstance().context, cityCacheKey(currentCityId), "");
   }

   /**
    * Prefs key for the content stored with a non-batch cache; applyCacheData and loadCache choose
    * between this key and cityContentKey using fromBatch.
    */
   private static String cityVersionKey(int cityId) {
      return "" + cityId;
   }

   /**
    * Clears the singleton, so the next getInstance builds a new object that rereads the version
    * and city id from Prefs. The old object's loading flag is also cleared for any code that still
    * holds it.
    */
   public static synchronized void reset() {
      if (instance != null) {
         instance.dataVersion = null;
         instance.loading = false;
         instance = null;
      }
   }

   /**
    * Decides what to do with new cache metadata. Only the first element of the list is used, so
    * the list must not be empty. Data for another city, or for city id 0, is logged and ignored.
    * An unchanged version only re-stores the city id. A new version whose content equals the
    * stored content is applied directly. Otherwise loading is set and the fetch is handed to
    * CacheConfigManager.
    */
   final void loadCache(List<ApCacheData> cacheFile, boolean fromBatch) {
      if (cacheFile == null) {
         LogBuffer.logResource(R.string.geek_sdk_log_ap_cache_file_data_is_null);
      } else {
         this.cacheData = (ApCacheData)cacheFile.get(0);
         if (this.cacheData.cityId != 0 && this.cacheData.cityId == getCityId()) {
            if (TextUtils.equals(this.dataVersion, String.valueOf(this.cacheData.version))) {
               LogBuffer.logResource(R.string.geek_sdk_log_ap_diff_data_version_not_change);
               Prefs.putInt(GeekCore.getInstance().context, "", this.cacheData.cityId);
            } else {
               String cachedContent;
               Context context;
               String contentKey;
               if (fromBatch) {
                  context = GeekCore.getInstance().context;
                  contentKey = cityContentKey(this.cacheData.cityId);
               } else {
                  context = GeekCore.getInstance().context;
                  contentKey = cityVersionKey(this.cacheData.cityId);
               }

               cachedContent = Prefs.getString(context, contentKey, "");
               if (TextUtils.equals(cachedContent, this.cacheData.content)) {
                  LogBuffer.logResource(R.string.geek_sdk_log_cache_data_version_not_same_content_same);
                  JsonDataParser.ParseResult parseResult = new JsonDataParser.ParseResult();
                  parseResult.cache = this.cacheData;
                  this.applyCacheData(parseResult, fromBatch);
               } else {
                  if (this.cacheData.cityId == 0) {
                     int curCityId = getCityId();
                     LogHelper.logFormattedTagged(R.string.cache_ap_city, curCityId);
                     this.cacheData.cityId = curCityId;
                  }

                  this.loading = true;
                  // Passing this as the SsidCacheListener lets the result arrive in
                  // onCacheUpdated, which resets loading.
                  CacheConfigManager.loadCacheFile(this.cacheData, this, fromBatch, this.cacheData.cityId);
               }
            }
         } else {
            LogBuffer.logFormatted(R.string.geek_sdk_log_ap_data_response_city_and_request_city_not_same, this.cacheData.cityId, getCityId());
         }
      }
   }

   /**
    * Refreshes the field from Prefs and returns it.
    */
   public final int readCityId() {
      this.cityId = Prefs.getInt(GeekCore.getInstance().context, "", 0);
      return this.cityId;
   }

   @Override
   public final void onCacheUpdated(boolean dataUpdate, String loadResult, boolean fromBatch, int cityId) {
      try {
         if (dataUpdate) {
            JsonDataParser.ParseResult parseResult;
            if (fromBatch) {
               parseResult = JsonDataParser.parseAndStore(loadResult);
            } else {
               parseResult = JsonDataParser.parseAndStoreAll(loadResult);
            }

            if (parseResult != null) {
               // Replaces the parser's cache with the metadata that loadCache stored;
               // applyCacheData then records that metadata.
               parseResult.cache = this.cacheData;
               if (parseResult.success) {
                  JSONArray allRows = SqlRecords.queryAllRows();
                  WeakReference<String> rowsRef = new WeakReference<>(allRows.toString());
                  String filePath = CacheKeys.apFilePath(cityId);
                  if (CacheKeys.writeFile(filePath, rowsRef.get())) {
                     LogHelper.logFormattedTagged(R.string.cache_ap_fullsave, filePath);
                     LogHelper.logResourceTagged(R.string.cache_ap_save);
                     LogBuffer.logResource(R.string.cache_ap_save);
                     boolean saved = parseResult != null && parseResult.success;
                     int messageId = 0;
                     if (saved) {
                        this.applyCacheData(parseResult, fromBatch);
                        messageId = R.string.geek_sdk_log_success_to_save_cache_file_to_update_version;
                     } else {
                        messageId = R.string.ap_db_save_fail;
                     }

                     LogBuffer.logResource(messageId);
                     CacheManager.InstanceHolder.INSTANCE.initialize();
                  }
               }

            }
         } else {
            LogHelper.logResourceTagged(R.string.cache_ap_savefail);
         }
      } catch (Exception e) {
         SqlRecords.createTables();
         ErrorReporter.getInstance();
         ErrorReporter.report(e);
      } finally {
         // Runs on every path, including exceptions, so loading never stays true after a callback;
         // it also schedules a quick scan and clears the memory caches.
         this.loading = false;
         WifiScanner.getInstance().scheduleQuickScan("");
         CacheManager.InstanceHolder.INSTANCE.clearCaches();
      }

   }
}
