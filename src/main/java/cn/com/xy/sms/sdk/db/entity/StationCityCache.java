/*
 * Caches station-to-city lookup results in the tb_station_city_info table, one row per station and
 * city pair, each holding a JSON body and its update time. queryStationCity reads a row back as
 * JSON and adds the stored time under local_db_last_U_time. saveStationCityInfos upserts each
 * entry of a JSON array and puts the same object, with that time added, into StationCityQuery's
 * in-memory cache. Every error is caught and dropped, so callers see null or simply nothing saved.
 */
package cn.com.xy.sms.sdk.db.entity;

import android.content.ContentValues;

import cn.com.xy.sms.sdk.db.DBManager;
import cn.com.xy.sms.sdk.db.XyCursor;
import cn.com.xy.sms.sdk.service.station.StationCityQuery;
import cn.com.xy.sms.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StationCityCache {
   private static String idColumn = "id";
   private static String stationColumn = "station";
   private static String cityColumn = "city";
   private static String bodyColumn = "body";
   private static String lastUpdateColumn = "lastUpdateTime";
   private static String tableName = "tb_station_city_info";
   private static String dropTableSql = " DROP TABLE IF EXISTS " + tableName;
   /**
    * lastUpdateTime falls back to 0 for any insert that leaves it out.
    */
   public static final String createTableSql = "create table  if not exists " + tableName + " (" + idColumn + " INTEGER PRIMARY KEY," + stationColumn + " TEXT," + cityColumn + " TEXT," + bodyColumn + " TEXT," + lastUpdateColumn + " LONG DEFAULT '0')";

   /**
    * Returns null when no row matches, and also on any error, including a stored body that is not
    * valid JSON.
    */
   public static JSONObject queryStationCity(String station, String city) {
      XyCursor cursor = null;
      JSONObject result = null;

      try {
         String[] columns = new String[]{idColumn, stationColumn, cityColumn, lastUpdateColumn, bodyColumn};
         List args = new ArrayList();
         StringBuffer where = new StringBuffer();
         where.append("station" + " = ? ");
         args.add(station);
         // When StringUtils.isNull holds for city, the row is matched with IS NULL and gets no
         // placeholder, so args holds one value instead of two.
         if(StringUtils.isNull(city)) {
            where.append(" AND " + cityColumn + " IS NULL ");
         } else {
            where.append(" AND " + cityColumn + " = ? ");
            args.add(city);
         }

         cursor = DBManager.query(tableName, columns, where.toString(), (String[])args.toArray(new String[args.size()]));
         if(cursor != null && cursor.getCount() > 0) {
            int bodyIndex = cursor.getColumnIndex(bodyColumn);
            int lastUpdateIndex = cursor.getColumnIndex(lastUpdateColumn);

            // The last matching row wins
            while(cursor.moveToNext()) {
               String body = cursor.getString(bodyIndex);
               result = new JSONObject(body);
               // The stored time replaces any local_db_last_U_time already inside the body.
               result.put("local_db_last_U_time", cursor.getLong(lastUpdateIndex));
            }
         }
      } catch (Throwable e) {
      } finally {
         // The cursor is closed whether the query succeeded or threw.
         XyCursor.closeCursor(cursor, true);
      }

      return result;
   }

   /**
    * The same updateTime goes to every row in the batch and to each cached object. A null or empty
    * array does nothing. An error on one entry ends the loop, so later entries are neither stored
    * nor cached.
    */
   public static void saveStationCityInfos(JSONArray infos, long updateTime) {
      if(infos != null && infos.length() > 0) {
         try {
            int length = infos.length();

            for(int i = 0; i < length; ++i) {
               JSONObject info = infos.optJSONObject(i);
               if(info != null) {
                  saveStationCityInfo(info, updateTime);
               }

               String station = info.optString("station");
               String city = info.optString("city");
               info.put("local_db_last_U_time", updateTime);

               // Keep the in-memory cache in step with the stored row
               StationCityQuery.getInstance().putCache(StationCityQuery.buildCacheKey(station, city), info);
            }
            return;
         } catch (Throwable e) {
         }
      }

   }

   /**
    * Updates the row that matches station and city, or inserts one if the update changed nothing.
    * For a station "A" whose city counts as null, the clause is station = ? AND city IS NULL with
    * args ["A"]. The values then carry station, body and lastUpdateTime but no city.
    */
   private static void saveStationCityInfo(JSONObject info, long updateTime) {
      if(info != null) {
         try {
            String station = info.optString("station");
            String city = info.optString("city");
            List args = new ArrayList();
            StringBuffer where = new StringBuffer();
            where.append("station" + " = ? ");
            args.add(station);
            if(StringUtils.isNull(city)) {
               where.append(" AND " + cityColumn + " IS NULL ");
            } else {
               where.append(" AND " + cityColumn + " = ? ");
               args.add(city);
            }

            String selection = where.toString();
            String[] selectionArgs = (String[])args.toArray(new String[args.size()]);
            ContentValues values = new ContentValues();
            values.put("station", station);
            // Leaving city out keeps that column NULL on insert, so the IS NULL clause finds the
            // row again on the next save or query.
            if(!StringUtils.isNull(city)) {
               values.put("city", city);
            }

            values.put(bodyColumn, info.toString());
            values.put(lastUpdateColumn, Long.valueOf(updateTime));
            // Insert only when no existing row was updated
            if(DBManager.update(tableName, values, selection, selectionArgs) <= 0) {
               DBManager.insert(tableName, values);
            }
         } catch (Throwable e) {
         }
      }

   }
}
