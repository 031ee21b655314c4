/*
 * Receives the server's station/city reply, upserts each returned entry into the
 * tb_station_city_info table, stamps it and puts it into the shared LruCache, then records the
 * result code, server status, description and body array in the map that requestStations returns
 * for queryNetWithTimeOut to read.
 */
package cn.com.xy.sms.sdk.service.station;

import android.content.ContentValues;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.db.DBManager;
import cn.com.xy.sms.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class StationResultCallback implements XyCallBack {
    private StationCityQuery owner;
    private Map resultMap;

    StationResultCallback(StationCityQuery owner, Map map) {
        this.owner = owner;
        this.resultMap = map;
    }

    @Override
    public final void execute(Object... args) {
        try {
            // With fewer than two arguments the map stays empty, which queryNetWithTimeOut treats
            // as a failed request.
            if (args == null || args.length <= 1) {
                return;
            }
            int resultCode = (Integer) args[0];
            // A non-JSONObject response leaves desc empty and status 0 but still records the
            // result code.
            JSONObject responseJson = (args[1] instanceof JSONObject) ? (JSONObject) args[1] : null;
            String desc = "";
            int status = 0;
            if (responseJson != null) {
                desc = responseJson.optString("desc");
                status = responseJson.optInt("status");
            }
            JSONArray bodyArray = null;
            if (resultCode == 0 && responseJson != null) {
                bodyArray = StationCityQuery.extractBodyArray(responseJson);
                long currentTime = System.currentTimeMillis();
                if (bodyArray != null && bodyArray.length() > 0) {
                    try {
                        int bodySize = bodyArray.length();
                        for (int i = 0; i < bodySize; i++) {
                            JSONObject stationObject = bodyArray.optJSONObject(i);
                            if (stationObject != null) {
                                try {
                                    String station = stationObject.optString("station");
                                    String city = stationObject.optString("city");
                                    List list = new ArrayList();
                                    StringBuffer sb = new StringBuffer();
                                    // When city is empty the row is matched with "city IS NULL",
                                    // since a bound parameter could not match a NULL column.
                                    sb.append("station").append(" = ? ");
                                    list.add(station);
                                    if (StringUtils.isNull(city)) {
                                        sb.append(" AND ").append("city").append(" IS NULL ");
                                    } else {
                                        sb.append(" AND ").append("city").append(" = ? ");
                                        list.add(city);
                                    }
                                    String whereClause = sb.toString();
                                    String[] selectionArgs = (String[]) list.toArray(new String[list.size()]);
                                    ContentValues values = new ContentValues();
                                    values.put("station", station);
                                    if (!StringUtils.isNull(city)) {
                                        values.put("city", city);
                                    }
                                    values.put("body", stationObject.toString());
                                    values.put("lastUpdateTime", currentTime);
                                    // Upsert: an update that changes no row is followed by an
                                    // insert of the same values.
                                    long count = DBManager.update("tb_station_city_info", values, whereClause, selectionArgs);
                                    if (count <= 0) {
                                        DBManager.insert("tb_station_city_info", values);
                                    }
                                } catch (Throwable e) {
                                }
                            }
                            // A non-object element throws here; the catch below ends the loop, but
                            // the result keys are still written afterwards.
                            String station = stationObject.optString("station");
                            String city = stationObject.optString("city");
                            // The stamp is added after the row body was serialized, so it reaches
                            // only the in-memory object, which is also the one left in result_data
                            // until stripped.
                            stationObject.put("local_db_last_U_time", currentTime);
                            StationCityQuery.getInstance();
                            StationCityQuery.putCache(StationCityQuery.buildCacheKey(station, city), stationObject);
                        }
                    } catch (Throwable e) {
                    }
                }
            }
            // Written on every path that passes the argument check, with result_data null unless
            // the request succeeded and had a response.
            resultMap.put("result_code", resultCode);
            resultMap.put("result_sever_code", status);
            resultMap.put("result_desc", desc);
            resultMap.put("result_data", bodyArray);
        } catch (Throwable e) {
        }
    }
}
