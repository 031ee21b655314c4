/*
 * Reads and writes the SDK's SQLite cache through static methods that obtain the shared
 * SQLiteDatabase from CacheDatabaseHelper. Most values are stored through Codec.encode or
 * Codec.encodeKey and turned back with decode or decodeKey when read. updateRecord,
 * updateRecordFields and deleteBatch first scan a table with findRawKey or findStoredKey to get a
 * key exactly as stored, then bind that string in their where clause. The synchronized methods
 * share the class lock; the batch inserts set batchInProgress so releaseDatabase will not close
 * the database mid-transaction. Most methods catch their own failures and return 0, false, null or
 * an empty result instead of throwing.
 */
package com.lorleza.geek.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.lorleza.geek.sdk.R;
import com.lorleza.geek.sdk.config.Constants;
import com.lorleza.geek.sdk.constant.SdkConfig;
import com.lorleza.geek.sdk.location.LocationProvider;
import com.lorleza.geek.sdk.model.ApCacheEntry;
import com.lorleza.geek.sdk.model.GeoPoint;
import com.lorleza.geek.sdk.model.SceneRecord;
import com.lorleza.geek.sdk.scene.ErrorReporter;
import com.lorleza.geek.sdk.scene.FenceManager;
import com.lorleza.geek.sdk.util.Codec;
import com.lorleza.geek.sdk.util.DebugLogBuffer;
import com.lorleza.geek.sdk.util.LogHelper;
import com.lorleza.geek.sdk.util.SdkLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SqlRecords provides functions including operations of CRUD
 */
public final class SqlRecords {
	/**
	 * Builds one ContentValues row from a SceneRecord, passing each kept value through
	 * Codec.encode, and returns the row id from insertOrThrow. It returns 0 when the record is
	 * null, the helper or database is missing or closed, or anything throws. Being static
	 * synchronized, it holds the class lock, so it never runs at the same time as the other
	 * synchronized methods here.
	 */
	public synchronized static long insertRecord(SceneRecord sceneRecord) {
		long ret = 0;
        DebugLogBuffer.log("");
		if (sceneRecord == null) {
			DebugLogBuffer.log("");
			return ret;
		}
		CacheDatabaseHelper helper = CacheDatabaseHelper.getInstance();
		
		if (helper == null) {
			DebugLogBuffer.log("");
			return ret;
		}
		SQLiteDatabase database = CacheDatabaseHelper.getDatabase();
		if (database == null) {
			DebugLogBuffer.log("");
			return ret;
		}
		if (!database.isOpen()) {
			DebugLogBuffer.log("");
			return ret;
		}
		
		// A Throwable caught anywhere in this block leaves ret at 0, so a caller cannot tell a
		// failed insert from one rejected by the guards above.
		try {
			ContentValues values = new ContentValues();
			
			// The JSON array is stored as its toString text; a null array simply leaves that
			// column out of the row.
			JSONArray wifiInfoArray = sceneRecord.wifiInfo;
			if (wifiInfoArray != null) {
				String strWifiInfo = wifiInfoArray.toString();
				if (!TextUtils.isEmpty(strWifiInfo)) {
					values.put("", Codec.encode(strWifiInfo));
				}
			}
			
			String connectMacAddress = sceneRecord.connectMacAddress;
			if (!TextUtils.isEmpty(connectMacAddress) && !"".equals(connectMacAddress)) {
				values.put("", Codec.encode(connectMacAddress));
			}
			
			String connectBssid = sceneRecord.connectBssid;
			if (!TextUtils.isEmpty(connectBssid) && !"".equals(connectBssid)) {
				values.put("", Codec.encode(connectBssid));
			}
			
			String connectSsid = sceneRecord.connectSsid;
			DebugLogBuffer.log("" + connectSsid);
			if (!TextUtils.isEmpty(connectSsid) && !"".equals(connectSsid)) {
				values.put("", Codec.encode(connectSsid));
				// connectSsid is written twice, once encoded and once parsed with Long.valueOf. A
				// value that cannot be parsed, such as one containing letters, throws
				// NumberFormatException, which the catch turns into a 0 return with nothing
				// inserted.
				values.put("", Long.valueOf(connectSsid));
			}

			// A fresh random UUID is made on every call, so inserting the same SceneRecord twice
			// yields two rows with different identifiers.
			values.put("", Codec.encode(UUID.randomUUID().toString()));
			
			String deviceMacAddress = sceneRecord.deviceMacAddress;
			if (!TextUtils.isEmpty(deviceMacAddress) && !"".equals(deviceMacAddress)) {
				values.put("", Codec.encode(deviceMacAddress));
			}
			
			// The boolean is turned into one of two strings before encoding, so this column is
			// written on every insert, unlike the optional fields that are skipped when empty.
			String isWifi = sceneRecord.isWifi ? "" : "";
			values.put("", Codec.encode(isWifi));
			
			String isTpasServer = sceneRecord.isTpasServer ? "" : "";
			values.put("", Codec.encode(isTpasServer));
			
			String areaId = sceneRecord.areaId;
			if (!TextUtils.isEmpty(areaId)) {
				values.put("", Codec.encode(areaId));
			}
			
			String tpasSsid = sceneRecord.tpasSsid;
			if (!TextUtils.isEmpty(tpasSsid)) {
				values.put("", Codec.encode(tpasSsid));
			}
			
			String tpasBssid = sceneRecord.tpasBssid;
			if (!TextUtils.isEmpty(tpasBssid)) {
				values.put("", Codec.encode(tpasBssid));
			}
			
			// Zero is treated as absent: a signalStrength of 0 writes nothing, and linkSpeed below
			// follows the same rule. Non-zero ints are stringified before encoding, e.g. -67
			// becomes "-67".
			int signalStrength = sceneRecord.signalStrength;
			if (signalStrength != 0) {
				values.put("", Codec.encode(String.valueOf(signalStrength)));
			}

			int linkSpeed = sceneRecord.linkSpeed;
			if (linkSpeed != 0) {
				values.put("", Codec.encode(String.valueOf(linkSpeed)));
			}
			
			String latitude = sceneRecord.latitude;
			if (!TextUtils.isEmpty(latitude)) {
				values.put("", Codec.encode(latitude));
			}
			
			String longitude = sceneRecord.longitude;
			if (!TextUtils.isEmpty(longitude)) {
				values.put("", Codec.encode(longitude));
			}
			
			String dhcpServerAddress = sceneRecord.dhcpServerAddress;
			if (!TextUtils.isEmpty(dhcpServerAddress)) {
				values.put("", Codec.encode(dhcpServerAddress));
			}
			
			String ip = sceneRecord.ipAddress;
			DebugLogBuffer.log("" + ip);
			if (!TextUtils.isEmpty(ip)) {
				values.put("", Codec.encode(ip));
			}
			
			String carrier = sceneRecord.carrier;
			if (!TextUtils.isEmpty(carrier) && !"".equals(carrier)) {
				values.put("", Codec.encode(carrier));
			}
			
			String locationProvider = sceneRecord.locationProvider;
			if (!TextUtils.isEmpty(locationProvider)) {
				values.put("", Codec.encode(locationProvider));
			}
			
			String locationCountry = sceneRecord.locationCountry;
			if (!TextUtils.isEmpty(locationCountry)) {
				values.put("", Codec.encode(locationCountry));
			}
			
			String networkType = sceneRecord.networkType;
			if (!TextUtils.isEmpty(networkType) && !"".equals(networkType)) {
				values.put("", Codec.encode(networkType));
			}
			
			String countryCode = sceneRecord.countryCode;
			if (!TextUtils.isEmpty(countryCode)) {
				values.put("", Codec.encode(countryCode));
			}
			
			String operatorCode = sceneRecord.operatorCode;
			if (!TextUtils.isEmpty(operatorCode) && !"".equals(operatorCode)) {
				values.put("", Codec.encode(operatorCode));
			}				
			
			// This value does not come from the record: LocationProvider is asked for it at
			// insertion time, using the current wall-clock time and SdkConfig.TPAS_GEO_TYPE, and
			// it is written only when non-empty.
			String sdv = LocationProvider.getInstance().getLocationData(System.currentTimeMillis(), SdkConfig.TPAS_GEO_TYPE);
			if (!TextUtils.isEmpty(sdv)) {
				values.put("", Codec.encode(sdv));
			}
			
			String tmsii = sceneRecord.tmsi;
			if (!TextUtils.isEmpty(tmsii) && !"".equals(tmsii)) {
				values.put("", Codec.encode(tmsii));
			}
			
			String imsii = sceneRecord.imsi;
			if (!TextUtils.isEmpty(imsii) && !"".equals(imsii)) {
				values.put("", Codec.encode(imsii));
			}
			
			String customData = sceneRecord.customData;
			int customDataType = sceneRecord.customDataType;
			// customData and its type are written as a pair: both are skipped unless the data is
			// non-empty and the type is non-zero, so this path never stores one without the other.
			if (!TextUtils.isEmpty(customData) && customDataType != 0) {
				values.put("", Codec.encode(customData));
				values.put("", Codec.encode(String.valueOf(customDataType)));
			}
			
			// insertOrThrow raises an exception on a constraint or SQL error instead of returning
			// -1, so such failures reach the catch below.
			long rowId = database.insertOrThrow("", null, values);
			
			ret = rowId;
			
	    	DebugLogBuffer.log("");
		   } catch (Throwable e) {
			  e.printStackTrace();
		   }
		return ret;
	}

    /**
     * Stores the device id, timestamp and statistics from a JSON object as three encoded columns.
     * A missing or empty device id returns 0 before anything is written. The other two use
     * optString, which gives an empty string for a missing key, so they are still encoded and
     * stored.
     */
    public synchronized static long insertJson(JSONObject jsonObject) {
    	long ret = 0;
    	if (jsonObject == null) {
    		return ret;
    	}
    	CacheDatabaseHelper helper = CacheDatabaseHelper.getInstance();
    	if (helper == null) {
    		return ret;
    	}
    	SQLiteDatabase database = CacheDatabaseHelper.getDatabase();
    	if (database == null || !database.isOpen()) {
    		return ret;
    	}
    	
        try {
            ContentValues values = new ContentValues();
            
            String deviceId = jsonObject.optString(Constants.STATISTICS_DEVICE_ID);
	    	if (TextUtils.isEmpty(deviceId)) {
	    		return ret;
	    	}
	    	
	    	values.put("", Codec.encode(deviceId));
	    	values.put("", Codec.encode(jsonObject.optString(Constants.STATISTICS_DEVICE_TIMESTAMP)));
			values.put("", Codec.encode(jsonObject.optString(Constants.STATISTICS_DEVICE_STATISTICS)));
			
			ret = database.insertOrThrow("", null, values);
		} catch (Throwable e) {
			e.printStackTrace();
		}
        
        return ret;
    }
    
	/**
	 * Scans every stored fence row and parses its text as a JSON array of coordinate pairs. It
	 * returns a GeoPoint carrying only the decoded areaId of the first polygon that
	 * FenceManager.isInsidePolygon reports as containing the point. Returns null when nothing
	 * matches, the cursor is null, or a parse or lookup throws; an exception ends the scan even if
	 * later rows would match.
	 */
	public static GeoPoint findFence(GeoPoint point) {
		CacheDatabaseHelper.getInstance();
		SQLiteDatabase database = CacheDatabaseHelper.getDatabase();
		
		GeoPoint fence = null;
		Cursor cursor = null;
		
		try {
			cursor = database.query("",
					null, null, null, null, null, null);
			
			if (cursor == null) {
				DebugLogBuffer.logResource(R.string.geek_sdk_log_fence_cache_not_loaded);
				return null;
			}
			
			while (cursor.moveToNext()) {
				String fenceStr = cursor.getString(cursor.getColumnIndex(""));
				
				JSONArray pointsArray = new JSONArray(fenceStr);
				// Rows with fewer than two points are skipped without building a polygon.
				if (pointsArray.length() < 2) {
					continue;
				}

				List<GeoPoint> points = new ArrayList<GeoPoint>();
				for (int i = 0; i < pointsArray.length(); i++) {
					JSONArray pointArray = pointsArray.optJSONArray(i);
					// Index 1 of each pair is passed as the first GeoPoint argument and index 0 as
					// the second, so swapping the element order in stored data changes what the
					// containment test receives.
					GeoPoint geoPoint = new GeoPoint(pointArray.getDouble(1), pointArray.getDouble(0));
					points.add(geoPoint);
				}
				
				FenceManager.getInstance();
				if (FenceManager.isInsidePolygon(point, points)) {
					String areaId = cursor.getString(cursor.getColumnIndex(""));
					areaId = Codec.decodeKey(areaId);
					boolean isDebugMode = true;
					LogHelper.logIfEnabled("" + areaId, isDebugMode);
					
					GeoPoint areaGeopoint = new GeoPoint();
					areaGeopoint.areaId = areaId;
					fence = areaGeopoint;
					// break keeps the first match in cursor order; overlapping fences later in the
					// table are never examined.
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return fence;
	}
	
	/**
	 * Looks up rows bound to the column value as given and to Codec.encodeKey(hash). Only the
	 * first row is used: key is copied raw, secret is decoded with decodeKey, and column and hash
	 * are echoed back as identifier and name. Returns null when nothing matches or on any
	 * exception, which is logged rather than rethrown.
	 */
	public static ApCacheEntry queryEntry(String column, String hash) {
		CacheDatabaseHelper.getInstance();
		SQLiteDatabase database = CacheDatabaseHelper.getDatabase();
		
		Cursor cursor = null;
		ApCacheEntry entry = null;
		try {
			String realColumn = Codec.encodeKey(hash);
			String[] resultColumn = { "", "" };
			String whereColumn = "";
			String[] whereArgs = new String[] { column, realColumn };
			cursor = database.query("", resultColumn,
					whereColumn, whereArgs, null, null, null);
			
			if (cursor == null) {
				return null;
			}
			
			if (cursor.moveToFirst()) {
				boolean isDebugMode = true;
				LogHelper.logIfEnabled("" + column + "" + hash, isDebugMode);
				entry = new ApCacheEntry();
				entry.cached = true;
				entry.key = cursor.getString(cursor
						.getColumnIndex(""));
				entry.secret = Codec.decodeKey(cursor
						.getString(cursor
								.getColumnIndex("")));
				entry.identifier = column;
				entry.name = hash;
			}
		} catch (Exception e) {
			boolean isDebugMode = true;
			LogHelper.logIfEnabled("" + Log.getStackTraceString(e), isDebugMode);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return entry;
	}

	/**
	 * Returns every row matching Codec.encodeKey(column) as an ApCacheEntry, with identifier and
	 * key read raw, name decoded, and secret set to the plain column argument. The list is never
	 * null: it is empty when the cursor is null or nothing matches, and it keeps the rows read
	 * before an exception if one stops the loop.
	 */
	public static List<ApCacheEntry> queryEntries(String column) {
		CacheDatabaseHelper.getInstance();
		SQLiteDatabase database = CacheDatabaseHelper.getDatabase();
		List<ApCacheEntry> entries = new ArrayList<ApCacheEntry>();
		Cursor cursor = null;
		try {
			String realColumn = Codec.encodeKey(column);
			String[] resultColumn = { "", "", "" };
			String whereClause = "";
			String[] whereArgs = new String[] { realColumn };
			cursor = database.query("", resultColumn,
					whereClause, whereArgs, null, null, null);
			if (cursor == null) {
				return entries;
			}
			while (cursor.moveToNext()) {
				ApCacheEntry entry = new ApCacheEntry();
				entry.cached = true;
				entry.identifier = cursor.getString(cursor
						.getColumnIndex(""));
				entry.name = Codec.decodeKey(cursor.getString(cursor
						.getColumnIndex("")));
				entry.key = cursor.getString(cursor
						.getColumnIndex(""));
				entry.secret = column;
				entries.add(entry);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return entries;
	}
	
	/**
	 * Reads every row into a JSONArray of objects keyed by the STATISTICS_DEVICE_* constants,
	 * decoding each stored value and omitting empty ones. It returns null, not an empty array,
	 * when the helper or database is unavailable or the table has no rows, so callers must
	 * null-check.
	 */
	public synchronized static JSONArray queryAllJson() {
		SQLiteDatabase database = null;
		Cursor cursor = null;
        JSONArray allRecordsArray = null;
        
		CacheDatabaseHelper helper = CacheDatabaseHelper.getInstance();
		if (helper == null) {
			return allRecordsArray;
		}
		database = CacheDatabaseHelper.getDatabase();
		if (database == null) {
			return allRecordsArray;
		}
		if (!database.isOpen()) {
			return allRecordsArray;
		}
		
		try {
			cursor = database.query("",
					null, null, null, null, null, null);
			// moveToFirst both detects an empty result and positions the cursor for the do-while,
			// which reads the current row before advancing.
			if (cursor == null || !cursor.moveToFirst()) {
				return allRecordsArray;
			}
			// The array exists before the loop, so if a later row throws, for example on a
			// timestamp that Long.valueOf cannot parse, the rows already added are still returned.
			allRecordsArray = new JSONArray();
			do {
				JSONObject obj = new JSONObject();
				
    			String strDeviceTimestamp = cursor.getString(cursor
    					.getColumnIndex(""));
				if (!TextUtils.isEmpty(strDeviceTimestamp)) {
    				obj.put(Constants.STATISTICS_DEVICE_TIMESTAMP, Long.valueOf(Codec.decode(strDeviceTimestamp)));
				}
    			
				String strDeviceStatistics = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(strDeviceStatistics)) {
    				obj.put(Constants.STATISTICS_DEVICE_STATISTICS, Codec.decode(strDeviceStatistics));
				}
				
				String strDeviceId = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(strDeviceId)) {
    				obj.put(Constants.STATISTICS_DEVICE_ID, Codec.decode(strDeviceId));
				}
    			
    			allRecordsArray.put(obj);
    		} while (cursor.moveToNext());
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

        return allRecordsArray;
	}
	
	/**
	 * Selects rows with recordId as the single where argument and turns each into a JSONObject
	 * keyed by the CM_* constants. Every non-empty column is decoded, and some are then parsed as
	 * Integer or Long. Like queryAllJson, it returns null when the database is unavailable or no
	 * row matches.
	 */
	public synchronized static JSONArray queryJsonById(long recordId) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
        JSONArray allRecordsArray = null;
        
		CacheDatabaseHelper helper = CacheDatabaseHelper.getInstance();
		if (helper == null) {
			return allRecordsArray;
		}
		database = CacheDatabaseHelper.getDatabase();
		if (database == null) {
			return allRecordsArray;
		}
		if (!database.isOpen()) {
			return allRecordsArray;
		}
		
		try {
			cursor = database.query("",
					null, "", new String[] { String.valueOf(recordId) }, null, null, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return allRecordsArray;
			}
			allRecordsArray = new JSONArray();
			// count rises once per object added. The loop condition calls moveToNext before
			// testing count, so after the 100th object the cursor steps once more and the loop
			// then exits.
			int count = 0;
			do {
				JSONObject obj = new JSONObject();
				
				String value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_MAC_ADDRESS, Codec.decode(value));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				// Columns parsed with Integer.valueOf or Long.valueOf must decode to plain
    				// decimal text. A NumberFormatException ends the loop: the objects already
    				// added are returned and the one being built is dropped.
    				obj.put(Constants.CM_SIGNAL_STRENGTH, Integer.valueOf(Codec.decode(value)));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_LATITUDE, Long.valueOf(Codec.decode(value)));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_LONGITUDE, Long.valueOf(Codec.decode(value)));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_DHCP_SERVER_ADDRESS, Long.valueOf(Codec.decode(value)));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_CONNECT_MAC_ADDRESS, Long.valueOf(Codec.decode(value)));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_RECORD_ID, Long.valueOf(Codec.decode(value)));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_AREA_ID, Integer.valueOf(Codec.decode(value)));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_CONNECT_BSSID, Integer.valueOf(Codec.decode(value)));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_LINK_SPEED, Integer.valueOf(Codec.decode(value)));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_IS_WIFI_CONN_STATE, Integer.valueOf(Codec.decode(value)));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_IS_TPAS_SERVER, Codec.decode(value));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_TPAS_SSID, Integer.valueOf(Codec.decode(value)));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_TPAS_BSSID, Codec.decode(value));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_WIFI_INFO, Integer.valueOf(Codec.decode(value)));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_CONNECT_SSID, Integer.valueOf(Codec.decode(value)));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_IP_ADDRESS, Codec.decode(value));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.STATISTICS_DEVICE_STATISTICS, Codec.decode(value));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_MOBILE_CARRIER, Codec.decode(value));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_LOCATION_PROVIDER, Integer.valueOf(Codec.decode(value)));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_CONNECT_SSID_ID, Codec.decode(value));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_LOCATION_COUNTRY, Codec.decode(value));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_TIMESTAMP, Codec.decode(value));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_NETWORK_TYPE, Long.valueOf(Codec.decode(value)));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_MCC, Codec.decode(value));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_MNC, Long.valueOf(Codec.decode(value)));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_SDV_DATA, Codec.decode(value));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_TMSII, Codec.decode(value));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_IMSII, Long.valueOf(Codec.decode(value)));
				}
				
				// This column is read directly with getLong and not passed through Codec.decode. A
				// result of 0, which getLong also gives for a NULL column, leaves the key out.
				Long longValue = cursor.getLong(cursor
						.getColumnIndex(""));
				if (longValue != 0L) {
					obj.put(Constants.CM_START_TIME, longValue);
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_CUSTOM_DATA, Codec.decode(value));
				}
				
				value = cursor.getString(cursor
						.getColumnIndex(""));
				if (!TextUtils.isEmpty(value)) {
    				obj.put(Constants.CM_CUSTOM_DATA_TYPE, Codec.decode(value));
				}
				
    			allRecordsArray.put(obj);
    			count++;
    			// at most 100 rows per call
    		} while (cursor.moveToNext() && count < 100);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
        return allRecordsArray;
	}
	
    /**
     * Inserts the whole list in one transaction. setTransactionSuccessful is reached only after
     * every insert succeeds, so a failure on any row rolls back the entire list when
     * endTransaction runs in finally. An empty list commits nothing and returns true; failures go
     * to ErrorReporter.report and return false.
     */
    public static boolean insertBatch(List<ContentValues> valuesList) {
         CacheDatabaseHelper.getInstance();
         SQLiteDatabase database = CacheDatabaseHelper.getDatabase();
         try {
             // batchInProgress is raised before beginTransaction and cleared in finally, so
             // releaseDatabase skips closing the shared database while this transaction is open.
             batchInProgress = true;
             database.beginTransaction();
             long rowId = 0L;
             for (ContentValues values : valuesList) {
                 rowId = database.insertOrThrow("",
                         null, values);
             }
             database.setTransactionSuccessful();
             boolean isDebugMode = true;
             // rowId holds only the id of the last inserted row, or 0 when the list was empty.
             LogHelper.logIfEnabled("" + rowId, isDebugMode);
         } catch (Exception e) {
             ErrorReporter.getInstance();
             ErrorReporter.report(e);
             return false;
         } finally {
             database.endTransaction();
             batchInProgress = false;
         }
         return true;
     }
     
     /**
      * Same all-or-nothing transactional insert as insertBatch; the only difference is that an
      * exception is printed with printStackTrace instead of being sent to ErrorReporter.
      */
     public static boolean insertBatchLogged(List<ContentValues> valuesList) {
         CacheDatabaseHelper.getInstance();
         SQLiteDatabase database = CacheDatabaseHelper.getDatabase();
         
         try {
             batchInProgress = true;
             database.beginTransaction();
             long rowId = 0L;
             for (ContentValues values : valuesList) {
                 rowId = database.insertOrThrow("",
                         null, values);
             }
             database.setTransactionSuccessful();
             boolean isDebugMode = true;
             LogHelper.logIfEnabled("" + rowId, isDebugMode);
         } catch (Exception e) {
             e.printStackTrace();
             return false;
         } finally {
             database.endTransaction();
             batchInProgress = false;
         }
         return true;
     }

     /**
      * Behaves exactly like insertBatchLogged: one transaction for the whole list, batchInProgress
      * held for its duration, a printed stack trace and false on any failure.
      */
     public static boolean insertBatchQuiet(List<ContentValues> valuesList) {
         CacheDatabaseHelper.getInstance();
         SQLiteDatabase database = CacheDatabaseHelper.getDatabase();
         try {
             batchInProgress = true;
             database.beginTransaction();
             long rowId = 0L;
             for (ContentValues values : valuesList) {
                 rowId = database.insertOrThrow("",
                         null, values);
             }
             database.setTransactionSuccessful();
             boolean isDebugMode = true;
             LogHelper.logIfEnabled("" + rowId, isDebugMode);
         } catch (Exception e) {
             e.printStackTrace();
             return false;
         } finally {
             database.endTransaction();
             batchInProgress = false;
         }
         return true;
     }

     /**
      * Also identical to insertBatchLogged in transaction handling, flag handling and failure
      * result.
      */
     public static boolean insertBatchSilent(List<ContentValues> valuesList) {
         CacheDatabaseHelper.getInstance();
         SQLiteDatabase database = CacheDatabaseHelper.getDatabase();

         try {
             batchInProgress = true;
             database.beginTransaction();
             long rowId = 0L;
             for (ContentValues values : valuesList) {
                 rowId = database.insertOrThrow("",
                         null, values);
             }
             database.setTransactionSuccessful();
             boolean isDebugMode = true;
             LogHelper.logIfEnabled("" + rowId, isDebugMode);
         } catch (Exception e) {
             e.printStackTrace();
             return false;
         } finally {
             database.endTransaction();
             batchInProgress = false;
         }
         return true;
     }
	
     /**
      * Returns true when at least one row matches Codec.encodeKey(recordId). Only the presence of
      * a first row is checked, so the selected column is never read; exceptions are logged and
      * give false.
      */
     public static boolean containsRecord(String recordId) {
    	 LogHelper.logIfEnabled("" + recordId, true);
         CacheDatabaseHelper.getInstance();
         SQLiteDatabase database = CacheDatabaseHelper.getDatabase();
         Cursor cursor = null;
         boolean contained = false;
         try {
             String encodedRecordId = Codec.encodeKey(recordId);
             String[] deviceIdsArgs = { "" };
             String clause = "";
             cursor = database.query("",
                     deviceIdsArgs, clause, new String[] { encodedRecordId }, null, null, null);

             if (cursor == null) {
                 boolean isDebugMode = true;
                 LogHelper.logIfEnabled("", isDebugMode);
                 return false;
             } else {
                 if (cursor.moveToFirst()) {
                     boolean isDebugMode = true;
                     LogHelper.logIfEnabled("" + recordId, isDebugMode);
                     contained = true;
                 }
             }
         } catch (Exception e) {
             boolean isDebugMode = true;
             LogHelper.logIfEnabled("" + Log.getStackTraceString(e), isDebugMode);
         } finally {
             if (cursor != null) {
                 cursor.close();
             }
         }
         return contained;
     }
     
     /**
      * Runs one update per ContentValues, taking the where argument from a value inside that same
      * ContentValues. There is no transaction: if one update throws, the earlier ones stay
      * applied, the error goes to ErrorReporter and false is returned. A null or empty list
      * returns false without touching the database, and a true result ignores how many rows each
      * update changed.
      */
     public static boolean updateBatch(List<ContentValues> valuesList) {
         try {
             if (valuesList == null || valuesList.size() == 0) {
                 return false;
             }
             CacheDatabaseHelper helper = CacheDatabaseHelper.getInstance();
             if (helper == null) {
                 return false;
             }
             SQLiteDatabase database = CacheDatabaseHelper.getDatabase();
             if (database == null) {
                 return false;
             }
             if (!database.isOpen()) {
                 return false;
             }
             for (ContentValues values : valuesList) {
                 database.update("",
                         values, "",
                         new String[] { values.getAsString("") });
             }
             return true;
         } catch (Exception e) {
             ErrorReporter.getInstance();
             ErrorReporter.report(e);
         }
         return false;
     }
     
     /**
      * Deletes once per entry, with both where arguments read from that entry. There is no
      * transaction, so deletions made before a failure remain. A null list throws inside the try,
      * is reported, and yields false; per-row delete counts are ignored.
      */
     public static boolean deleteBatchValues(List<ContentValues> valuesList) {
         CacheDatabaseHelper.getInstance();
         SQLiteDatabase database = CacheDatabaseHelper.getDatabase();
         if (database == null) {
             return false;
         }
         try {
             for (ContentValues values : valuesList) {
                 database.delete("",
                         "", new String[] {
                                 values.getAsString(""),
                                 values.getAsString("") });
             }
             return true;
         } catch (Exception e) {
             ErrorReporter.getInstance();
             ErrorReporter.report(e);
         }
         return false;
     }

	/**
	 * Returns the long in the first column of the first row of its raw query. The result is 0 when
	 * there is no row, the cursor is null, or the query throws.
	 */
	public static long countPending() {
		CacheDatabaseHelper.getInstance();
		SQLiteDatabase database = CacheDatabaseHelper.getDatabase();
		long pendingCount = 0;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("", null);
			if (cursor == null) {
				return 0;
			}
			if (cursor.moveToNext()) {
				pendingCount = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return pendingCount;
	}
	
	/**
	 * Same single-value read as countPending with its own query; a 0 result cannot be told apart
	 * from a failed query.
	 */
	public static long countUploaded() {
		CacheDatabaseHelper.getInstance();
		SQLiteDatabase database = CacheDatabaseHelper.getDatabase();
		long uploadedCount = 0;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("", null);
			if (cursor == null) {
				return 0;
			}
			if (cursor.moveToNext()) {
				uploadedCount = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return uploadedCount;
	}
	
    /**
     * Updates rows matching both the record's connectSsid as given and the stored form of its old
     * dhcpServerAddress. It writes the new DHCP server address and new IP address when present,
     * and always writes the security flag. Returns the number of rows changed, or 0 on null input,
     * an unavailable database, or any exception.
     */
    public synchronized static long updateRecord(SceneRecord sceneRecord) {
        long ret = 0;
        
        if (sceneRecord == null) {
        	return ret;
        }
        
    	CacheDatabaseHelper helper = CacheDatabaseHelper.getInstance();
    	if (helper == null) {
    		return ret;
    	}
    	SQLiteDatabase database = CacheDatabaseHelper.getDatabase();
    	if (database == null || !database.isOpen()) {
    		return ret;
    	}
    	
    	try {
        	String connectSsid = sceneRecord.connectSsid;
        	// findRawKey scans the table for the stored string that decodes to the old
        	// dhcpServerAddress, so the where clause compares against the value exactly as stored.
        	// When no row matches it returns null; Android's update throws on a null bind
        	// argument, and the catch below turns that into a 0 result.
        	String encodeConnectSsid = findRawKey(sceneRecord.dhcpServerAddress);

        	ContentValues values = new ContentValues();

        	String dhcpServerAddress = sceneRecord.newDhcpServerAddress;
        	DebugLogBuffer.log("" + dhcpServerAddress);
        	if (!TextUtils.isEmpty(dhcpServerAddress) && !"".equals(dhcpServerAddress)) {
            	DebugLogBuffer.log("");
            	values.put("", Codec.encode(dhcpServerAddress));
			}
        	
        	String ipAddress = sceneRecord.newIpAddress;
        	DebugLogBuffer.log("" + ipAddress);
			if (!TextUtils.isEmpty(ipAddress) && !"".equals(ipAddress)) {
				DebugLogBuffer.log("");
				values.put("", Codec.encode(ipAddress));
			}

			// The boolean becomes one of two strings and is always written, so every successful
			// update rewrites this column even when neither address changed.
			String networkSecurityProtocol = sceneRecord.isSecureNetwork ? "" : "";
			values.put("", Codec.encode(networkSecurityProtocol));
        	
        	ret = database.update("",
					values, "", new String[] { connectSsid,
							encodeConnectSsid });
        	DebugLogBuffer.log("" + ret + "" + connectSsid + "" + sceneRecord.dhcpServerAddress + "" + encodeConnectSsid);
	    } catch (Throwable e) {
			e.printStackTrace();
		}

        return ret;
	}
    
	/**
	 * Selects rows the same way as updateRecord, by connectSsid and the stored form of the old
	 * dhcpServerAddress. It writes alternateIpAddress instead of newIpAddress and also writes
	 * areaId when present. Returns the number of rows changed, or 0.
	 */
	public synchronized static long updateRecordFields(SceneRecord sceneRecord) {
		DebugLogBuffer.log("");
		long ret = 0;
		if (sceneRecord == null) {
			return ret;
		}

		CacheDatabaseHelper helper = CacheDatabaseHelper.getInstance();
		if (helper == null) {
			return ret;
		}
		SQLiteDatabase database = CacheDatabaseHelper.getDatabase();
		if (database == null || !database.isOpen()) {
			return ret;
		}

		try {
			String connectSsid = sceneRecord.connectSsid;
			String encodeConnectSsid = findRawKey(sceneRecord.dhcpServerAddress);

			ContentValues values = new ContentValues();

			String ipAddress = sceneRecord.alternateIpAddress;
			DebugLogBuffer.log("" + ipAddress);
			if (!TextUtils.isEmpty(ipAddress)
					&& !"".equals(ipAddress)) {
				DebugLogBuffer.log("");
				values.put("",
						Codec.encode(ipAddress));
			}

			String dhcpServerAddress = sceneRecord.newDhcpServerAddress;
			DebugLogBuffer.log("" + dhcpServerAddress);
			if (!TextUtils.isEmpty(dhcpServerAddress)
					&& !"".equals(dhcpServerAddress)) {
				DebugLogBuffer.log("");
				values.put(
						"",
						Codec.encode(dhcpServerAddress));
			}
			
			String areaId = sceneRecord.areaId;
			if (!TextUtils.isEmpty(areaId)
					&& !"".equals(areaId)) {
				values.put("", Codec.encode(areaId));
			}
			
			String networkSecurityProtocol = sceneRecord.isSecureNetwork ? "" : "";
			values.put("", Codec.encode(networkSecurityProtocol));
			
			ret = database.update(
					"",
					values,
					"",
					new String[] { connectSsid, encodeConnectSsid });
			DebugLogBuffer.log("" + ret + "" + connectSsid + "" + sceneRecord.dhcpServerAddress + ""
					+ encodeConnectSsid);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	/**
	 * Reports whether any row matches Codec.encodeKey(connectedSsid). The true result returns from
	 * inside the try, and the finally still closes the cursor before the method exits; errors are
	 * logged and give false.
	 */
	public static boolean hasRecord(String connectedSsid) {
		CacheDatabaseHelper.getInstance();
		SQLiteDatabase database = CacheDatabaseHelper.getDatabase();
		boolean hasRecord = false;
		Cursor cursor = null;
		try {
			String clause = "";
			String encodedConnectedSsid = Codec
					.encodeKey(connectedSsid);
			cursor = database.query("",
					new String[] { "" },
					clause, new String[] { encodedConnectedSsid }, null, null,
					null);
			if (cursor == null) {
				boolean isDebugMode = true;
				LogHelper.logIfEnabled("", isDebugMode);
				return false;
			} else {
				if (cursor.moveToFirst()) {
					return true;
				}
			}
		} catch (Exception e) {
			boolean isDebugMode = true;
			LogHelper.logIfEnabled("" + Log.getStackTraceString(e), isDebugMode);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return hasRecord;
	}

	/**
	 * Finds the stored value of the column whose decoded form equals the given data.
	 * 
	 * @param encodedData
	 *            the plain value to look for
	 * @return the value as stored in the table, or null if none matches
	 */
	private static String findRawKey(String encodedData) {
		SQLiteDatabase database = null;
		String result = null;
		Cursor cursor = null;

		CacheDatabaseHelper helper = CacheDatabaseHelper.getInstance();
		if (helper == null) {
			return result;
		}
		database = CacheDatabaseHelper.getDatabase();
		if (database == null) {
			return result;
		}
		if (!database.isOpen()) {
			return result;
		}
		try {
			cursor = database.query("",
					null, null, null, null, null, null);

			if (cursor == null) {
				return result;
			}
			if (!cursor.moveToFirst()) {
				return result;
			}
			// The loop does not break on a match, so when several rows decode to the same value
			// the last one in cursor order is returned. A null argument never matches and yields
			// null.
			do {
				String key = cursor
						.getString(cursor
								.getColumnIndex(""));
				if (encodedData != null && encodedData.equals(Codec.decode(key))) {
					result = key;
				}
			} while (cursor.moveToNext());
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Scans like findRawKey but stops at the first row whose decoded key equals the argument, so
	 * duplicates resolve to the first row rather than the last. It returns null only when the
	 * helper or database is unavailable, the table is empty, or the first read throws.
	 */
	private static String findStoredKey(String encodedData) {
		SQLiteDatabase database = null;
		String result = null;
		Cursor cursor = null;
		
		CacheDatabaseHelper helper = CacheDatabaseHelper.getInstance();
		if (helper == null) {
			return result;
		}
		database = CacheDatabaseHelper.getDatabase();
		if (database == null) {
			return result;
		}
		if (!database.isOpen()) {
			return result;
		}
		try {
			cursor = database.query("",
					null, null, null, null, null, null);

			if (cursor == null) {
				return result;
			}
			if (!cursor.moveToFirst()) {
				return result;
			}
			do {
				// the last key read is kept even when no row matches
				result = cursor
						.getString(cursor
								.getColumnIndex(""));
				if (encodedData != null && encodedData.equals(Codec.decode(result))) {
					break;
				}
			} while (cursor.moveToNext());
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Deletes (id, key) pairs in one transaction: for index i it finds the stored form of
	 * keys.get(i) and deletes rows bound to String.valueOf(ids.get(i)) and that stored key. The
	 * lists are parallel and walked by ids.size(): a shorter keys list throws
	 * IndexOutOfBoundsException, rolling back every deletion and returning false, and extra keys
	 * are ignored. Null or empty lists return false at once.
	 */
	public synchronized static boolean deleteBatch(List<Long> ids, List<String> keys) {
		if (ids == null || ids.isEmpty() || keys == null || keys.isEmpty()) {
		    return false;
		}
    	CacheDatabaseHelper helper = CacheDatabaseHelper.getInstance();
    	if (helper == null) {
    		return false;
    	}
    	SQLiteDatabase database = CacheDatabaseHelper.getDatabase();
    	if (database == null || !database.isOpen()) {
    		return false;
    	}
    	
		try {
			database.beginTransaction();
			for (int i = 0, size = ids.size(); i < size; i++) {
				long id = ids.get(i);
				String encodedKey = keys.get(i);
				// findStoredKey opens its own cursor on the same database, on the same thread,
				// while this transaction is still open.
				String rawKey = findStoredKey(encodedKey);
    			if (database.delete("",
    					"", new String[] { String.valueOf(id), rawKey }) == 0) {
    				SdkLog.log("" + i);
    			}
			}
			database.setTransactionSuccessful();
			// true means the transaction committed, not that every pair removed a row.
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
		return false;
	}

	/**
	 * A delete with a null where clause and null arguments removes every row of its table.
	 * Failures are printed and swallowed, so callers get no signal either way.
	 */
	public synchronized static void clearAll() {
		CacheDatabaseHelper helper = CacheDatabaseHelper.getInstance();
		if (helper == null) {
			return;
		}
		SQLiteDatabase database = CacheDatabaseHelper.getDatabase();
		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			database.delete("", null, null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the first column of the first row of its raw query as a long, or 0 when the cursor
	 * is null, has no row, or the query throws. The return inside the try still runs the finally,
	 * so the cursor is closed.
	 */
	public static long countRecords() {
		CacheDatabaseHelper.getInstance();
		SQLiteDatabase database = CacheDatabaseHelper.getDatabase();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("", null);

			if (cursor == null) {
				return 0;
			}
			if (!cursor.moveToNext()) {
				return 0;
			}
			long count = cursor.getLong(0);
			return count;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}
	
	/**
	 * Turns every row of a raw query into a JSONObject with four fields: two decoded with
	 * decodeKey and two copied as read. The array is never null: it is empty on a null cursor and
	 * holds the rows read so far if an exception stops the loop.
	 */
	public static JSONArray queryAllRows() {
		CacheDatabaseHelper.getInstance();
		SQLiteDatabase database = CacheDatabaseHelper.getDatabase();
		Cursor cursor = null;
		JSONArray columnArray = new JSONArray();
		try {
			cursor = database.rawQuery("", null);

			if (cursor == null) {
				return columnArray;
			}

			while (cursor.moveToNext()) {
				JSONObject columnObj = new JSONObject();

				String encodedData = cursor
						.getString(cursor
								.getColumnIndex(""));
				columnObj.put("",
						Codec.decodeKey(encodedData));
				String timestamp = cursor
						.getString(cursor
								.getColumnIndex(""));
				columnObj.put("",
						timestamp);
				String encryptedData = cursor
						.getString(cursor
								.getColumnIndex(""));
				columnObj.put("",
						Codec.decodeKey(encryptedData));
				String count = cursor
						.getString(cursor
								.getColumnIndex(""));
				columnObj.put("", count);

				columnArray.put(columnObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return columnArray;
	}
	
    /**
     * Closes the shared database through CacheDatabaseHelper.closeDatabase unless a batch insert
     * has batchInProgress set. In that case the call does nothing and the database stays open, so
     * a caller wanting it closed must call again later.
     */
    public static synchronized void releaseDatabase() {
        if (batchInProgress) {
            return;
        }
        CacheDatabaseHelper.closeDatabase();
    }
    
	/**
	 * Runs ApTableSql's deleteAllSql, createTableSql and createIndexSql in that order, as separate
	 * execSQL calls with no transaction. If a later statement fails, the earlier ones stay applied
	 * and the exception is only printed.
	 */
	public static void createTables() {
		try {
			CacheDatabaseHelper helper = CacheDatabaseHelper.getInstance();
			if (helper == null) {
				return;
			}
			SQLiteDatabase database = CacheDatabaseHelper.getDatabase();
			if (database == null) {
				return;
			}
			if (!database.isOpen()) {
				return;
			}
			database.execSQL(ApTableSql.deleteAllSql());
			database.execSQL(ApTableSql.createTableSql());
			database.execSQL(ApTableSql.createIndexSql());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Follows the same untransacted three-statement pattern with PairTableSql, ending with
	 * resetSequenceSql instead of an index statement.
	 */
	public static void createLogTables() {
		try {
			CacheDatabaseHelper helper = CacheDatabaseHelper.getInstance();
			if (helper == null) {
				return;
			}
			SQLiteDatabase database = CacheDatabaseHelper.getDatabase();
			if (database == null) {
				return;
			}
			if (!database.isOpen()) {
				return;
			}
			database.execSQL(PairTableSql.deleteAllSql());
			database.execSQL(PairTableSql.createTableSql());
			database.execSQL(PairTableSql.resetSequenceSql());
			
			boolean isDebugMode = true;
			LogHelper.logIfEnabled("", isDebugMode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern again with the KeyValueTableSql statements: delete, create, then reset
	 * sequence, each in its own execSQL call.
	 */
	public static void createPageTables() {
		try {
			CacheDatabaseHelper helper = CacheDatabaseHelper.getInstance();
			if (helper == null) {
				return;
			}
			SQLiteDatabase database = CacheDatabaseHelper.getDatabase();
			if (database == null) {
				return;
			}
			if (!database.isOpen()) {
				return;
			}
			database.execSQL(KeyValueTableSql.deleteAllSql());
			database.execSQL(KeyValueTableSql.createTableSql());
			database.execSQL(KeyValueTableSql.resetSequenceSql());
			
			boolean isDebugMode = true;
			LogHelper.logIfEnabled("", isDebugMode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern with the NameTableSql statements. As in the other create methods, a missing
	 * helper or a closed database returns silently without running anything.
	 */
	public static void createEventTables() {
		try {
			CacheDatabaseHelper helper = CacheDatabaseHelper.getInstance();
			if (helper == null) {
				return;
			}
			SQLiteDatabase database = CacheDatabaseHelper.getDatabase();
			if (database == null) {
				return;
			}
			if (!database.isOpen()) {
				return;
			}
			database.execSQL(NameTableSql.deleteAllSql());
			database.execSQL(NameTableSql.createTableSql());
			database.execSQL(NameTableSql.resetSequenceSql());
			
			boolean isDebugMode = true;
			LogHelper.logIfEnabled("", isDebugMode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set by the four batch insert methods for the span of their transaction and read by
	 * releaseDatabase. It is volatile because the batch methods do not hold the class lock, so a
	 * write on one thread must be seen by a release call running on another.
	 */
	private static volatile boolean batchInProgress = false;
}
