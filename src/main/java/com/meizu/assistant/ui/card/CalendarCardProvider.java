/*
 * Builds and maintains a single calendar card from upcoming calendar entries. refreshCard runs two
 * content-provider queries and builds the card on the io worker. It then hands the view to
 * showCard on the cards worker, which adds, updates or removes the card and tracks it in cardId.
 * onCreate starts the first refresh and every later onStart starts another, so each return to the
 * foreground re-reads the calendar.
 */
package com.meizu.assistant.ui.card;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.Time;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.cardmanager.CardProvider;
import com.meizu.assistant.ui.module.CalendarData;

import java.util.TimeZone;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class CalendarCardProvider extends CardProvider {
    private static final Uri eventsUri = Uri.parse("content://com.flyme.calendar.personalization/event_entities");
    /**
     * Id returned by addCard; 0 means no card is shown, and showCard resets it to 0 after removing
     * the card.
     */
    private int cardId;
    /**
     * Set in onCreate so the onStart that follows creation does not queue a second refresh right
     * after the one onCreate started.
     */
    private boolean firstRun;

    @Override
    protected void onCreate(Context context) {
        refreshCard();
        firstRun = true;
    }

    @Override
    protected void onStart() {
        if (firstRun) {
            firstRun = false;
        } else {
            refreshCard();
        }
    }

    @Override
    protected void onDestroy() {
    }

    /**
     * Returns null when both queries are empty, when either query throws, or when the loaded data
     * has no events; showCard treats the resulting null view as no card. Runs on the io worker
     * through refreshCard.
     */
    private CalendarData queryCalendarData() {
        ContentResolver contentResolver;
        long u1;
        Cursor cursor = null;
        Cursor cursor1 = null;
        CalendarData retVal = null;

        Context ctx = this.getContext();
        Uri uri = getInstancesUri();
        String selection = getVisibleSelection();
        contentResolver = ctx.getContentResolver();
        try {
            u1 = System.currentTimeMillis();
            // Upcoming instances of visible calendars within the getInstancesUri window, sorted by
            // start and then end, capped at four rows by the LIMIT appended to the sort clause.
            cursor = contentResolver.query(uri, CalendarData.eventProjection, selection, null,
                    "startDay ASC, startMinute ASC"
                            + ", endDay ASC, endMinute ASC LIMIT 4");
            // Second source covering today and the next two Julian days; either cursor may be null
            // and then counts as zero rows.
            cursor1 = contentResolver.query(this.getEventsUri(), CalendarData.instanceProjection,
                    getInstanceDaySelection(), null, null);
            int cardEventCount = cursor == null ? 0 : cursor.getCount();
            int instanceCount = cursor1 == null ? 0 : cursor1.getCount();

            long u3 = System.currentTimeMillis();
            Log.d("CalendarCardProvider", "query db time = " + (u3 - u1) + ", count = " + (cardEventCount + instanceCount));
            if (cardEventCount + instanceCount > 0) {
                // Both cursors are read inside load before the finally block closes them, so
                // CalendarData cannot keep them for later use.
                retVal = buildCalendarData(ctx, cursor, cursor1, TimeZone.getDefault().getID());
            } else {
                retVal = null;
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            Log.e("CalendarCardProvider", "Query events error -> " + e.getMessage());
            retVal = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursor1 != null) {
                cursor1.close();
            }
        }
        if (retVal == null || retVal.getEvents().isEmpty()) {
            retVal = null;
            return retVal;
        }
        return retVal;
    }

    /**
     * The query and the RemoteViews build run on WorkerScheduler.io and showCard runs on
     * WorkerScheduler.cards, so within this class cardId is changed only on the cards worker. An
     * error in either step is logged and leaves the card as it was.
     */
    private void refreshCard() {
        Observable.just(0)
                .map(new Func1<Integer, RemoteViews>() {
                    @Override
                    public RemoteViews call(Integer input) {
                        long t0 = System.currentTimeMillis();
                        CalendarData d = queryCalendarData();
                        long t1 = System.currentTimeMillis();
                        Log.d("CalendarCardProvider", "query data time = " + (t1-t0));
                        RemoteViews view = CalendarCardBuilder.build(getContext(), d);
                        Log.d("CalendarCardProvider", "build time = " + (System.currentTimeMillis()-t1));
                        return view;
                    }
                })
                .subscribeOn(WorkerScheduler.io).observeOn(WorkerScheduler.cards)
                .subscribe(new Action1<RemoteViews>() {
                    @Override
                    public void call(RemoteViews view) {
                        showCard(view);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.w("CalendarCardProvider", "updateAssistantCard", e);
                    }
                });
    }

    /**
     * A null view removes any shown card; otherwise the card is updated when cardId is positive
     * and added when it is not.
     */
    private void showCard(RemoteViews view) {
        if (view == null) {
            if (cardId > 0) {
                removeCard(cardId);
                cardId = 0;
            }
        } else if (cardId > 0) {
            updateCard(cardId, view);
        } else {
            cardId = addCard(view, 0, 0);
        }
    }

    /**
     * Instances URI with start and end millis appended as path segments; for a current time of
     * 1000 the path is 1000/259201000.
     */
    private Uri getInstancesUri() {
        long l0 = System.currentTimeMillis();
        long l1 = 259200000 + l0;
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(Long.toString(l0));
        localStringBuilder.append("/");
        localStringBuilder.append(Long.toString(l1));
        return Uri.withAppendedPath(CalendarContract.Instances.CONTENT_URI, localStringBuilder.toString());
    }

    private Uri getEventsUri() {
        return eventsUri;
    }

    private String getVisibleSelection() {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("visible=1");
        localStringBuilder.append("");
        String strSel = localStringBuilder.toString();
        return strSel;
    }

    /**
     * Uses the local GMT offset so day numbers follow the device time zone; for Julian day 2460000
     * the result is instanceDay>=2460000 and instanceDay<=2460002.
     */
    private String getInstanceDaySelection() {
        Time localTime = new Time();
        localTime.setToNow();
        long currentMillis = System.currentTimeMillis();
        int instanceStartDay = Time.getJulianDay(currentMillis, localTime.gmtoff);
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("instanceDay>=");
        localStringBuilder.append(instanceStartDay);
        localStringBuilder.append(" and instanceDay<=");
        localStringBuilder.append(instanceStartDay + 2);
        return localStringBuilder.toString();
    }

    private static CalendarData buildCalendarData(Context context, Cursor cursor, Cursor cursor1, String zone) {
        CalendarData data = new CalendarData(context, zone);
        data.load(cursor, cursor1, zone);
        return data;
    }
}
