/*
 * Turns parsed flight SMS results into rows of the plane content provider, then keeps those rows
 * current with live flight data, pushed flight updates and geocoded departure-airport locations.
 * handleParsedSms saves each flight or transfer leg, then for each one starts an online info query
 * and an airport geocode. Matched online results are written back to the row, and when both the
 * departure and arrival sides match, the flight is uploaded once, with upload_time marking it as
 * done. refresh throttles the periodic online re-query with two shared timestamps, then geocodes
 * airports whose rows still lack a location. All reads and writes go through the application's
 * content resolver, mostly from asynchronous callbacks.
 */
package com.meizu.assistant.service.base;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.LocationGeoBean;
import com.meizu.assistant.service.module.PlanePushBean;
import com.meizu.assistant.service.module.mms.MmsParsedBasedResult;
import com.meizu.assistant.service.module.mms.MmsPlaneBean;
import com.meizu.assistant.service.module.mms.MmsPlaneOnlineBean;
import com.meizu.assistant.service.module.mms.MmsPlaneParsedResult;
import com.meizu.assistant.service.module.mms.MmsPlaneTransferBean;
import com.meizu.assistant.tools.ContentValuesSelection;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.tools.PhoneUtils;
import com.meizu.assistant.tools.WorkerScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.functions.Action1;

/**
 * Process-wide singleton that holds the application and the throttle timestamps used by refresh.
 */
public class MmsPlaneHandler {
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static MmsPlaneHandler instance;
    private final Application application;
    /**
     * Time refresh last started an online query round; reset to 0 when the last-issued query
     * reports back, so the next refresh may start at once.
     */
    private long lastAttemptTime;
    /**
     * Time a round last produced any match; blocks further rounds for one hour.
     */
    private long lastSuccessTime;

    /**
     * Only the Application passed on the first call is kept; arguments to later calls are ignored.
     */
    public static synchronized MmsPlaneHandler getInstance(Application application) {
        if (instance == null) {
            instance = new MmsPlaneHandler(application);
        }
        return instance;
    }

    private MmsPlaneHandler(Application application) {
        this.application = application;
    }

    @WorkerThread
    public void handleParsedSms(MmsParsedBasedResult result) {
        // parseDeep may yield null or a result without beans, and both end processing quietly.
        MmsPlaneParsedResult planeResult = MmsPlaneParsedResult.parseDeep(result);
        if (planeResult == null || planeResult.getDataBeans() == null) return;

        List<MmsPlaneBean> planeList = planeResult.getDataBeans();
        if (planeList.size() <= 0) {
            Log.e("MmsPlaneHandler", "handleParsedSms, no flight");
            return;
        }

        // Only the first bean's transfer list and its first transfer entry are looked at; other
        // beans in planeList are not processed in this branch.
        List<MmsPlaneTransferBean> transferList = planeList.get(0).transfer_flight_data_arr;
        if (transferList != null && transferList.size() > 0) {
            // 中转登机牌
            MmsPlaneBean[] split = MmsPlaneBean.splitByTransfer(planeList.get(0), transferList.get(0));
            // Each saved row gets the id of the row saved just before it as relative_parent_id;
            // the first leg gets 0. If a save returns 0, the next leg gets 0 too.
            long parentId = 0;
            for (MmsPlaneBean bean : split) {
                parentId = saveFlight(application, result, bean, parentId);
                // parentId now holds the id of the row just saved for this bean, so the online
                // result updates that row. A null callback leaves the throttle timestamps
                // untouched.
                queryOnlineInfo(application, bean, parentId, null);
                fetchAirportLocation(bean.city_depart, bean.airport_depart);
            }
        } else {
            // 普通登机牌
            long parentId = 0;
            // Same chaining as the transfer case: row i records the id of row i-1 as its parent.
            for (int i = 0; i < planeList.size(); i++) {
                MmsPlaneBean bean = planeList.get(i);
                parentId = saveFlight(application, result, bean, parentId);
                queryOnlineInfo(application, bean, parentId, null);
                fetchAirportLocation(bean.city_depart, bean.airport_depart);
            }
        }
    }

    /**
     * Builds a geocoding query by prefixing the city unless the airport already starts with it,
     * then making sure the text ends with 机场. Examples: city 上海, airport 虹桥 gives 上海虹桥机场; city 上海,
     * airport 上海浦东国际机场 is kept unchanged; a null airport gives 上海机场; both null give just 机场.
     */
    private String buildAirportName(String city, String airport) {
        String name = "";
        if (city != null) {
            name += city;
        }
        // With a null city, name is "", so the airport is used as is.
        if (airport != null && (city == null || !airport.startsWith(city))) {
            airport = name + airport;
        } else if (airport == null) {
            airport = name;
        }
        if (!airport.endsWith("机场")) {
            airport = airport + "机场";
        }
        return airport;
    }

    @WorkerThread
    public void handlePlanePushMessage(PlanePushBean planePushBean) {
        Log.d("MmsPlaneHandler", "handlePlanePushMessage planePushBean = " + planePushBean);
        // Flight number and both airport codes are required because they are part of the row
        // selection in updateFlightFromPush.
        if (planePushBean == null || TextUtils.isEmpty(planePushBean.flightNo)
            || TextUtils.isEmpty(planePushBean.flightDepcode) || TextUtils.isEmpty(planePushBean.flightArrcode)) {
            Log.w("MmsPlaneHandler", "handlePlanePushMessage bean is invalid.");
            return;
        }

        updateFlightFromPush(application, planePushBean);
    }

    @WorkerThread
    public void refresh() {
        // Online info is refreshed before pending locations are geocoded; the two steps do not
        // depend on each other's results.
        updatePlaneOnlineInfo();
        fetchPendingLocations();
    }

    private void updatePlaneOnlineInfo() {
        // At most one attempt every 30 s while a round is still pending. Math.abs makes a clock
        // set far backwards count as elapsed time rather than blocking.
        if (Math.abs(System.currentTimeMillis() - lastAttemptTime) < 30 * 1000) return; // 30s尝试一次
        // Once any round has succeeded, no new round starts for an hour. lastSuccessTime starts at
        // 0, so the first call passes.
        if (Math.abs(System.currentTimeMillis() - lastSuccessTime) < 60 * 60 * 1000) return; // 60min成功一次

        // Set before any query is sent, so a refresh within 30 s skips even while the callbacks
        // are still outstanding.
        lastAttemptTime = System.currentTimeMillis(); //更新最后尝试时间

        // 一小时内未更新的且起飞时间在未来6小时到过去12小时内的
        List<MmsPlaneBean> planes = queryPlanes(application,
                "query_online_time<? AND general_depart_date_time>? AND general_depart_date_time<?",
                new String[]{"" + (System.currentTimeMillis() - 60 * 60 * 1000),
                        "" + (System.currentTimeMillis() - 12 * 60 * 60 * 1000),
                        "" + (System.currentTimeMillis() + 6 * 60 * 60 * 1000)});
        // The selection keeps rows not queried in the last hour whose departure lies between 12 h
        // ago and 6 h ahead; for example, a flight leaving in 5 h qualifies, while one leaving in
        // 7 h does not.
        if (planes != null && planes.size() > 0) {
            Log.w("MmsPlaneHandler", "updatePlaneOnlineInfo count = " + planes.size());

            for (int i = 0; i < planes.size(); i++) {
                // The reset is tied to the last bean issued, not to whichever callback happens to
                // arrive last.
                final boolean isLast = i == planes.size() - 1;
                final MmsPlaneBean bean = planes.get(i);
                queryOnlineInfo(application, bean, bean.db_id, new OnlineQueryCallback() {
                    @Override public void onQueryFinished(boolean success) {
                        if (isLast) lastAttemptTime = 0L;  //最后一个请求完成后清除尝试时间，允许再立即尝试
                        // A single matched flight is enough to start the one-hour quiet period for
                        // the whole round.
                        if (success) lastSuccessTime = System.currentTimeMillis();
                    }
                });
            }
        } else {
            // Having nothing to refresh counts as a success, so the next round waits an hour
            // instead of 30 s.
            Log.w("MmsPlaneHandler", "updatePlaneOnlineInfo count = 0");
            lastAttemptTime = 0L; //最后一个请求完成后清除尝试时间，允许再立即尝试
            lastSuccessTime = System.currentTimeMillis();
        }
    }

    /**
     * Reads the selected rows into beans by column position, so the projection order must match
     * the getX indexes below. Any exception is logged and the rows read so far are returned; the
     * result is never null.
     */
    private List<MmsPlaneBean> queryPlanes(Application application, String selection, String[] selectionArgs) {
        List<MmsPlaneBean> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = application.getContentResolver().query(DbUris.MmsPlaneUris.uri,
                    new String[]{"_id", "view_flight_number", "query_online_time",
                            "view_depart_date", "view_depart_time", "view_depart_date_time", "view_depart_city", "view_depart_airport", "view_depart_terminal",
                            "view_arrive_date", "view_arrive_time", "view_arrive_date_time", "view_arrive_city", "view_arrive_airport", "view_arrive_terminal"},
                    selection, selectionArgs, null);

            while (cursor != null && cursor.moveToNext()) {
                MmsPlaneBean bean = new MmsPlaneBean();
                bean.db_id = cursor.getLong(0);
                bean.num_flight = cursor.getString(1);
                bean.d_depart = cursor.getString(3);
                bean.t_depart = cursor.getString(4);
                // d_t_depart comes from view_depart_date_time and is used by queryOnlineInfo to
                // build the query date.
                bean.d_t_depart = cursor.getLong(5);
                bean.city_depart = cursor.getString(6);
                bean.airport_depart = cursor.getString(7);
                bean.terminal_depart = cursor.getString(8);
                bean.city_arrive = cursor.getString(12);
                bean.airport_arrive = cursor.getString(13);
                bean.terminal_arrive = cursor.getString(14);
                result.add(bean);
            }
        } catch (Exception e) {
            Log.w("MmsPlaneHandler", "", e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * Asks MmsRealInfoQuerier for live data on the flight number and date, then matches the
     * returned list twice, once for the departure side and once for the arrival side. Success
     * reported to callback means at least one side matched.
     */
    private void queryOnlineInfo(final Application application, final MmsPlaneBean bean, final long dbId, final OnlineQueryCallback callback) {
        // 查询实时航班信息
        if (bean == null) return;

        // 构造航班日期
        String flightDate = DateUtil.prefixYear(bean.d_t_depart, bean.d_depart);
        // The date passed is DateUtil.prefixYear applied to the timestamp and the stored day
        // string.
        MmsRealInfoQuerier.queryPlaneInfo(application, bean.num_flight, flightDate, new MmsRealInfoQuerier.PlaneInfoCallback() {
            @Override public void onPlaneInfo(List<MmsPlaneOnlineBean> resultList) {
                MmsPlaneOnlineBean depart = matchOnlineBean(resultList, bean, true);
                MmsPlaneOnlineBean arrive = matchOnlineBean(resultList, bean, false);

                // Runs even when neither side matched; the update then writes only modify_time,
                // and query_online_time stays old, so the row remains eligible for the next hourly
                // round.
                updateFlightOnline(application, dbId, depart, arrive);
                // Upload needs both sides; uploadFlightIfNeeded returns early otherwise.
                uploadFlightIfNeeded(application, dbId, depart, arrive);

                if (callback != null) {
                    callback.onQueryFinished(depart != null || arrive != null);
                }
            }
        });
    }

    /**
     * A candidate must have the same city once a trailing 市 is removed. Among those candidates,
     * the first whose stripped airport is equal wins; if none is equal, the last city match is
     * returned. Example: plane city 北京市 and airport 首都国际机场 become 北京 and 首都; candidate 北京大兴国际机场
     * strips to 大兴 and is held as a fallback; candidate 北京首都国际机场 strips to 首都, matches and ends
     * the loop.
     */
    private MmsPlaneOnlineBean matchOnlineBean(List<MmsPlaneOnlineBean> onlineList, MmsPlaneBean planeBean, boolean isDepart) {
        MmsPlaneOnlineBean result = null;
        if (onlineList == null || onlineList.size() <= 0) return result;

        String inCity = stripCitySuffix(isDepart ? planeBean.city_depart : planeBean.city_arrive);
        String inAirport = stripAirportSuffix(isDepart ? planeBean.airport_depart : planeBean.airport_arrive, inCity);

        for (MmsPlaneOnlineBean online : onlineList) {
            if (online == null) continue;

            String city = stripCitySuffix(isDepart ? online.FlightDep : online.FlightArr);
            // If the plane's city is null, equals never holds, so the result stays null.
            if (city == null || !city.equals(inCity)) continue;

            String airport = stripAirportSuffix(isDepart ? online.FlightDepAirport : online.FlightArrAirport, city);
            if (airport != null && airport.equals(inAirport)) {
                result = online;
                break;
            } else {
                result = online;
            }
        }

        return result;
    }

    private static String stripCitySuffix(String city) {
        // Removes only one trailing 市; null passes through.
        return city != null && city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    /**
     * Removes 国际机场 or 机场 and then a leading city prefix. Example: 北京首都国际机场 with city 北京 becomes
     * 北京首都 and then 首都. The length check keeps 北京机场 as 北京 rather than reducing it to an empty
     * string.
     */
    private static String stripAirportSuffix(String airport, String city) {
        if (airport == null || airport.length() == 0) return airport;

        if (airport.endsWith("国际机场")) {
            airport = airport.substring(0, airport.length() - 4);
        }
        if (airport.endsWith("机场")) {
            airport = airport.substring(0, airport.length() - 2);
        }
        if (city != null && airport.startsWith(city) && airport.length() != city.length()) {
            airport = airport.substring(city.length());
        }
        return airport;
    }

    /**
     * Builds the full row for one flight, then looks for an existing row with the same flight
     * number, formatted departure date and departure city. If one exists, its id is returned and
     * nothing is written; otherwise the row is inserted. The returned id is also stored in
     * bean.db_id.
     */
    private long saveFlight(Application application, MmsParsedBasedResult result, MmsPlaneBean bean, long parentId) {
        // Returning 0 here also resets the parent chain in handleParsedSms.
        if (bean == null || TextUtils.isEmpty(bean.city_depart)) return 0;

        // Must run before values are built, so the nine text columns are stored as "" instead of
        // null.
        normalizeFields(bean);
        ContentValues values = new ContentValues(30);
        String num_flight = bean.num_flight;
        // The same formatted date is stored in formatted_dep_date and used in the duplicate query
        // below, which keeps the two in step.
        String d_depart_format = DateUtil.formatSlashDate(bean.d_t_depart);
        values.put("view_flight_number", bean.num_flight);
        values.put("view_depart_date", bean.d_depart);
        values.put("formatted_dep_date", d_depart_format);
        values.put("data1", bean.t_depart_format);
        values.put("view_depart_time", bean.t_depart_format);
        values.put("view_depart_date_time", bean.d_t_depart);
        values.put("view_depart_city", bean.city_depart);
        values.put("view_depart_airport", bean.airport_depart);
        values.put("view_depart_terminal", bean.terminal_depart);
        values.put("view_arrive_city", bean.city_arrive);
        values.put("view_arrive_airport", bean.airport_arrive);
        values.put("view_arrive_date_time", bean.d_t_arrive);
        values.put("view_arrive_date", bean.d_arrive_format);
        values.put("view_arrive_time", bean.t_arrive_format);
        values.put("general_arrive_date_time", bean.d_t_arrive);
        values.put("view_arrive_terminal", bean.terminal_arrive);

        //通用时间字段
        values.put("general_depart_date_time", bean.d_t_depart);
        //通知开始显示时间
        values.put("begin_show_date_time", MmsDbHelper.computeBeginShowTime(bean.d_t_depart, 7));
        //结束显示时间
        values.put("end_show_date_time", MmsDbHelper.computeShowTime(bean.d_t_depart, bean.d_t_arrive));
        //第一张机票
        values.put("relative_parent_id", parentId);
        //uuid
        values.put("uuid", UUID.randomUUID().toString());
        //更新时间
        values.put("modify_time", System.currentTimeMillis());

        // MmsDbHelper.putResultValues adds columns taken from the parsed SMS result to the same
        // values before the insert.
        MmsDbHelper.putResultValues(values, result);

        // 查询有没有已经插入了该机票
        long flightId = 0;
        Cursor queryCursor = null;
        try {
            queryCursor = application.getContentResolver().query(DbUris.MmsPlaneUris.uri,
                    new String[]{"_id", "view_depart_city", "view_arrive_city"},
                    "view_flight_number=? AND formatted_dep_date=? ",
                    new String[]{num_flight, d_depart_format},
                    null);
            // A null cursor is treated as zero rows, which leads to an insert.
            int count = queryCursor == null ? 0 : queryCursor.getCount();
            for (int i = 0; i < count; i++) {
                queryCursor.moveToPosition(i);
                String depCity = queryCursor.getString(queryCursor.getColumnIndex("view_depart_city"));
                String arrCity = queryCursor.getString(queryCursor.getColumnIndex("view_arrive_city"));

                // Another leg with the same number and date but a different departure city does
                // not match, so it gets its own row.
                if (TextUtils.equals(depCity, bean.city_depart) || (TextUtils.isEmpty(bean.city_depart) && TextUtils.isEmpty(bean.city_arrive))) {
                    flightId = queryCursor.getLong(0); //同样的机票已经存在
                    break;
                }
            }
        } catch (Exception e) {
            Log.w("MmsPlaneHandler", "", e);
        } finally {
            if (queryCursor != null) queryCursor.close();
        }
        // flightId is still 0 when no match was found or when the query threw; in both cases the
        // row is inserted.
        if (flightId == 0) {
            Log.d("MmsPlaneHandler", "not exist same flight in db, insert");
            Uri uri = application.getContentResolver().insert(DbUris.MmsPlaneUris.uri, values);
            if (uri != null) {
                try {
                    // The provider's returned Uri ends in the new row id; if it cannot be parsed,
                    // the id stays 0 and is returned as such.
                    flightId = Long.parseLong(uri.getLastPathSegment()); //新增成功返回行号
                } catch (Exception e) {
                    Log.w("MmsPlaneHandler", "", e);
                }
            }
        } else {
            // The existing row keeps its fields, uuid and parent; the values built above are
            // discarded.
            Log.i("MmsPlaneHandler", "exist same flight in db, ignore");
        }
        bean.db_id = flightId;

        return flightId;
    }

    /**
     * Replaces null or empty values with "" for nine text fields; the formatted date and time
     * fields and the numeric times are not touched.
     */
    private void normalizeFields(MmsPlaneBean bean) {
        bean.num_flight = TextUtils.isEmpty(bean.num_flight) ? "" : bean.num_flight;
        bean.d_depart = TextUtils.isEmpty(bean.d_depart) ? "" : bean.d_depart;
        bean.t_depart = TextUtils.isEmpty(bean.t_depart) ? "" : bean.t_depart;
        bean.city_depart = TextUtils.isEmpty(bean.city_depart) ? "" : bean.city_depart;
        bean.airport_depart = TextUtils.isEmpty(bean.airport_depart) ? "" : bean.airport_depart;
        bean.terminal_depart = TextUtils.isEmpty(bean.terminal_depart) ? "" : bean.terminal_depart;
        bean.city_arrive = TextUtils.isEmpty(bean.city_arrive) ? "" : bean.city_arrive;
        bean.airport_arrive = TextUtils.isEmpty(bean.airport_arrive) ? "" : bean.airport_arrive;
        bean.terminal_arrive = TextUtils.isEmpty(bean.terminal_arrive) ? "" : bean.terminal_arrive;
    }

    /**
     * Writes matched live data onto row dbId. Departure columns and query_online_time are written
     * only when depart matched, and arrival columns only when arrive matched. Returns whether any
     * row was updated; queryOnlineInfo ignores that result.
     */
    private boolean updateFlightOnline(Application application, long dbId, MmsPlaneOnlineBean depart, MmsPlaneOnlineBean arrive) {
        long startShowTime = 0;
        ContentValues values = new ContentValues();

        if (depart != null) {
            // Only a departure match stamps the query time, so an arrival-only match leaves the
            // row eligible for the next hourly round.
            values.put("query_online_time", System.currentTimeMillis()); //更新查询时间
            values.put("baggage_id", depart.BaggageID);
            values.put("board_gate", depart.BoardGate);
            values.put("flight_state", depart.FlightState);
            values.put("checkin_table", depart.CheckinTable);
            values.put("flight_company", depart.FlightCompany);
            values.put("flight_depcode", depart.FlightDepcode);
            values.put("flight_deptime_plan_date", depart.FlightDeptimePlanDate);
            values.put("flight_deptime_ready_date", depart.FlightDeptimeReadyDate);
            values.put("flight_deptime_date", depart.FlightDeptimeDate);
            values.put("view_depart_terminal", depart.FlightHTerminal);
            values.put("view_depart_city", depart.FlightDep);
            values.put("view_depart_airport", depart.FlightDepAirport);
            if (arrive != null) {
                String date = DateUtil.extractDateString(arrive.FlightDeptimePlanDate);
                values.put("view_depart_date", date);
            }
            values.put("flight_depart_gmt", depart.DepCityTimeZone);
            // A plan time of 0 or less leaves the stored departure time alone, and startShowTime
            // then stays 0 for the end-show computation below.
            if (depart.FlightDeptimePlanTime > 0) {
                long departTime = depart.FlightDeptimePlanTime;
                values.put("general_depart_date_time", depart.FlightDeptimePlanTime);
                values.put("begin_show_date_time", MmsDbHelper.computeBeginShowTime(departTime, 7));
                startShowTime = departTime;
            }
        }
        if (arrive != null) {
            values.put("flight_arrcode", arrive.FlightArrcode);
            values.put("flight_arrtime_plan_date", arrive.FlightArrtimePlanDate);
            values.put("flight_arrtime_ready_date", arrive.FlightArrtimeReadyDate);
            values.put("flight_arrtime_date", arrive.FlightArrtimeDate);
            values.put("view_arrive_terminal", arrive.FlightTerminal);
            values.put("view_arrive_city", arrive.FlightArr);
            values.put("view_arrive_airport", arrive.FlightArrAirport);
            String arriveTime = DateUtil.extractTimeString(arrive.FlightArrtimePlanDate);
            values.put("view_arrive_time", arriveTime);
            if (arrive.FlightArrtimePlanTime > 0) {
                values.put("general_arrive_date_time", arrive.FlightArrtimePlanTime);
                // Uses startShowTime, which is 0 unless a departure plan time was applied above.
                values.put("end_show_date_time", MmsDbHelper.computeShowTime(startShowTime, arrive.FlightArrtimePlanTime));
            }
        }
        values.put("modify_time", System.currentTimeMillis());
        // The helper returns a two-element array holding the selection string at index 0 and its
        // arguments at index 1, built from values plus the _id clause.
        Object[] excludeSelectionObj = ContentValuesSelection.buildSelectionExcluding(values, "_id=?", new String[]{String.valueOf(dbId)}, null);
        String selection = (String) excludeSelectionObj[0];
        String[] selectArgs = (String[]) excludeSelectionObj[1];
        int count = application.getContentResolver().update(DbUris.MmsPlaneUris.uri, values, selection, selectArgs);
        return count > 0;
    }

    /**
     * Applies a pushed flight update to every row with the same flight number and normalized
     * departure date whose airport code pair or city pair matches the push. Only non-empty push
     * fields are written, so existing data is never blanked.
     */
    private boolean updateFlightFromPush(Application application, PlanePushBean planePushBean) {
        ContentValues values = new ContentValues(20);
        if (!TextUtils.isEmpty(planePushBean.flightNo)) {
            values.put("view_flight_number", planePushBean.flightNo);
        }
        if (!TextUtils.isEmpty(planePushBean.flightDepcode)) {
            values.put("flight_depcode", planePushBean.flightDepcode);
        }
        if (!TextUtils.isEmpty(planePushBean.flightArrcode)) {
            values.put("flight_arrcode", planePushBean.flightArrcode);
        }
        if (!TextUtils.isEmpty(planePushBean.baggageID)) {
            values.put("baggage_id", planePushBean.baggageID);
        }
        if (!TextUtils.isEmpty(planePushBean.boardGate)) {
            values.put("board_gate", planePushBean.boardGate);
        }
        if (!TextUtils.isEmpty(planePushBean.flightArrtimePlanDate)) {
            values.put("flight_arrtime_plan_date", planePushBean.flightArrtimePlanDate);
        }
        if (!TextUtils.isEmpty(planePushBean.flightDeptimePlanDate)) {
            values.put("flight_deptime_plan_date", planePushBean.flightDeptimePlanDate);
        }
        if (!TextUtils.isEmpty(planePushBean.flightDeptimeReadyDate)) {
            values.put("flight_deptime_ready_date", planePushBean.flightDeptimeReadyDate);
        }
        if (!TextUtils.isEmpty(planePushBean.flightArrtimeReadyDate)) {
            values.put("flight_arrtime_ready_date", planePushBean.flightArrtimeReadyDate);
        }
        if (!TextUtils.isEmpty(planePushBean.flightDeptimeDate)) {
            values.put("flight_deptime_date", planePushBean.flightDeptimeDate);
        }
        if (!TextUtils.isEmpty(planePushBean.flightArrtimeDate)) {
            values.put("flight_arrtime_date", planePushBean.flightArrtimeDate);
        }
        if (!TextUtils.isEmpty(planePushBean.flightState)) {
            values.put("flight_state", planePushBean.flightState);
        }
        if (!TextUtils.isEmpty(planePushBean.checkinTable)) {
            values.put("checkin_table", planePushBean.checkinTable);
        }
        // Both times stay 0 when the matching plan date is missing, and a departTime of 0 is then
        // passed to computeShowTime.
        long departTime = 0;
        long arriveTime = 0;
        if (!TextUtils.isEmpty(planePushBean.flightDeptimePlanDate)) {
            departTime = DateUtil.parseDateTime(planePushBean.flightDeptimePlanDate);
            values.put("general_depart_date_time", departTime);
            values.put("begin_show_date_time", MmsDbHelper.computeBeginShowTime(departTime, 7));
        }
        if (!TextUtils.isEmpty(planePushBean.flightArrtimePlanDate)) {
            arriveTime = DateUtil.parseDateTime(planePushBean.flightArrtimePlanDate);
            values.put("general_arrive_date_time", arriveTime);
            values.put("end_show_date_time", MmsDbHelper.computeShowTime(departTime, arriveTime));
        }
        if (!TextUtils.isEmpty(planePushBean.FlightDepAirport)) {
            values.put("view_depart_airport", planePushBean.FlightDepAirport);
        }
        if (!TextUtils.isEmpty(planePushBean.FlightArrAirport)) {
            values.put("view_arrive_airport", planePushBean.FlightArrAirport);
        }
        if (!TextUtils.isEmpty(planePushBean.FlightDep)) {
            values.put("view_depart_city", planePushBean.FlightDep);
        }
        if (!TextUtils.isEmpty(planePushBean.FlightArr)) {
            values.put("view_arrive_city", planePushBean.FlightArr);
        }
        values.put("modify_time", System.currentTimeMillis());
        // SQL AND binds tighter than OR, so the parentheses hold two alternatives: both airport
        // codes equal, or both cities equal.
        Object[] excludeSelectionObj = ContentValuesSelection.buildSelectionExcluding(values, "view_flight_number=? AND formatted_dep_date"
                        + "=? AND (flight_depcode=? AND flight_arrcode=? OR "
                        + "view_depart_city=? AND view_arrive_city=?)",
                new String[]{planePushBean.flightNo, DateUtil.normalizeDate(planePushBean.flightDeptimePlanDate), planePushBean.flightDepcode, planePushBean.flightArrcode, planePushBean.FlightDep, planePushBean.FlightArr}, null);
        String selection = (String) excludeSelectionObj[0];
        String[] selectArgs = (String[]) excludeSelectionObj[1];
        int count = application.getContentResolver().update(DbUris.MmsPlaneUris.uri, values, selection, selectArgs);
        return count > 0;
    }

    /**
     * Sends the flight to RequestManager2 once, and only when both departure and arrival matched
     * online. Plan times are preferred, with ready times used when a plan time is 0 or less.
     * Success marks the row as uploaded.
     */
    private void uploadFlightIfNeeded(final Application application, final long dbId, MmsPlaneOnlineBean depart, MmsPlaneOnlineBean arrive) {
        // 上传航班信息
        if (depart == null || arrive == null) return;

        long departTime = depart.FlightDeptimePlanTime > 0 ? depart.FlightDeptimePlanTime : depart.FlightDeptimeReadyTime;
        long arriveTime = arrive.FlightArrtimePlanTime > 0 ? arrive.FlightArrtimePlanTime : arrive.FlightArrtimeReadyTime;
        final String departDate = DateUtil.formatSlashDate(departTime);
        // Checked on each online match, so a flight already marked is not sent again.
        if (isUploaded(application, dbId)) {
            Log.w("MmsPlaneHandler", "already upload. flight = " + depart.FlightNo + ", departDate = " + departDate);
            return;
        }

        String departDateStr = DateUtil.formatFullDateTime(departTime);
        String arriveDateStr = DateUtil.formatFullDateTime(arriveTime);
        RequestManager2.getInstance(application).addFlight("MmsPlaneHandler", PhoneUtils.getDeviceId(application), depart.FlightNo, depart.FlightDep, arrive.FlightArr,
                departDateStr, arriveDateStr, depart.FlightDepcode, arrive.FlightArrcode, new ResponseCallback<Void>() {
                    @Override public void onSuccess(int code, Void aVoid) {
                        markUploaded(application, dbId);
                    }

                    // A failure leaves upload_time unset, so the next online match for this row
                    // tries the upload again.
                    @Override public void onError(int code, Exception e) {

                    }
                });
    }

    /**
     * True only when row dbId exists with upload_time above 0. A query error gives false, which
     * leads to another upload attempt.
     */
    private boolean isUploaded(Application application, long dbId) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = application.getContentResolver().query(DbUris.MmsPlaneUris.uri,
                    new String[]{"_id"},
                    "_id=? AND upload_time>0",
                    new String[]{String.valueOf(dbId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            Log.w("MmsPlaneHandler", "isUploaded ", e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * Moves the upload_time write onto WorkerScheduler.io; errors there are only printed.
     */
    private void markUploaded(final Application application, final long dbId) {
        Observable.just(application).observeOn(WorkerScheduler.io).subscribe(new Action1<Application>() {
            @Override public void call(Application application) {
                ContentValues values = new ContentValues();
                values.put("upload_time", System.currentTimeMillis());
                values.put("modify_time", System.currentTimeMillis());
                int count = application.getContentResolver().update(DbUris.MmsPlaneUris.uri, values, "_id=?", new String[]{String.valueOf(dbId)});
                Log.d("MmsPlaneHandler", "markUploadedAsync apply " + (count > 0));
            }
        }, new Action1<Throwable>() {
            @Override public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Geocodes the built airport name, passed as both address arguments, and stores the location
     * under the raw city and airport values, so the update matches the stored columns rather than
     * the built name.
     */
    private void fetchAirportLocation(final String city, final String airport) {
        String address = buildAirportName(city, airport);

        Reporter.report("MmsPlaneHandler", "detailAirportAddress:" + address);
        RequestManager2.getInstance(application).queryLocationGeo(address, address, "150104", new ResponseCallback<LocationGeoBean>() {
            @Override public void onSuccess(int code, LocationGeoBean locationGeoBean) {
                saveDepartLocation(city, airport, locationGeoBean);
            }

            // Nothing is written on failure; a row still matching fetchPendingLocations' query is
            // tried again on the next refresh.
            @Override public void onError(int code, Exception e) {

            }
        });
    }

    /**
     * Updates every row with this departure city and airport, so one geocode serves all flights
     * from that airport. An empty city or location writes nothing.
     */
    private void saveDepartLocation(String city, String airport, LocationGeoBean locationGeoBean) {
        if (TextUtils.isEmpty(city) || locationGeoBean == null || TextUtils.isEmpty(locationGeoBean.location)) return;

        ContentValues values = new ContentValues();
        values.put("depart_location", locationGeoBean.location);
        values.put("modify_time", System.currentTimeMillis());
        application.getContentResolver().update(DbUris.MmsPlaneUris.uri, values, "view_depart_city=? AND view_depart_airport=?", new String[]{city, airport});
    }

    /**
     * Collects distinct departure airports from rows with an empty depart_location, a show window
     * that begins within the next 24 h and has not yet ended, and ignore_time equal to 0, then
     * geocodes each airport once. Example: a row with begin_show of now+20 h and end_show of
     * now+30 h is included.
     */
    private void fetchPendingLocations() {
        List<AirportKey> keys = new ArrayList<>();
        Cursor queryCursor = null;
        try {
            queryCursor = application.getContentResolver().query(DbUris.MmsPlaneUris.uri,
                    new String[]{"view_depart_city", "view_depart_airport"},
                    "depart_location=? AND begin_show_date_time<? AND end_show_date_time>? AND ignore_time=0",
                    new String[]{"", String.valueOf(System.currentTimeMillis() + 24 * 60 * 60 * 1000), String.valueOf(System.currentTimeMillis())}, null);
            while (queryCursor != null && queryCursor.moveToNext()) {
                String city = queryCursor.getString(0);
                String airport = queryCursor.getString(1);

                AirportKey key = new AirportKey(city, airport);
                // List.contains uses AirportKey.equals, so rows with the same city and airport
                // cause only one request.
                if (!keys.contains(key)) keys.add(key);
            }
        } catch (Exception e) {
            Log.w("MmsPlaneHandler", "", e);
        } finally {
            if (queryCursor != null) queryCursor.close();
        }

        for (AirportKey key : keys) {
            fetchAirportLocation(key.city, key.airport);
        }
    }

    /**
     * Reports the end of one online query; success is true when departure or arrival matched.
     */
    private interface OnlineQueryCallback {
        void onQueryFinished(boolean success);
    }

    /**
     * Value key for deduplicating airports. equals and hashCode call city directly, so city must
     * be non-null; airport may be null.
     */
    private static class AirportKey {
        final String city;
        final String airport;

        AirportKey(String city, String airport) {
            this.city = city;
            this.airport = airport;
        }

        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AirportKey key = (AirportKey) o;

            // Keys are equal only when both city and airport are equal; two null airports count as
            // equal.
            if (!city.equals(key.city)) return false;
            return airport != null ? airport.equals(key.airport) : key.airport == null;

        }

        /**
         * Uses the same two fields as equals, so equal keys always hash alike.
         */
        @Override public int hashCode() {
            int result = city.hashCode();
            result = 31 * result + (airport != null ? airport.hashCode() : 0);
            return result;
        }
    }
}
