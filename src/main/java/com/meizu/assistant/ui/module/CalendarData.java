/*
 * Gathers two kinds of rows into one list: instances from eventCursor, and day entries from
 * instanceCursor, which become all-day events. load replaces the whole list on each call and sorts
 * it by start, and getEvents hands out that same list, so a later load changes what earlier
 * callers see.
 */
package com.meizu.assistant.ui.module;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;

/**
 * The calendar events of the next three days: instances of the system calendar and the entries
 * of the calendar app's own event table, in start order.
 */
public class CalendarData {
    /**
     * The column order here fixes the indexes 0 to 5 that load reads.
     */
    public static final String[] eventProjection = {
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.EVENT_LOCATION};
    public static final String[] instanceProjection = {"title", "instanceDay"};

    private final Context context;
    private final String timeZone;
    private final List<Event> events = new ArrayList<>();

    public CalendarData(Context context, String timeZone) {
        this.context = context;
        this.timeZone = timeZone;
    }

    /**
     * Either cursor may be null and is then skipped; load moves both cursors but does not close
     * them.
     */
    public void load(Cursor eventCursor, Cursor instanceCursor, String zone) {
        events.clear();
        if (eventCursor != null) {
            while (eventCursor.moveToNext()) {
                Event event = new Event();
                event.id = eventCursor.getLong(0);
                event.title = eventCursor.getString(1);
                event.begin = eventCursor.getLong(2);
                event.end = eventCursor.getLong(3);
                event.allDay = eventCursor.getInt(4) != 0;
                event.location = eventCursor.getString(5);
                events.add(event);
            }
        }
        if (instanceCursor != null) {
            Time time = new Time(zone);
            while (instanceCursor.moveToNext()) {
                Event event = new Event();
                event.title = instanceCursor.getString(0);
                // setJulianDay gives the start of that day in zone, in milliseconds; these entries
                // keep id 0 and a null location.
                event.begin = time.setJulianDay(instanceCursor.getInt(1));
                event.end = event.begin;
                event.allDay = true;
                events.add(event);
            }
        }
        // The sort is stable, so at equal starts the rows from eventCursor stay ahead of the day
        // entries.
        java.util.Collections.sort(events, (a, b) -> Long.compare(a.begin, b.begin));
    }

    public List<Event> getEvents() {
        return events;
    }

    public static class Event {
        public long id;
        public String title;
        public long begin;
        public long end;
        public boolean allDay;
        public String location;
    }
}
