/*
 * Turns parsed train-ticket SMS results into rows of the train content provider, then fills those
 * rows in asynchronously with an online timetable and a geocoded departure location. onMmsParsed
 * hands each parsed bean to saveTrain, which inserts a row or merges seats into a same-day row for
 * the same train, then starts fetchOnlineInfo and fetchDepartLocation for it. refreshAll looks for
 * rows still lacking online info or a location and repeats those lookups. The two timestamps
 * throttle refreshOnlineTrains, and the lookup callbacks also write them. Callbacks write results
 * back with update, by _id for timetables and by departure city for locations.
 */
package com.meizu.assistant.service.base;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.LocationGeoBean;
import com.meizu.assistant.service.module.mms.MmsParsedBasedResult;
import com.meizu.assistant.service.module.mms.MmsTrain;
import com.meizu.assistant.service.module.mms.MmsTrainBean;
import com.meizu.assistant.service.module.mms.MmsTrainOnlineBean;
import com.meizu.assistant.tools.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class MmsTrainHandler {
    /**
     * Created lazily under the class lock in getInstance; the Application given by the first
     * caller is kept and later arguments are ignored.
     */
    private static MmsTrainHandler instance;
    private final Application application;
    /**
     * Set when a refresh-batch lookup returns non-null data or when a refresh finds nothing to
     * fetch; refreshOnlineTrains then skips for one hour (3600000 ms).
     */
    private long lastOnlineSyncTime;
    /**
     * Set when a refresh starts and blocks another refresh for 30 seconds; cleared to 0 by the
     * callback of the last train in a batch, or at once when the batch is empty.
     */
    private long lastAttemptTime;

    public static synchronized MmsTrainHandler getInstance(Application application) {
        if(instance == null) {
            instance = new MmsTrainHandler(application);
        }

        return instance;
    }

    private MmsTrainHandler(Application application) {
        this.application = application;
    }

    @WorkerThread
    public void onMmsParsed(MmsParsedBasedResult result) {
        final MmsTrain train = MmsTrain.parse(result);
        if(train != null && train.getTrains() != null) {
            Iterator iterator = train.getTrains().iterator();

            // The nested loops only end through the return once the iterator is exhausted; null
            // beans are skipped by the inner do-while.
            while(true) {
                while(true) {
                    MmsTrainBean bean;
                    do {
                        if(!iterator.hasNext()) {
                            return;
                        }

                        bean = (MmsTrainBean)iterator.next();
                    } while(bean == null);

                    // rowId is 0 when the bean has no departure time or the insert gave no
                    // parsable id, and it is still passed on to the online lookup.
                    long rowId = this.saveTrain(this.application, result, bean);
                    // markSynced and resetAttempt are false so a per-message lookup leaves the
                    // refresh throttle timestamps alone; the location lookup below runs even when
                    // nothing was saved.
                    this.fetchOnlineInfo(this.application, rowId, bean.num_train, bean.city_depart, bean.d_t_depart, bean.t_depart_format, bean.city_arrive, false, false);
                    this.fetchDepartLocation(bean.city_depart);
                }
            }
        }
    }

    private long saveTrain(Application application, MmsParsedBasedResult result, MmsTrainBean bean) {
        // A bean without a departure time (0) is never written and yields row id 0.
        if(bean != null && bean.d_t_depart != 0L) {
            // Null or empty text fields become "" before they go into the values and before
            // num_train is used as a query argument.
            this.fillEmptyFields(bean);
            ContentValues values = new ContentValues(20);
            values.put("view_train_number", bean.num_train);
            values.put("view_seat_info_list", bean.seat_train_arr);
            values.put("view_depart_city", bean.city_depart);
            values.put("view_arrive_city", bean.city_arrive);
            values.put("view_depart_date", bean.d_depart_format);
            values.put("view_depart_time", bean.t_depart_format);
            values.put("view_depart_date_time", Long.valueOf(bean.d_t_depart));
            values.put("begin_show_date_time", Long.valueOf(MmsDbHelper.computeBeginShowTime(bean.d_t_depart, 7)));
            // End-of-show time starts from the departure alone; applyOnlineInfo recomputes it once
            // an arrival time is known.
            values.put("end_show_date_time", Long.valueOf(MmsDbHelper.computeShowTime(bean.d_t_depart, 0L)));
            // A fresh uuid is generated on every call, so the update path below also overwrites
            // the uuid of the existing row.
            values.put("uuid", UUID.randomUUID().toString());
            values.put("modify_time", Long.valueOf(System.currentTimeMillis()));
            MmsDbHelper.putResultValues(values, result);
            Cursor cursor = null;
            boolean exists = false;
            long rowId = 0L;
            String seatInfo = "";
            boolean ticketChange = this.isTrainScene(result);
            Log.d("MmsTrainHandler", "isTicketChange:" + ticketChange);

            int count;
            try {
                // Only rows with the same train number are read; the loop below keeps the first
                // whose departure falls on the same day as the bean's, e.g. a stored 21:30
                // departure matches a new 08:00 one on that date but not one on the next day.
                cursor = application.getContentResolver().query(DbUris.MmsTrainUris.uri, new String[]{"_id", "view_depart_date_time", "view_seat_info_list"}, "view_train_number=?", new String[]{bean.num_train}, (String)null);
                if(cursor != null) {
                    count = cursor.getCount();
                } else {
                    count = 0;
                }

                int position = 0;

                while(true) {
                    if(position < count) {
                        cursor.moveToPosition(position);
                        long departDateTime = cursor.getLong(1);
                        if(!DateUtil.isSameDay(new Date(bean.d_t_depart), new Date(departDateTime))) {
                            ++position;
                            continue;
                        }

                        Log.d("MmsTrainHandler", "train card exit");
                        exists = true;
                        rowId = cursor.getLong(0);
                        seatInfo = cursor.getString(2);
                    }

                    if(cursor != null) {
                        cursor.close();
                    }
                    break;
                }
            } catch (Exception e) {
                Log.w("MmsTrainHandler", "", e);
            } finally {
                if(cursor != null) {
                    cursor.close();
                }

            }

            Uri uri;
            // Four cases: ticket change with a match updates that row with merged seats; ticket
            // change without a match inserts; no ticket change without a match inserts; no ticket
            // change with a match writes nothing but returns the matched row id, so the online
            // lookup still targets it.
            if(ticketChange) {
                if(exists) {
                    Log.d("MmsTrainHandler", "ticket change update ticket");
                    String seatList;
                    // Seats are appended unless identical to the whole stored string: stored "A"
                    // plus new "B" gives "A,B", and "B" again then gives "A,B,B".
                    if(!seatInfo.equals(bean.seat_train_arr)) {
                        seatList = seatInfo + "," + bean.seat_train_arr;
                    } else {
                        seatList = seatInfo;
                    }

                    values.put("view_seat_info_list", seatList);
                    application.getContentResolver().update(DbUris.MmsTrainUris.uri, values, "_id=?", new String[]{String.valueOf(rowId)});
                } else {
                    Log.d("MmsTrainHandler", "ticket change insert ticket");
                    uri = application.getContentResolver().insert(DbUris.MmsTrainUris.uri, values);
                    if(uri != null) {
                        try {
                            // The new row id is read from the last path segment of the returned
                            // uri; if that is not a number rowId stays 0.
                            rowId = Long.parseLong(uri.getLastPathSegment());
                        } catch (Exception e) {
                            Log.w("MmsTrainHandler", "", e);
                        }
                    }
                }
            } else if(!exists) {
                Log.d("MmsTrainHandler", "insert not same ticket");
                uri = application.getContentResolver().insert(DbUris.MmsTrainUris.uri, values);
                if(uri != null) {
                    try {
                        rowId = Long.parseLong(uri.getLastPathSegment());
                    } catch (Exception e) {
                        Log.w("MmsTrainHandler", "", e);
                    }
                }
            }

            return rowId;
        } else {
            return 0L;
        }
    }

    private void fillEmptyFields(MmsTrainBean bean) {
        bean.num_train = TextUtils.isEmpty(bean.num_train)?"":bean.num_train;
        bean.seat_train_arr = TextUtils.isEmpty(bean.seat_train_arr)?"":bean.seat_train_arr;
        bean.city_depart = TextUtils.isEmpty(bean.city_depart)?"":bean.city_depart;
        bean.city_arrive = TextUtils.isEmpty(bean.city_arrive)?"":bean.city_arrive;
        bean.d_depart_format = TextUtils.isEmpty(bean.d_depart_format)?"":bean.d_depart_format;
        bean.t_depart_format = TextUtils.isEmpty(bean.t_depart_format)?"":bean.t_depart_format;
    }

    private void fetchOnlineInfo(final Application application, final long rowId, final String trainNumber, final String departCity, final long departDateTime, final String departTime, final String arriveCity, final boolean markSynced, final boolean resetAttempt) {
        // A null train number skips the lookup, so no callback runs and the throttle fields stay
        // unchanged.
        if(trainNumber == null) {
            return;
        }

        MmsRealInfoQuerier.queryTrainInfo(application, trainNumber, departCity, DateUtil.formatDate(departDateTime), new MmsRealInfoQuerier.TrainInfoCallback() {
            @Override
            public void onTrainInfo(MmsTrainOnlineBean trainInfo) {

                // The row is updated first; the sync time is only recorded for a non-null answer,
                // while the attempt reset happens whether or not data came back.
                MmsTrainHandler.this.applyOnlineInfo(application, rowId, departCity, departDateTime, departTime, arriveCity, trainInfo);
                if(markSynced && trainInfo != null) {
                    MmsTrainHandler.this.lastOnlineSyncTime = System.currentTimeMillis();
                }

                if(resetAttempt) {
                    MmsTrainHandler.this.lastAttemptTime = 0L;
                }

            }
        });
    }

    /**
     * Stations are timed relative to the departure station: its day offset is subtracted from each
     * station's own offset before adding days to the SMS departure date.
     */
    private void applyOnlineInfo(Application application, long rowId, String departCity, long departDateTime, String departTime, String arriveCity, MmsTrainOnlineBean trainInfo) {
        if(trainInfo == null) {
            return;
        }

        int departDayOffset = 0;
        String departStationTime = null;

        // If several stations share the departure city's name the last one wins; one whose spt
        // hour is later than its stt hour counts as leaving a day later, e.g. spt "23:50", stt
        // "00:05" on "当天" gives departDayOffset 1.
        for(int index = 0; trainInfo.station_list != null && index < trainInfo.station_list.size(); ++index) {
            MmsTrainOnlineBean.Station station = trainInfo.station_list.get(index);
            if(station.name != null && station.name.equals(departCity)) {
                departDayOffset = dayOffset(station.day);
                if(this.isLaterHour(station.spt, station.stt)) {
                    ++departDayOffset;
                }

                departStationTime = station.stt;
            }
        }

        long arriveTime = 0L;

        // Each station gets an absolute time from spt, or stt when spt is empty. Example:
        // departure station on "第2天" (offset 1), arrival station on "第3天" at 07:30 (offset 2),
        // departure date D gives D+1 at 07:30.
        for(int index = 0; trainInfo.station_list != null && index < trainInfo.station_list.size(); ++index) {
            MmsTrainOnlineBean.Station station = trainInfo.station_list.get(index);
            String stationTime;
            if(TextUtils.isEmpty(station.spt)) {
                stationTime = station.stt;
            } else {
                stationTime = station.spt;
            }

            // arrive_time is set on the bean itself, so it is included in the JSON stored as
            // online_info.
            station.arrive_time = computeDepartTime(departDateTime, departDayOffset, station.day, stationTime);
            if(arriveCity != null && arriveCity.equals(station.name)) {
                arriveTime = station.arrive_time;
            }
        }

        MmsTrainOnlineBean.Station lastStation;
        // The last element of the list is taken as the terminal station.
        if(trainInfo.station_list != null && trainInfo.station_list.size() > 0) {
            lastStation = trainInfo.station_list.get(trainInfo.station_list.size() - 1);
        } else {
            lastStation = null;
        }

        ContentValues values = new ContentValues();
        values.put("online_info", JSON.toJSONString(trainInfo));
        if(lastStation != null) {
            values.put("last_station", lastStation.name);
            String stationTime;
            if(TextUtils.isEmpty(lastStation.spt)) {
                stationTime = lastStation.stt;
            } else {
                stationTime = lastStation.spt;
            }

            values.put("last_station_time", Long.valueOf(computeDepartTime(departDateTime, departDayOffset, lastStation.day, stationTime)));
        }

        // Arrival and end-of-show times are only written when the arrival city matched a station
        // name and yielded a non-zero time.
        if(!TextUtils.isEmpty(arriveCity) && arriveTime != 0L) {
            values.put("view_arrive_date_time", Long.valueOf(arriveTime));
            values.put("end_show_date_time", Long.valueOf(MmsDbHelper.computeShowTime(departDateTime, arriveTime)));
        }

        // When the SMS gave no departure time, the departure station's stt supplies both the time
        // text and the time of day of the stored departure.
        if(TextUtils.isEmpty(departTime) && !TextUtils.isEmpty(departStationTime)) {
            values.put("view_depart_date_time", Long.valueOf(applyTimeOfDay(departDateTime, departStationTime)));
            values.put("view_depart_time", departStationTime);
        }

        values.put("modify_time", Long.valueOf(System.currentTimeMillis()));
        // online_info is now non-empty, so refreshOnlineTrains, which selects rows whose
        // online_info is "", no longer picks this row.
        application.getContentResolver().update(DbUris.MmsTrainUris.uri, values, "_id=?", new String[]{String.valueOf(rowId)});
    }

    private boolean isLaterHour(String spt,String stt){
        // Only the hour parts before ":" are compared: "23:50" vs "00:05" is true, "08:10" vs
        // "08:20" is false; empty or unparsable input gives false.
        if (TextUtils.isEmpty(spt)||TextUtils.isEmpty(stt)){
            return false;
        }
        try {
            String[] splistSpt = spt.split(":");
            String[] splistStt = stt.split(":");
            String sptHour = splistSpt[0];
            String sttHour = splistStt[0];
            return Integer.parseInt(sptHour) > Integer.parseInt(sttHour);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // Converts a relative day label such as "明天" or "第3天" into a day offset.
    private static int dayOffset(String day) {
        // Offsets run 0 for "当天"/"今天", 1 for "明天"/"第2天", 2 for "后天"/"第3天", N-1 for any other "第N天"
        // such as "第5天" giving 4, and 0 for null or anything unparsable.
        int offset = 0;
        if (!"当天".equals(day) && !"今天".equals(day)) {
            if (!"明天".equals(day) && !"第2天".equals(day)) {
                if (!"后天".equals(day) && !"第3天".equals(day)) {
                    if(day != null && day.startsWith("第") && day.endsWith("天")) {
                        try {
                            int dayNumber = Integer.parseInt(day.substring(1, day.length() - 1));
                            return dayNumber - 1;
                        } catch (Exception e) {
                            Log.w("MmsTrainHandler", "", e);
                        }
                    }

                    return offset;
                } else {
                    return 2;
                }
            } else {
                return 1;
            }
        } else {
            return offset;
        }
    }
    /**
     * Keeps the year, month, day, seconds and milliseconds of dateTime and takes hour and minute
     * from the parsed time; an unparsable time uses those of instant 0 in the default time zone.
     */
    private static long applyTimeOfDay(long dateTime, String time) {
        Date parsedTime = DateUtil.parseTime(time);
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTimeInMillis((long) (parsedTime != null?parsedTime.getTime():0));
        Calendar resultCalendar = Calendar.getInstance();
        resultCalendar.setTimeInMillis(dateTime);
        resultCalendar.set(resultCalendar.get(Calendar.YEAR), resultCalendar.get(Calendar.MONTH), resultCalendar.get(Calendar.DAY_OF_MONTH), timeCalendar.get(Calendar.HOUR_OF_DAY), timeCalendar.get(Calendar.MINUTE), resultCalendar.get(Calendar.SECOND));
        return resultCalendar.getTimeInMillis();
    }

    private static long computeDepartTime(long departDateTime, int departDayOffset, String day, String time) {
        // A null day or empty time returns departDateTime unchanged.
        if(day != null && !TextUtils.isEmpty(time)) {
            int offset = dayOffset(day);
            Date parsedTime = DateUtil.parseTime(time);
            Calendar timeCalendar = Calendar.getInstance();
            timeCalendar.setTimeInMillis((long) (parsedTime != null?parsedTime.getTime():0));
            Calendar resultCalendar = Calendar.getInstance();
            resultCalendar.setTimeInMillis(departDateTime);
            // Unlike applyTimeOfDay, the seconds come from the parsed time; the day shift is
            // applied afterwards so month and year boundaries roll over.
            resultCalendar.set(resultCalendar.get(Calendar.YEAR), resultCalendar.get(Calendar.MONTH), resultCalendar.get(Calendar.DAY_OF_MONTH), timeCalendar.get(Calendar.HOUR_OF_DAY), timeCalendar.get(Calendar.MINUTE), timeCalendar.get(Calendar.SECOND));
            resultCalendar.add(Calendar.DAY_OF_YEAR, offset - departDayOffset);
            return resultCalendar.getTimeInMillis();
        } else {
            return departDateTime;
        }
    }

    @WorkerThread
    public void refreshAll() {
        // Online data is refreshed before locations; neither waits for the asynchronous callbacks
        // of the other.
        this.refreshOnlineTrains();
        this.refreshDepartLocations();
    }

    private void refreshOnlineTrains() {
        // Two throttles: 30 seconds since the last attempt, then one hour since the last
        // successful sync.
        if(System.currentTimeMillis() - this.lastAttemptTime < 30000L) {
            return;
        } else if(System.currentTimeMillis() - this.lastOnlineSyncTime < 3600000L) {
            return;
        } else {
            this.lastAttemptTime = System.currentTimeMillis();
            ArrayList trainNumbers = new ArrayList();
            ArrayList departCities = new ArrayList();
            ArrayList arriveCities = new ArrayList();
            ArrayList departDateTimes = new ArrayList();
            ArrayList rowIds = new ArrayList();
            ArrayList departTimes = new ArrayList();
            Cursor cursor = null;

            try {
                // Selects rows with no online info, a show window begun more than a day ago and
                // not yet ended, and ignore_time 0.
                cursor = this.application.getContentResolver().query(DbUris.MmsTrainUris.uri, new String[]{"view_train_number", "view_depart_city", "view_arrive_city", "view_depart_date_time", "_id", "view_depart_time"}, "online_info=? AND begin_show_date_time<? AND end_show_date_time>? AND ignore_time=0", new String[]{"", String.valueOf(System.currentTimeMillis() - 86400000L), String.valueOf(System.currentTimeMillis())}, (String)null);
                while(cursor != null && cursor.moveToNext()) {
                    String trainNumber = cursor.getString(0);
                    // Only the first row per train number is kept; the six lists stay aligned by
                    // index so each entry describes one row.
                    if(!trainNumbers.contains(trainNumber)) {
                        trainNumbers.add(trainNumber);
                        departCities.add(cursor.getString(1));
                        arriveCities.add(cursor.getString(2));
                        departDateTimes.add(Long.valueOf(cursor.getLong(3)));
                        rowIds.add(Long.valueOf(cursor.getLong(4)));
                        departTimes.add(cursor.getString(5));
                    }
                }
            } catch (Exception e) {
                Log.w("MmsTrainHandler", "", e);
            } finally {
                if(cursor != null) {
                    cursor.close();
                }

            }

            // With nothing to fetch the attempt is cleared and the sync time set, so the next
            // refresh waits the full hour.
            if(trainNumbers.size() <= 0) {
                Log.w("MmsTrainHandler", "updateTrainOnlineInfo count = 0");
                this.lastAttemptTime = 0L;
                this.lastOnlineSyncTime = System.currentTimeMillis();
            } else {
                Log.w("MmsTrainHandler", "updateTrainOnlineInfo count = " + trainNumbers.size());

                for(int index = 0; index < trainNumbers.size(); ++index) {
                    String trainNumber = (String)trainNumbers.get(index);
                    long departDateTime = ((Long)departDateTimes.get(index)).longValue();
                    String departCity = (String)departCities.get(index);
                    String arriveCity = (String)arriveCities.get(index);
                    long rowId = ((Long)rowIds.get(index)).longValue();
                    String departTime = (String)departTimes.get(index);
                    // Only the last train's callback resets lastAttemptTime; until it arrives, the
                    // 30-second throttle applies.
                    this.fetchOnlineInfo(this.application, rowId, trainNumber, departCity, departDateTime, departTime, arriveCity, true, index == trainNumbers.size() - 1);
                }
            }

        }
    }

    private void fetchDepartLocation(final String city) {

        // The city is passed as both the first and second argument; errors are ignored, so a
        // failed city is retried by the next refreshDepartLocations.
        RequestManager2.getInstance(this.application).queryLocationGeo(city, city, "150200", new ResponseCallback<LocationGeoBean>() {
            @Override
            public void onSuccess(int code, LocationGeoBean location) {
                MmsTrainHandler.this.saveDepartLocation(city, location);
            }

            @Override
            public void onError(int code, Exception e) {
            }
        });
    }

    private void saveDepartLocation(String city, LocationGeoBean location) {
        // Empty cities, null results and empty location strings are not written.
        if(!TextUtils.isEmpty(city) && location != null && !TextUtils.isEmpty(location.location)) {
            ContentValues values = new ContentValues();
            values.put("depart_location", location.location);
            values.put("modify_time", Long.valueOf(System.currentTimeMillis()));
            // Updates every row with this departure city, not only the row that started the
            // lookup.
            this.application.getContentResolver().update(DbUris.MmsTrainUris.uri, values, "view_depart_city=?", new String[]{city});
        }
    }

    private void refreshDepartLocations() {
        ArrayList cities = new ArrayList();
        Cursor cursor = null;

        try {
            // Selects rows with no location whose show window begins within the next day and has
            // not ended; unlike online info, this refresh has no throttle.
            cursor = this.application.getContentResolver().query(DbUris.MmsTrainUris.uri, new String[]{"view_depart_city"}, "depart_location=? AND begin_show_date_time<? AND end_show_date_time>? AND ignore_time=0", new String[]{"", String.valueOf(System.currentTimeMillis() + 86400000L), String.valueOf(System.currentTimeMillis())}, (String)null);

            while(cursor != null && cursor.moveToNext()) {
                String city = cursor.getString(0);
                // Duplicate cities are dropped so each city is geocoded once per refresh.
                if(!cities.contains(city)) {
                    cities.add(city);
                }
            }
        } catch (Exception e) {
            Log.w("MmsTrainHandler", "", e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }

        }

        Iterator iterator = cities.iterator();

        while(true) {
            while(iterator.hasNext()) {
                String city = (String)iterator.next();
                this.fetchDepartLocation(city);
            }

            return;
        }
    }

    // A ticket change message has a scene number starting with "05037".
    public boolean isTrainScene(MmsParsedBasedResult pMmsParsedBasedResult) {
        if (pMmsParsedBasedResult == null)
            return false;

        String sceneNum = pMmsParsedBasedResult.getSceneNum();
        if (TextUtils.isEmpty(sceneNum)) {
            return false;
        }

        // Only the first five characters are compared; a shorter scene number is compared whole,
        // so "0503" does not match.
        return "05037".equals(sceneNum.substring(0, sceneNum.length() <= 5 ? sceneNum.length() : 5));
    }
}
