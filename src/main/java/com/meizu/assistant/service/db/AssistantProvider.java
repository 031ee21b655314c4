/*
 * Exposes the assistant's tables through a sync-aware proxy whose storage work is done by
 * AssistantProviderImpl. Table names from that class are mapped to prefixed sync names, and tables
 * without a mapping get null. On insert into a mapped table, rows sharing the incoming uuid are
 * deleted first. For plane, train, hotel and express phone URIs, rows with the same identifying
 * fields are also deleted, so the insert replaces an entry rather than adding a copy.
 */
package com.meizu.assistant.service.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.service.base.AssistantSyncManager;
import com.meizu.syncsdk.provider.BaseSyncProviderProxy;

public class AssistantProvider extends BaseSyncProviderProxy {
    
    @Override
    public Class<? extends ContentProvider> getProviderClass() {
        // Returns the SQLite provider class that holds the real table logic.
        return AssistantProviderImpl.class;
    }

    @Override
    public boolean onCreate() {
        long st = SystemClock.elapsedRealtime();
        // The sync manager singleton is fetched before the base setup runs, and the logged time
        // covers both steps.
        AssistantSyncManager.getInstance();
        boolean suc = super.onCreate();
        Log.d("AssistantProvider", "onCreate time = " + (SystemClock.elapsedRealtime() - st));
        return suc;
    }

    @Override
    protected String getTableName(Uri uri) {
        // Turns the impl's table name into the sync table name, e.g. "mms_plane" becomes
        // "assistant_plane". Tables such as parsed_mms or shop_order fall through to null, which
        // insert reads as "skip replacement".
        String tableName = AssistantProviderImpl.getTableName(uri);
        if("bookmark".equals(tableName)) {
            return "assistant_bookmark";
        }
        else if("todo".equals(tableName)) {
            return "assistant_todo";
        }
        else if("mms_train".equals(tableName)) {
            return "assistant_train";
        }
        else if("mms_plane".equals(tableName)) {
            return "assistant_plane";
        }
        else if("mms_hotel".equals(tableName)) {
            return "assistant_hotel";
        }
        else if("traffic_violation".equals(tableName)) {
            return "assistant_traffic";
        }
        else if("credit_bill".equals(tableName)) {
            return "assistant_credit";
        }
        else if("card_setting".equals(tableName)) {
            return "assistant_card_setting";
        }
        else if("express_phone".equals(tableName)) {
            return "assistant_express_phone";
        }
        
        return null;
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Replacement runs only for tables with a sync name and non-null values, and only when a
        // uuid is supplied.
        if(getTableName(uri) != null && values != null) {
            String uuid = values.getAsString("uuid");
            if(uuid != null) {
                // Deleting by uuid first keeps at most one row per uuid; the warning is logged
                // only when an older row was actually removed.
                if(delete(uri, "uuid=?", new String[] {uuid}) > 0) {
                    Log.w("AssistantProvider", "insert exist uuid : " + uuid + ", uri : " + uri);
                }
                deleteDuplicateRecord(uri, values);
            }
        }
        
        return super.insert(uri, values);
    }

    private void deleteDuplicateRecord(Uri uri, ContentValues values) {
        // The URI must equal the sync URI exactly, so any other URI, including one with extra path
        // segments, skips these deletes.
        if(DbUris.MmsPlaneUris.syncUri.equals(uri)) {
            //航班号、起飞时间、始发站、终点站重复被认为是重复的数据
            String flightNumber = values.getAsString("view_flight_number");
            // A new plane row with the same flight number, departure date and both cities removes
            // the earlier row before the insert.
            if(delete(uri, "view_flight_number=? AND formatted_dep_date=? AND view_depart_city =? AND view_arrive_city=?"
                    , new String[] {flightNumber, values.getAsString("formatted_dep_date"), values.getAsString("view_depart_city"), values.getAsString("view_arrive_city")}) > 0) {
                Log.w("AssistantProvider", "delete exist plane ticket: " + flightNumber);
            }
        } else if(DbUris.MmsTrainUris.syncUri.equals(uri)) {
            //车次号、出发时间重复被认为是重复的数据
            String trainNumber = values.getAsString("view_train_number");
            if(delete(uri, "view_train_number=? AND view_depart_date=?"
                    , new String[] {trainNumber, values.getAsString("view_depart_date")}) > 0) {
                Log.w("AssistantProvider", "delete exist train ticket: " + trainNumber);
            }
        } else if(DbUris.MmsHotelUris.syncUri.equals(uri)) {
            //酒店名称、入住时间、入住房型重复被认为是重复的数据
            String hotelName = values.getAsString("hotel_name");
            if(delete(uri, "hotel_name=? AND checkin_date=? AND room_type=?"
                    , new String[] {hotelName, values.getAsString("checkin_date"), values.getAsString("room_type")}) > 0) {
                Log.w("AssistantProvider", "delete exist hotel ticket: " + hotelName);
            }
        } else if(DbUris.ExpressPhoneUris.syncUri.equals(uri)) {
            //客服电话决定唯一性
            String phone = values.getAsString("phone");
            if(delete(uri, "phone=?"
                    , new String[] {phone}) > 0) {
                Log.w("AssistantProvider", "delete exist express phone: " + phone);
            }
        }
    }
}
