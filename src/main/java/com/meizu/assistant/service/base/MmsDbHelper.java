/*
 * Static helpers over the assistant's content provider tables. They fill the columns shared by
 * parsed-message rows, flag a row as ignored, store, delete and query raw messages in the
 * failed-parse table, and compute the start and end of a display window. Other handlers, such as
 * CreditBillHandler, call these in place of talking to the provider for those columns.
 */
package com.meizu.assistant.service.base;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.service.module.mms.MmsParsedBasedResult;
import com.meizu.assistant.service.module.mms.MmsRecord;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.tools.PhoneUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MmsDbHelper {

    /**
     * A null result yields empty strings for all four columns. all_json holds the map's toString
     * output, not JSON, while action_json is real JSON.
     */
    public static void putResultValues(ContentValues cv, MmsParsedBasedResult result) {
        cv.put("phone_num", result != null ? result.getPhoneNum() : "");
        cv.put("content", result != null ? result.getBody() : "");
        cv.put("action_json", (result != null && result.getActions() != null) ? JSON.toJSONString(result.getActions()) : "");
        cv.put("all_json", (result != null && result.getMap() != null) ? result.getMap().toString() : "");
    }

    /**
     * Sets ignore_time to now, which takes the row out of lookups that require ignore_time = 0.
     * Returns true only when at least one row changed, and returns false at once for a null URI or
     * a non-positive id.
     */
    public static boolean markIgnored(Application application, String uri, long id) {
        if (uri == null || id <= 0) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("ignore_time", System.currentTimeMillis());
        int count = application.getContentResolver().update(Uri.parse(uri), values, "_id=?", new String[]{String.valueOf(id)});
        return count > 0;
    }

    /**
     * Returns the new row id taken from the inserted URI, or 0 when the insert throws, returns
     * null or yields a non-numeric segment.
     */
    public static long insertSms(Application application, String sender, String body, String cardImsi) {
        ContentValues cv = new ContentValues();
        cv.put("sender", sender);
        cv.put("body", body);
        cv.put("time", System.currentTimeMillis());
        cv.put("card_imsi", cardImsi);

        Uri uri = null;
        try {
            uri = application.getContentResolver().insert(DbUris.FailedParsedMmsUris.uri, cv);
        } catch (Exception e) {
            Log.w("MmsHandler", "", e);
        }

        if (uri != null) {
            try {
                return Long.parseLong(uri.getLastPathSegment());
            } catch (Exception e) {
                Log.w("MmsHandler", "", e);
            }
        }
        return 0;
    }

    /**
     * Matches sender and body exactly, so every duplicate copy of the same message is deleted; the
     * return value is true when any row was removed.
     */
    public static boolean deleteSms(Application application, String sender, String body) {
        int count = application.getContentResolver().delete(DbUris.FailedParsedMmsUris.uri, "sender=? AND body=?", new String[]{sender, body});
        return count > 0;
    }

    /**
     * With senders ["a","b"] and a duration of 3,600,000 ms, the clause is "sender IN (?,?) AND
     * time>?" with args ["a","b", now-3600000]. The limit is appended to the sort order, and any
     * failure returns the records read so far.
     */
    public static List<MmsRecord> querySms(Application application, List<String> senders, long duration, int limit) {
        List<MmsRecord> mmsRecords = new ArrayList<>();
        Cursor cursor = null;
        String whereClause = "time>?";
        List<String> selectionArgs = new ArrayList<>();
        if (senders != null && senders.size() != 0) {
            StringBuilder placeholders = new StringBuilder();
            for (String s : senders) {
                placeholders.append(placeholders.length() == 0 ? "?" : ",?");
                selectionArgs.add(s);
            }
            whereClause = "sender IN (" + placeholders + ") AND " + whereClause;
        }
        selectionArgs.add(String.valueOf(System.currentTimeMillis() - duration));
        try {
            cursor = application.getContentResolver().query(
                    DbUris.FailedParsedMmsUris.uri, new String[]{"sender", "body", "card_imsi"}, whereClause,
                    selectionArgs.toArray(new String[0]),
                    "time DESC limit " + limit
            );
            while (cursor != null && cursor.moveToNext()) {
                String sender = cursor.getString(0);
                String body = cursor.getString(1);
                String imsi = cursor.getString(2);
                // Each row's stored IMSI is mapped back to the SIM slot it belongs to.
                int slotId = PhoneUtils.getSimSlotForImsi(application, imsi);
                mmsRecords.add(new MmsRecord(sender, body, slotId));
            }
        } catch (Exception e) {
            Log.w("MmsHandler", "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mmsRecords;
    }

    /**
     * A zero time stays 0. Otherwise the start is moved back by indate days, for example indate 2
     * moves it back by 172,800,000 ms.
     */
    public static long computeBeginShowTime(long curTime, int indate) {
        long indateTime;
        if (curTime == 0) {
            return 0;
        }

        indateTime = curTime - indate * 24 * 60 * 60 * 1000;
        Log.d("MmsHandler", "begin show time:" +
                DateUtil.formatSlashDateTime(indateTime));

        return indateTime;
    }

    /**
     * @param curTime 当前时间
     * @return 需要显示的最后时间
     */
    public static long computeEndShowTime(long curTime, long thisEndTime, int commonIndate,
                                          int thisIndate) {

        // Both inputs zero means there is no date to show against, so 0 is returned.
        if (thisEndTime == 0 && curTime == 0) {
            return 0;
        }
        long endDate;
        // Without an item-specific end time, the end is curTime plus commonIndate days; otherwise
        // it is thisEndTime plus thisIndate days.
        if (thisEndTime == 0) {
            endDate = curTime + commonIndate * 24 * 60 * 60 * 1000;
        } else {
            endDate = thisEndTime + thisIndate * 24 * 60 * 60 * 1000;
        }

        // Moves the result to 23:59:59 of that day in the device's default time zone.
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(endDate);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        return c.getTimeInMillis();
    }

    /**
     * @return 正式需要显示的最后时间（显示截至当天23:59:59）
     */
    public static long computeShowTime(long curTime, long payTime) {
        // 没有到期日,则默认显示一天，
        if (payTime == 0) {
            // With no due date, the window ends at 23:59:59 of the day after curTime.
            return computeEndShowTime(curTime, 0, 1, 0);

        } else {
            // With a due date, the window ends at 23:59:59 of the due day itself.
            return computeEndShowTime(curTime, payTime, 0, 0);
        }
    }
}
