/*
 * Parses the cache-configuration reply into CacheConfigData and ScanCacheLists, and builds the
 * location request body. parseCacheConfig reads the cache arrays directly under the data object
 * and turns them into ApCacheData through parseCacheList. buildLocationRequest nests a payload
 * under LocationRequestFactory.PAYLOAD_KEY of the base request. It fills the payload with the
 * request type, a city data signature and a checksum read from Prefs, and the SDK version.
 */
package com.lorleza.geek.sdk.data;

import com.lorleza.geek.sdk.config.Constants;
import com.lorleza.geek.sdk.model.ApCacheData;
import com.lorleza.geek.sdk.scene.ApDataManager;
import com.lorleza.geek.sdk.scene.GeekCore;
import com.lorleza.geek.sdk.util.ByteEncoder;
import com.lorleza.geek.sdk.util.CacheKeys;
import com.lorleza.geek.sdk.util.CellInfoProvider;
import com.lorleza.geek.sdk.util.Prefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LocationDataParser {

   /**
    * JSON field names for the location request and the cache lists; some come from Constants,
    * others are produced by ByteEncoder when the class loads.
    */
   public static final String dataSignKey = ByteEncoder.unscrambleToString(new byte[]{});

   public static final String requestTypeKey = ByteEncoder.unscrambleToString(new byte[]{});

   public static final String md5Key = ByteEncoder.unscrambleToString(new byte[]{});

   public static final String platformKey = Constants.SDK_VERSION_KEY;

   public static final String codeKey = Constants.CODE_KEY;

   public static final String dataKey = Constants.DATA_KEY;

   public static final String wifiDataKey = ByteEncoder.unscrambleToString(new byte[]{});

   public static final String gpsDataKey = ByteEncoder.unscrambleToString(new byte[]{});

   public static final String lbsDataKey = ByteEncoder.unscrambleToString(new byte[]{});

   public static final String itemSsidKey = ByteEncoder.unscrambleToString(new byte[]{});

   public static final String cellTypeKey = ByteEncoder.unscrambleToString(new byte[]{});

   public static final String urlKey = Constants.URL_KEY;

   public static final String encryptKeyName = ByteEncoder.unscrambleToString(new byte[]{});

   public static final String md5FieldKey = ByteEncoder.unscrambleToString(new byte[]{});

   public static final String versionKey = ByteEncoder.unscrambleToString(new byte[]{});

   public static final String priorityKey = Constants.PRIORITY_KEY;

   public static final String statusKey = ByteEncoder.unscrambleToString(new byte[]{});

   public static final String remarkKey = ByteEncoder.unscrambleToString(new byte[]{});

   public static final String levelKey = Constants.LEVEL_KEY;

   public static final String timeKey = Constants.TIME_KEY;

   /**
    * code has no -1 initializer here, unlike ConfigResponse. It stays 0 when the text cannot be
    * parsed, and becomes -1 only when the text parses but has no code.
    */
   public static final class CacheConfigData {

      public int code;

      public ScanCacheLists cacheLists;
   }

   public static final class ScanCacheLists {

      public List<ApCacheData> wifiList;

      public List<ApCacheData> gpsList;

      public List<ApCacheData> lbsList;

      public List<ApCacheData> boundaryList;

      public List<ApCacheData> cellList;

      public List<ApCacheData> bluetoothList;
   }

   /**
    * Never throws. The cache arrays sit directly under the data object, not inside a nested cache
    * object, and cacheLists stays null when there is no data object. Each list inside stays null
    * when its array is absent or empty.
    */
   public static CacheConfigData parseCacheConfig(String responseText) {
      CacheConfigData result = new CacheConfigData();
      try {
         JSONObject resObj = new JSONObject(responseText);
         result.code = resObj.optInt(codeKey, -1);
         JSONObject dataObj = resObj.optJSONObject(dataKey);
         if (dataObj != null) {
            ScanCacheLists lists = new ScanCacheLists();
            List<ApCacheData> wifiList = parseCacheList(dataObj.optJSONArray(wifiDataKey));
            if (wifiList != null) {
               lists.wifiList = wifiList;
            }
            List<ApCacheData> gpsList = parseCacheList(dataObj.optJSONArray(gpsDataKey));
            if (gpsList != null) {
               lists.gpsList = gpsList;
            }
            List<ApCacheData> lbsList = parseCacheList(dataObj.optJSONArray(lbsDataKey));
            if (lbsList != null) {
               lists.lbsList = lbsList;
            }
            List<ApCacheData> boundaryList = parseCacheList(dataObj.optJSONArray("boundaryData"));
            if (boundaryList != null) {
               lists.boundaryList = boundaryList;
            }
            List<ApCacheData> cellList = parseCacheList(dataObj.optJSONArray("cellData"));
            if (cellList != null) {
               lists.cellList = cellList;
            }
            List<ApCacheData> bluetoothList = parseCacheList(dataObj.optJSONArray("bluetoothData"));
            if (bluetoothList != null) {
               lists.bluetoothList = bluetoothList;
            }
            result.cacheLists = lists;
         }
      } catch (Throwable t) {
         t.printStackTrace();
      }
      return result;
   }

   /**
    * The payload is attached to the root before it is filled, so if a later step throws, the
    * fields already put still appear in the returned string.
    */
   public static String buildLocationRequest(int type) {
      JSONObject rootJson = LocationRequestFactory.createBaseJson();   //基础请求 json
      try {
         JSONObject encodeJson = new JSONObject();
         rootJson.put(LocationRequestFactory.PAYLOAD_KEY, encodeJson);
         encodeJson.put(requestTypeKey, type);
         // The signature stays "0" unless a cache entry exists for the current city. In that case
         // the value saved in Prefs under that city's cache key is used, again "0" when nothing is
         // saved.
         String md5 = "0";
         ApDataManager.getInstance();
         int cityId = ApDataManager.getCityId();
         if (CacheKeys.exists(CacheKeys.cityKey(cityId))) {
            ApDataManager.getInstance();
            String cityCacheKey = ApDataManager.cityCacheKey(cityId);
            md5 = Prefs.getString(GeekCore.getInstance().context, cityCacheKey, "0");
         }
         encodeJson.put(dataSignKey, CellInfoProvider.parseIntSafe(md5));
         String checksum = Prefs.getString(GeekCore.getInstance().context, "", "0");
         encodeJson.put(md5Key, CellInfoProvider.parseIntSafe(checksum));
         encodeJson.put(platformKey, Constants.SDK_VERSION);
      } catch (Throwable t) {
         t.printStackTrace();
      }
      return rootJson.toString();
   }

   /**
    * Same conversion as CacheConfigManager's parseCacheList: null for a missing or empty array,
    * non-object elements skipped, and opt defaults for missing fields.
    */
   private static List<ApCacheData> parseCacheList(JSONArray array) {
      if (array == null || array.length() == 0) {
         return null;
      }
      List<ApCacheData> resultList = new ArrayList<ApCacheData>();
      int count = array.length();
      for (int i = 0; i < count; i++) {
         JSONObject itemJson = array.optJSONObject(i);
         if (itemJson == null) {
            continue;
         }
         ApCacheData cache = new ApCacheData();
         cache.ssid = itemJson.optString(itemSsidKey);
         cache.cellType = itemJson.optInt(cellTypeKey);
         cache.url = itemJson.optString(urlKey);
         cache.encryptKey = itemJson.optString(encryptKeyName);
         cache.md5 = itemJson.optString(md5FieldKey);
         cache.version = itemJson.optString(versionKey);
         cache.priority = itemJson.optInt(priorityKey);
         cache.status = itemJson.optInt(statusKey);
         cache.remark = itemJson.optString(remarkKey);
         cache.level = itemJson.optInt(levelKey);
         cache.time = itemJson.optLong(timeKey);
         resultList.add(cache);
      }
      return resultList;
   }
}
