/*
 * Stores a hotel booking parsed from a message as a row of the hotel content provider, then fills
 * in that row's geographic location. processResult parses the booking and saves it through
 * saveHotel. If the network is available, it starts a geocoding request whose success callback
 * writes geo_location onto every row with the same hotel name. processPendingHotels starts the
 * same request for rows that still have an empty geo_location and whose show window is current.
 * The single instance keeps the Application used for every resolver call.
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
import com.meizu.assistant.service.module.mms.MmsHotelBean;
import com.meizu.assistant.service.module.mms.MmsHotelResult;
import com.meizu.assistant.service.module.mms.MmsParsedBasedResult;
import com.meizu.assistant.tools.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Lazily created process-wide instance.
 */
public final class MmsHotelHandler {
    private static MmsHotelHandler instance;
    private final Application application;

    /**
     * Synchronized so that only one instance is built; the app argument is used only by the first
     * call.
     */
    public static synchronized MmsHotelHandler getInstance(Application app) {
        if (instance == null) {
            instance = new MmsHotelHandler(app);
        }
        return instance;
    }

    private MmsHotelHandler(Application app) {
        application = app;
    }

    @WorkerThread
    public void processResult(MmsParsedBasedResult messageData) {
        MmsHotelResult hotel = MmsHotelResult.parseHotel(messageData);

        // parseHotel may return null, or a result without a bean, when the message is not a hotel
        // booking.
        if (hotel == null || hotel.getHotelBean() == null) {
            return;
        }

        MmsHotelBean hotelBean = hotel.getHotelBean();

        // The row is saved before geocoding starts because updateGeoLocation needs an existing row
        // to match by name. The id that saveHotel returns is not used here.
        saveHotel(application, messageData, hotelBean);

        if (NetworkUtils.isNetworkAvailable(application)) {
            geocodeHotel(hotelBean.na_hotel, hotelBean.add_hotel);
        }
    }

    @WorkerThread
    public void processPendingHotels() {
        queryPendingHotels();
    }

    /**
     * Returns the id of a matching row that already exists, or the id of a newly inserted row.
     * Returns 0 when the bean carries nothing, or when the insert yields no usable id. A matching
     * row is left as it is, and the freshly built values are dropped.
     */
    private long saveHotel(Application a, MmsParsedBasedResult msgData, MmsHotelBean hotel) {
        if (hotel == null) {
            return 0;
        } else if (hotel.d_t_in == 0 && hotel.d_t_out == 0 && TextUtils.isEmpty(hotel.na_hotel)) {
            return 0;
        }

        long checkinTime = hotel.getAdjustCheckinTime();
        long checkoutTime = hotel.getAdjustCheckoutTime();
        // Null fields become empty strings. The duplicate query below passes these fields as
        // selection arguments, and SQLite refuses to bind a null argument.
        normalizeBean(hotel);

        ContentValues values = new ContentValues(20);
        values.put("checkin_date", hotel.d_in);
        values.put("checkin_date_time", checkinTime);
        values.put("checkout_date", hotel.d_out);
        values.put("checkout_date_time", checkoutTime);
        values.put("hotel_add", hotel.add_hotel);
        values.put("hotel_phonenum", hotel.phone_arr);
        values.put("hotel_name", hotel.na_hotel);
        values.put("room_type", hotel.ty_room_arr);
        values.put("room_num", hotel.num_room);
        values.put("night_number", hotel.days_in);
        // The show window runs from a start derived from the check-in time to an end derived from
        // both times. processPendingHotels later filters on this window.
        values.put("begin_show_date_time",
                MmsDbHelper.computeBeginShowTime(checkinTime, 7));
        values.put("end_show_date_time",
                MmsDbHelper.computeShowTime(checkinTime, checkoutTime));
        // A new UUID is made on each call, but it is only stored when a row is actually inserted.
        values.put("uuid", UUID.randomUUID().toString());
        values.put("modify_time", System.currentTimeMillis());

        MmsDbHelper.putResultValues(values, msgData);

        long id = 0;
        Cursor cursor = null;
        try {
            // 检查是否已经存在相同记录
            String selection = "hotel_name=? AND checkin_date=? AND room_type=?";
            cursor = a.getContentResolver().query(DbUris.MmsHotelUris.uri, new String[]{"_id"},
                    selection, new String[]{hotel.na_hotel, hotel.d_in,
                            hotel.ty_room_arr}, null);
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.w("MmsHotelHandler", "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (id == 0) {
            Uri uri = a.getContentResolver().insert(DbUris.MmsHotelUris.uri, values);
            if (uri != null) {
                try {
                    // The new id is the last path segment of the returned URI, for example a URI
                    // ending in "/42" gives 42. A non-numeric segment leaves id at 0.
                    id = Long.parseLong(uri.getLastPathSegment());
                } catch (Exception e) {
                    Log.w("MmsHotelHandler", "", e);
                }
            }
        }
        return id;
    }

    /**
     * Treats null and "" alike, so every listed field ends up non-null.
     */
    private void normalizeBean(MmsHotelBean bean) {
        bean.na_hotel = TextUtils.isEmpty(bean.na_hotel) ? "" : bean.na_hotel;
        bean.add_hotel = TextUtils.isEmpty(bean.add_hotel) ? "" : bean.add_hotel;
        bean.ty_room_arr = TextUtils.isEmpty(bean.ty_room_arr) ? "" : bean.ty_room_arr;
        bean.num_room = TextUtils.isEmpty(bean.num_room) ? "" : bean.num_room;
        bean.phone_arr = TextUtils.isEmpty(bean.phone_arr) ? "" : bean.phone_arr;
        bean.d_in = TextUtils.isEmpty(bean.d_in) ? "" : bean.d_in;
        bean.d_out = TextUtils.isEmpty(bean.d_out) ? "" : bean.d_out;
    }

    /**
     * A name is required because the result is written back by matching hotel_name. Errors are
     * ignored, so the row keeps no location until a later processPendingHotels call.
     */
    private void geocodeHotel(final String name, String addr) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        String key = buildAddressQuery(name, addr);

        RequestManager2.getInstance(application)
                .queryLocationGeo(key, key, "100000",
                        new ResponseCallback<LocationGeoBean>() {
                            @Override
                            public void onSuccess(int id, LocationGeoBean bean) {
                                updateGeoLocation(name, bean);
                            }

                            @Override
                            public void onError(int id, Exception error) {
                            }
                        });
    }

    /**
     * The address is put in front of the name, and full-width commas, ASCII and full-width
     * parentheses, and spaces all become commas. For example, address "1 Main St" and name
     * "Inn(A)" give "1,Main,StInn,A,". A null address leaves only the name.
     */
    private static String buildAddressQuery(String name, String addr) {
        String key = addr != null ? addr + name : name;
        //替换掉所有的括号和空格
        return key.replaceAll("，|\\(|\\)| |（|）", ",");
    }

    /**
     * The update affects every row with this name, not only the row saved last. An empty location
     * is not written.
     */
    private void updateGeoLocation(String name, LocationGeoBean bean) {
        if (TextUtils.isEmpty(name) || bean == null || TextUtils.isEmpty(bean.location)) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("geo_location", bean.location);
        values.put("modify_time", System.currentTimeMillis());
        application.getContentResolver().update(DbUris.MmsHotelUris.uri, values,
                "hotel_name=?", new String[]{name});
    }

    /**
     * Selects rows that have an empty geo_location, a non-empty name and ignore_time 0, and whose
     * window starts before now plus 86400000 ms (24 hours) and ends after now. Names are
     * deduplicated, keeping the first address seen. nameList and addrList stay index-aligned.
     * Unlike processResult, this method does not check the network.
     */
    private void queryPendingHotels() {
        Cursor cursor = null;
        List<String> nameList = new ArrayList<>();
        List<String> addrList = new ArrayList<>();
        try {
            cursor = application.getContentResolver().query(DbUris.MmsHotelUris.uri,
                    new String[]{"hotel_name", "hotel_add"},
                    "geo_location=? AND hotel_name!=? AND begin_show_date_time<? AND end_show_date_time>? AND ignore_time=0",
                    new String[]{"", "", String.valueOf(System.currentTimeMillis() + 86400000L),
                            String.valueOf(System.currentTimeMillis())}, null);
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (!nameList.contains(name)) {
                    nameList.add(name);
                    addrList.add(cursor.getString(1));
                }
            }
        } catch (Exception e) {
            Log.w("MmsHotelHandler", "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        for (int i = 0; i < nameList.size(); i++) {
            String name = nameList.get(i);
            String addr = addrList.get(i);
            // Each name and address pair is reported before its lookup starts.
            Reporter.report("MmsHotelHandler", "name:" + name + ",addr:" + addr);
            geocodeHotel(name, addr);
        }
    }
}
