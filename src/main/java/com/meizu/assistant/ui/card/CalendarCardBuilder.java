/*
 * Fills up to three fixed rows of the calendar layout from CalendarData's events in their given
 * order and hides the rows left over. Each row gets its title, a formatted date and time range,
 * and a click that opens the calendar at the event's start.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.ui.module.CalendarData;
import com.meizu.assistant.ui.util.PendingIntentUtil;

import java.util.List;

/**
 * Builds the calendar card: up to three of the coming events with their day and time; a click on
 * an event opens the calendar at its time. No data gives no card.
 */
public class CalendarCardBuilder {
    /**
     * One entry per slot, each holding the container view, the title view and the time view at
     * indexes 0, 1 and 2.
     */
    private static final int[][] itemIds = {
            {R.id.item_0, R.id.title_0, R.id.time_0},
            {R.id.item_1, R.id.title_1, R.id.time_1},
            {R.id.item_2, R.id.title_2, R.id.time_2}};

    public static RemoteViews build(Context context, CalendarData data) {
        if (data == null) {
            return null;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.card_calendar);
        List<CalendarData.Event> events = data.getEvents();
        // With one event, slot 0 is filled and slots 1 and 2 are hidden; events after the third
        // are not shown.
        for (int i = 0; i < itemIds.length; i++) {
            if (i >= events.size()) {
                views.setViewVisibility(itemIds[i][0], View.GONE);
                continue;
            }
            CalendarData.Event event = events.get(i);
            views.setViewVisibility(itemIds[i][0], View.VISIBLE);
            views.setTextViewText(itemIds[i][1], event.title);
            // All-day events show the date alone and pass begin as both ends, so the range
            // collapses to a single day; timed events also show start and end times.
            int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH
                    | (event.allDay ? 0 : DateUtils.FORMAT_SHOW_TIME);
            views.setTextViewText(itemIds[i][2], DateUtils.formatDateRange(context, event.begin,
                    event.allDay ? event.begin : event.end, flags));
            Uri uri = ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/time"), event.begin);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            CardCommon.staticsClickButton(context, intent, "click_card_calendar", "card_calendar");
            // The request code i keeps each row's PendingIntent apart even when two events start
            // at the same moment and so carry equal intents.
            views.setOnClickPendingIntent(itemIds[i][0], PendingIntentUtil.getActivitySafely(context, i,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return views;
    }
}
