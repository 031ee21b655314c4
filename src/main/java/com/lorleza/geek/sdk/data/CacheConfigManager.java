/*
 * Parses the server's configuration reply into ConfigResponse, ConfigData and CacheLists. It also
 * builds the JSON body for a Wi-Fi scan request, and downloads, verifies and decrypts single cache
 * files. parseConfig passes each cache array to parseCacheList, which turns its entries into
 * ApCacheData. The url, md5 and encryptKey of those entries are what loadCacheFile later uses.
 * loadCacheFile posts its work to a handler from HandlerHolder, runs the blocking
 * downloadCacheFile on that thread, calls HttpClientManager.shutdownClient, and reports every
 * outcome through SsidCacheListener.onCacheUpdated.
 */
package com.lorleza.geek.sdk.data;

import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.lorleza.geek.sdk.R;
import com.lorleza.geek.sdk.config.Constants;
import com.lorleza.geek.sdk.database.SsidCacheListener;
import com.lorleza.geek.sdk.location.LocationProvider;
import com.lorleza.geek.sdk.model.ApCacheData;
import com.lorleza.geek.sdk.model.CellInfo2;
import com.lorleza.geek.sdk.scene.ApDataManager;
import com.lorleza.geek.sdk.scene.ErrorReporter;
import com.lorleza.geek.sdk.scene.GeekCore;
import com.lorleza.geek.sdk.scene.HandlerHolder;
import com.lorleza.geek.sdk.util.ByteEncoder;
import com.lorleza.geek.sdk.util.Codec;
import com.lorleza.geek.sdk.util.CellInfoProvider;
import com.lorleza.geek.sdk.util.LogBuffer;
import com.lorleza.geek.sdk.util.LogHelper;
import com.lorleza.geek.sdk.util.Prefs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CacheConfigManager {

   /**
    * JSON field names used when reading replies and building requests; some come from Constants,
    * others are produced by ByteEncoder when the class loads.
    */
   public static final String cacheVersionKey = ByteEncoder.unscrambleToString(new byte[]{});

   public static final String typeKey = ByteEncoder.unscrambleToString(new byte[]{});

   public static final String checksumKey = ByteEncoder.unscrambleToString(new byte[]{});

   public static final String wifiListKey = Constants.WIFI_LIST_KEY;

   public static final String ssidKey = Constants.SSID_KEY;

   public static final String bssidKey = Constants.BSSID_KEY;

   public static final String latitudeKey = Constants.LATITUDE_KEY;

   public static final String longitudeKey = Constants.LONGITUDE_KEY;

   public static final String mccKey = Constants.MCC_KEY;

   public static final String mncKey = Constants.MNC_KEY;

   public static final String lacKey = Constants.LAC_KEY;

   public static final String sdkVersionKey = Constants.SDK_VERSION_KEY;

   public static final String extraKey = ByteEncoder.unscrambleToString(new byte[]{});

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
    * Connect timeout, in seconds, that downloadCacheFile sets on the client builder before each
    * cache download.
    */
   private static long downloadTimeoutSeconds = 5L;

   /**
    * Never throws: a null or malformed reply is printed and the partly filled result is returned,
    * so code stays -1 and config stays null. A missing data object leaves config null, and a
    * missing cacheData object leaves cacheData null.
    */
   public static ConfigResponse parseConfig(String responseText) {
      ConfigResponse result = new ConfigResponse();
      try {
         JSONObject resObj = new JSONObject(responseText);
         // -1 when the code field is absent or not numeric.
         result.code = resObj.optInt(codeKey, -1);
         JSONObject dataObj = resObj.optJSONObject(dataKey);
         if (dataObj != null) {
            ConfigData configData = new ConfigData();
            // Absent fields fall back to the opt defaults: 0 for numbers and an empty string for
            // configData.
            configData.serverTime = dataObj.optLong("serverTime");
            configData.cityId = dataObj.optInt("cityId");
            configData.configData = dataObj.optString("configData");
            JSONObject cacheDataObj = dataObj.optJSONObject("cacheData");
            if (cacheDataObj != null) {
               CacheLists cacheLists = new CacheLists();
               // A list field stays null when its array is absent or empty, because parseCacheList
               // returns null in that case; callers must null-check each list.
               List<ApCacheData> wifiList = parseCacheList(cacheDataObj.optJSONArray(wifiDataKey));
               if (wifiList != null) {
                  cacheLists.wifiList = wifiList;
               }
               List<ApCacheData> gpsList = parseCacheList(cacheDataObj.optJSONArray(gpsDataKey));
               if (gpsList != null) {
                  cacheLists.gpsList = gpsList;
               }
               List<ApCacheData> lbsList = parseCacheList(cacheDataObj.optJSONArray(lbsDataKey));
               if (lbsList != null) {
                  cacheLists.lbsList = lbsList;
               }
               List<ApCacheData> boundaryList = parseCacheList(cacheDataObj.optJSONArray("boundaryData"));
               if (boundaryList != null) {
                  cacheLists.boundaryList = boundaryList;
               }
               List<ApCacheData> cellList = parseCacheList(cacheDataObj.optJSONArray("cellData"));
               if (cellList != null) {
                  cacheLists.cellList = cellList;
               }
               List<ApCacheData> bluetoothList = parseCacheList(cacheDataObj.optJSONArray("bluetoothData"));
               if (bluetoothList != null) {
                  cacheLists.bluetoothList = bluetoothList;
               }
               configData.cacheData = cacheLists;
            }
            result.config = configData;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      return result;
   }

   /**
    * The inner object is built separately and attached under Constants.DATA_KEY only at the end.
    * If any earlier step throws, the error is printed and the returned string is the base JSON
    * from LocationRequestFactory with no data field at all.
    */
   public static String buildScanJson(List<ScanResult> wifiList) {
      JSONObject realJson = new JSONObject();
      JSONObject rootJson = LocationRequestFactory.createBaseJson();
      try {
         JSONArray wifiJsonArr = new JSONArray();
         // A null or empty scan list still produces an empty array under wifiListKey.
         if (wifiList != null && wifiList.size() > 0) {
            for (ScanResult wifi : wifiList) {
               JSONObject wifiJson = new JSONObject();
               wifiJson.put(ssidKey, wifi.SSID);
               wifiJson.put(bssidKey, wifi.BSSID);
               wifiJsonArr.put(wifiJson);
            }
         }
         realJson.put(wifiListKey, wifiJsonArr);

         // 添加位置信息
         double longitude = LocationProvider.getInstance().longitude;
         double latitude = LocationProvider.getInstance().latitude;
         // Coordinates are sent only when both are nonzero, so 0 is treated as having no fix. For
         // example, latitude 30.5 with longitude 0 sends neither value.
         if (longitude != 0 && latitude != 0) {
            realJson.put(latitudeKey, String.valueOf(latitude));
            realJson.put(longitudeKey, String.valueOf(longitude));
         }

         realJson.put(extraKey, "");
         realJson.put(sdkVersionKey, Constants.SDK_VERSION);

         CellInfo2 cellInfo = CellInfoProvider.getCellInfo();
         // Cell fields are sent only when an MNC is present and nonzero; an MNC of 0 drops MCC,
         // LAC and cell ID as well.
         if (cellInfo != null && cellInfo.mnc != 0) {
            realJson.put(mccKey, String.valueOf(cellInfo.mcc));
            realJson.put(mncKey, String.valueOf(cellInfo.mnc));
            realJson.put(lacKey, String.valueOf(cellInfo.lac));
            realJson.put(Constants.CID_KEY, String.valueOf(cellInfo.cellId));
         }

         // 类型固定为 0
         realJson.put(typeKey, 0);

         // 使用版本号
         ApDataManager.getInstance();
         String cacheVersion = ApDataManager.getCacheVersion();
         // parseInt throws on a null or non-numeric cache version. That jumps to the catch block,
         // and the whole inner object is lost.
         int ver = Integer.parseInt(cacheVersion);
         realJson.put(cacheVersionKey, ver);

         // 使用校验和
         String oldChecksum = Prefs.getString(GeekCore.getInstance().context, "", "0");
         int checksum = CellInfoProvider.parseIntSafe(oldChecksum);
         realJson.put(checksumKey, checksum);

         rootJson.put(Constants.DATA_KEY, realJson);
      } catch (Throwable t) {
         t.printStackTrace();
      }
      return rootJson.toString();
   }

   /**
    * Returns null, not an empty list, for a missing or empty array, which lets the callers leave
    * the field unset. Elements that are not objects are skipped, so the result can be shorter than
    * the array. An array holding no objects gives an empty, non-null list. Missing item fields
    * take the opt defaults: an empty string for strings and 0 for numbers.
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

   /**
    * 下载缓存文件并解密，结果回调给 dataListener
    */
   public static void loadCacheFile(final ApCacheData cacheFileData, final SsidCacheListener dataListener, final boolean isLoop,
                             final int index) {
      // The work runs on HandlerHolder's handler 14, so the blocking download stays off the
      // caller's thread. loadCacheFile returns before the listener hears anything.
      HandlerHolder.getInstance().getHandler(14).post(new Runnable() {
         @Override
         public void run() {
            // Missing metadata is reported as a failure carrying the caller's own isLoop and
            // index, so the caller can match the reply to its request.
            if (cacheFileData == null || TextUtils.isEmpty(cacheFileData.url) || TextUtils
                   .isEmpty(cacheFileData.md5)) {
               dataListener.onCacheUpdated(false, "cacheFileData 信息有误！！", isLoop, index);
               return;
            }
            //下载其中一个ap的缓存数据（密文）
            final String fileData = downloadCacheFile(cacheFileData);
            // The shared client is shut down after every download attempt, whether or not content
            // came back.
            HttpClientManager.shutdownClient();
            if (!TextUtils.isEmpty(fileData)) {
               try {
                  //对下载好的数据解密，生成明文字符串
                  final String plain = Codec.decrypt(fileData, cacheFileData.encryptKey.getBytes());
                  if (TextUtils.isEmpty(plain)) {
                     LogBuffer.log("缓存文件解密后，无内容");
                     dataListener.onCacheUpdated(false, "缓存文件解密后，无内容", isLoop, index);
                     return;
                  }
                  if (dataListener == null) {
                     return;
                  }
                  dataListener.onCacheUpdated(true, plain, isLoop, index);
               } catch (Throwable e) {
                  LogBuffer.logFormatted(R.string.geek_sdk_log_cache_data_file_decrypt_error, e.getMessage());
                  dataListener.onCacheUpdated(false, "", isLoop, index);
                  ErrorReporter.getInstance();
                  ErrorReporter.report(e);
               }
            } else {
               dataListener.onCacheUpdated(false, "下载内容为空", isLoop, index);
            }
         }
      });
   }

   /**
    * Blocking download that returns the body only when its hash from CellInfoProvider.hashHex
    * equals cacheFileData.md5, ignoring case. Bad metadata, a missing context, a non-2xx status, a
    * null body, a hash mismatch or any exception all return an empty string, which loadCacheFile
    * reports as "下载内容为空".
    */
   private static String downloadCacheFile(ApCacheData cacheFileData) {
      if (cacheFileData == null || TextUtils.isEmpty(cacheFileData.url) || TextUtils.isEmpty(cacheFileData.md5)) {
         return "";
      }

      if (GeekCore.getInstance().context == null) {
         return "";
      }

      String url = cacheFileData.url;
      String content = "";
      try {
         LogHelper.logIfEnabled("[下载] downloadCacheFile url = " + url, true);
         OkHttpClient.Builder builder = HttpClientManager.getClientBuilder();
         builder.retryOnConnectionFailure(true);
         builder.connectTimeout(downloadTimeoutSeconds, TimeUnit.SECONDS);
         Request request = new Request.Builder().url(url).build();
         Response response = HttpClientManager.getClient().newCall(request).execute();

         if (!response.isSuccessful()) {
            response.close();
            return "";
         }

         ResponseBody body = response.body();
         if (body == null) {
            return "";
         }

         // Reads the entire body into memory as a string; OkHttp closes the body once it has been
         // read.
         content = body.string();

         String md5 = cacheFileData.md5;
         boolean fileVerify = false;
         // An empty body leaves fileVerify false, so empty content is never returned as valid.
         if (!TextUtils.isEmpty(md5) && !TextUtils.isEmpty(content)) {
            String currFileMd5 = CellInfoProvider.hashHex(content);
            fileVerify = md5.equalsIgnoreCase(currFileMd5);
            if (!fileVerify) {
               LogBuffer.log("" + content);
            }
            LogBuffer.logFormatted(R.string.geek_sdk_log_cache_data_verify_file, fileVerify);
         }
         return fileVerify ? content : "";
      } catch (Throwable throwable) {
         LogBuffer.logFormatted(R.string.geek_sdk_log_cache_data_download_error,throwable.getMessage());
         throwable.printStackTrace();
         return "";
      }
   }

   /**
    * Result of parseConfig; code keeps its -1 initializer when the reply cannot be parsed or has
    * no code.
    */
   public static final class ConfigResponse {

      public int code = -1;

      public ConfigData config;
   }

   public static final class ConfigData {

      public long serverTime;

      public int cityId;

      public String configData;

      /**
       * Null when the data object has no cacheData object.
       */
      public CacheLists cacheData;
   }

   /**
    * Each list is null when its array is absent or empty in the reply.
    */
   public static final class CacheLists {

      public List<ApCacheData> wifiList;

      public List<ApCacheData> gpsList;

      public List<ApCacheData> lbsList;

      public List<ApCacheData> boundaryList;

      public List<ApCacheData> cellList;

      public List<ApCacheData> bluetoothList;
   }
}
