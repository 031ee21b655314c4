/*
 * Writes one all-day entry through the calendar content provider in three dependent steps: query a
 * visible calendar id, insert an Events row, then insert a Reminders row that points at the new
 * event's id. A failure at any step stops the chain without throwing to the caller.
 */
package com.meizu.assistant.tools;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Adds events to the phone's calendar.
 */
public final class CalendarUtil {
    private static final String TAG = "CalendarUtil";

    private CalendarUtil() {
    }

    /**
     * Adds an all-day event on the day of timeMillis to the first visible calendar, with an alert
     * at the start of that day. Nothing is added when there is no calendar or no permission.
     */
    public static void addAllDayEventWithReminder(Context context, String title, String description, long timeMillis) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID},
                    CalendarContract.Calendars.VISIBLE + "=?", new String[]{"1"}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                Log.w(TAG, "no calendar");
                return;
            }
            // The first row in the provider's default order is taken; when several calendars are
            // visible, the choice is not steered any further.
            long calendarId = cursor.getLong(0);
            Calendar local = Calendar.getInstance();
            local.setTimeInMillis(timeMillis);
            // All-day events start at UTC midnight of their day.
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // clear() zeroes the hour, minute, second and millisecond; without it the start would
            // carry the current time of day.
            utc.clear();
            // The local date is copied rather than the instant: at 01:00 in UTC+8 the instant
            // still falls on the previous day in UTC, yet the event lands on the local day.
            utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
            long start = utc.getTimeInMillis();
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, description);
            event.put(CalendarContract.Events.DTSTART, start);
            // Adds one day of 86,400,000 ms; DTEND is exclusive, so the event covers exactly that
            // date.
            event.put(CalendarContract.Events.DTEND, start + 24 * 60 * 60 * 1000L);
            event.put(CalendarContract.Events.ALL_DAY, 1);
            event.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
            event.put(CalendarContract.Events.HAS_ALARM, 1);
            Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
            if (eventUri == null) {
                return;
            }
            ContentValues reminder = new ContentValues();
            // The new event id is the last segment of the returned URI; a non-numeric segment
            // throws and is caught below.
            reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
            reminder.put(CalendarContract.Reminders.MINUTES, 0);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        } catch (Exception e) {
            Log.w(TAG, "addAllDayEventWithReminder", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
