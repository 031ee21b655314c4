/*
 * Keeps one card per flight in sync with the flight rows of a content provider. loadFlights
 * queries the rows whose show window contains the current time on WorkerScheduler.io and builds a
 * FlightInfo and card view for each one. It hands the resulting map to updateCards on
 * WorkerScheduler.cards, which matches rows to shown cards by flight id and then updates, adds or
 * removes cards. The ContentObserver registered in onCreate reruns the load on every provider
 * change, while onDataChanged reruns it only once the calendar day has changed. shownCards maps
 * each card id to its flight; updateCards rebuilds it, and onStop reads it to swap in compact
 * views.
 */
package com.meizu.assistant.ui.card;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.cardmanager.CardProvider;
import com.meizu.assistant.ui.module.FlightInfo;
import com.meizu.assistant.ui.util.CardIgnoreUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class PlaneCardProvider extends CardProvider {
    /**
     * Callbacks arrive on the main looper, and each change reruns the whole query rather than
     * applying an incremental update.
     */
    private ContentObserver flightObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            loadFlights();
        }
    };
    /**
     * Maps each card id returned by addCard to the flight it currently shows; updateCards replaces
     * it with a new array on every pass.
     */
    private SparseArray<FlightInfo> shownCards = new SparseArray<>();
    /**
     * Wall-clock time at which the last load started; it is set before the query runs, and
     * onDataChanged compares its day with today's.
     */
    private long lastRefreshTime;
    /**
     * The order of these columns matters, because readFlightCards reads most of them by position:
     * inserting or reordering an entry shifts every later index. Only view_depart_date_time is
     * looked up by name, and data1 is fetched but never read.
     */
    private static final String[] flightColumns = {
            "_id",
            "view_flight_number",
            "flight_company",
            "flight_state",
            "baggage_id",
            "checkin_table",
            "board_gate",
            "general_depart_date_time",
            "view_depart_city",
            "view_depart_airport",
            "view_depart_terminal",
            "general_arrive_date_time",
            "view_arrive_city",
            "view_arrive_airport",
            "view_arrive_terminal",
            "depart_location",
            "begin_show_date_time",
            "end_show_date_time",
            "formatted_dep_date",
            "view_depart_time",
            "view_arrive_time",
            "flight_arrtime_plan_date",
            "flight_depart_gmt",
            "flight_deptime_plan_date",
            "data1",
            "view_depart_date_time"
    };

    @Override
    public void onCreate(Context context) {
        // Registration is posted to WorkerScheduler.single. notifyForDescendants is true, so
        // changes to URIs under the plane URI also fire the observer.
        Observable.just(0)
                .observeOn(WorkerScheduler.single)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        getContext().getContentResolver().registerContentObserver(DbUris.MmsPlaneUris.uri,
                                true, flightObserver);
                    }
                });
        // The first load starts at once and does not wait for the observer registration above.
        loadFlights();
    }

    @Override
    public void onDestroy() {
        // Unregisters on the same scheduler that onCreate uses for registration.
        Observable.just(0)
                .observeOn(WorkerScheduler.single)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        getContext().getContentResolver().unregisterContentObserver(flightObserver);
                    }
                });
    }

    /**
     * A flight whose id matches a shown card keeps that card id and gets its view replaced. An
     * unmatched flight gets a new card, and any shown card left unmatched is removed. Example:
     * shown is {5: A, 7: B} and the results are A and C; card 5 is updated with A, C is added
     * under a new id, and card 7 is removed.
     */
    private void updateCards(final Map<FlightInfo, RemoteViews> cards) {
        SparseArray<FlightInfo> array = new SparseArray<>();
        int n = 0;
        boolean changed = false;
        for (Map.Entry<FlightInfo, RemoteViews> entry : cards.entrySet()) {
            FlightInfo flight = entry.getKey();
            RemoteViews view = entry.getValue();
            int index = -1;
            // Matching is by flight id, not object equality, using a linear scan of the shown
            // cards.
            for (int i = 0; i < shownCards.size(); i++) {
                FlightInfo f = shownCards.valueAt(i);
                if (f.id == flight.id) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                int id = shownCards.keyAt(index);
                // Removing the matched entry leaves only unmatched cards in shownCards for the
                // removal loop below.
                shownCards.removeAt(index);
                updateCard(id, view);
                array.put(id, flight);
                changed = true;
            } else {
                // The new card gets its ignore popup plus the depart and end times that addCard
                // uses for placement.
                int id = addCard(
                        FlightCardViews.createCard(getContext(), flight),
                        FlightCardViews.buildIgnorePopup(getContext(), flight),
                        flight.departDateTime, flight.endDateTime);
                array.put(id, flight);
            }
        }
        // Every entry still here had no matching flight in this result. An empty map after a
        // failed query therefore removes all flight cards.
        for (n = 0; n < shownCards.size(); n++) {
            removeCard(shownCards.keyAt(n));
        }
        shownCards = array;

        // Reordering runs only when at least one existing card was updated, and it passes every
        // shown card's id with its times. A pass that only adds or removes cards skips it.
        if (changed) {
            n = shownCards.size();
            int[] ids = new int[n];
            long[] departTimes = new long[n];
            long[] endTimes = new long[n];
            for (int i = 0; i < n; i++) {
                ids[i] = shownCards.keyAt(i);
                departTimes[i] = shownCards.valueAt(i).departDateTime;
                endTimes[i] = shownCards.valueAt(i).endDateTime;
            }
            if (n > 0) {
                changeCardsOrder(ids, departTimes, endTimes);
            }
        }
    }

    /**
     * Copies each row, by position in flightColumns, into a FlightInfo; a null cursor yields an
     * empty list.
     */
    private List<FlightInfo> readFlightCards(Cursor cursor) {
        List<FlightInfo> list = new ArrayList<>();
        int n = cursor != null ? cursor.getCount() : 0;
        for (int i = 0; i < n; i++) {
            cursor.moveToPosition(i);
            FlightInfo flight = new FlightInfo();
            flight.id = cursor.getLong(0);
            flight.flightNumber = cursor.getString(1);
            flight.flightCompany = cursor.getString(2);
            flight.flightState = cursor.getString(3);
            flight.baggageId = cursor.getString(4);
            flight.checkinTable = cursor.getString(5);
            flight.boardGate = cursor.getString(6);
            flight.departDateTime = cursor.getLong(7);
            flight.departCity = cursor.getString(8);
            flight.departAirport = cursor.getString(9);
            flight.departTerminal = cursor.getString(10);
            // Index 15, depart_location, is read out of projection order, between the depart and
            // arrive fields.
            flight.departLocation = cursor.getString(15);
            flight.arriveDateTime = cursor.getLong(11);
            flight.arriveCity = cursor.getString(12);
            flight.arriveAirport = cursor.getString(13);
            flight.arriveTerminal = cursor.getString(14);
            flight.beginShowDateTime = cursor.getLong(16);
            flight.endShowDateTime = cursor.getLong(17);

            // 无到达时间时按出发后一天计算
            flight.endDateTime = (flight.arriveDateTime != 0) ? flight.arriveDateTime : (flight.departDateTime + 86400 * 1000);

            flight.departTime = cursor.getString(19);
            flight.arriveTime = cursor.getString(20);
            // When view_arrive_time is empty, the arrive time falls back to
            // flight_arrtime_plan_date (index 21), the same column that supplies arriveDate.
            if (TextUtils.isEmpty(flight.arriveTime))
                flight.arriveTime = DateUtil.extractTimeString(cursor.getString(21));
            flight.departGmt = cursor.getString(22);
            // Prefers the month-day from flight_deptime_plan_date (index 23) and falls back to the
            // text after the slash in formatted_dep_date (index 18).
            flight.departDate = DateUtil.extractMonthDay(cursor.getString(23));
            if (TextUtils.isEmpty(flight.departDate))
                flight.departDate = DateUtil.substringAfterSlash(cursor.getString(18));
            // Reported once per row, after the fallback, so the value logged is the one the card
            // uses.
            Reporter.report("PlaneCardProvider", "depart_date_in_mms:" + flight.departDate);
            flight.arriveDate = DateUtil.extractMonthDay(cursor.getString(21));

            flight.viewDepartDateTime = cursor.getLong(cursor.getColumnIndex("view_depart_date_time"));
            list.add(flight);
        }
        return list;
    }

    private void loadFlights() {
        lastRefreshTime = System.currentTimeMillis();
        Observable.just(this)
                .map(new Func1<PlaneCardProvider, Map<FlightInfo, RemoteViews>>() {
                    @Override
                    public Map<FlightInfo, RemoteViews> call(PlaneCardProvider providerProvider) {
                        try {
                            // The current time in milliseconds is bound to both show-window
                            // parameters. Only rows with a non-empty flight number,
                            // begin_show_date_time < now < end_show_date_time and ignore_time = 0
                            // are returned, latest departure first.
                            String time = String.valueOf(System.currentTimeMillis());
                            try (Cursor cursor = getContext().getContentResolver()
                                    .query(DbUris.MmsPlaneUris.uri, flightColumns,
                                            "view_flight_number!= ? AND begin_show_date_time<? AND end_show_date_time>? AND ignore_time=0",
                                            new String[]{"", time, time},
                                            "general_depart_date_time DESC"
                                    )
                            ) {
                                List<FlightInfo> list = readFlightCards(cursor);
                                Map<FlightInfo, RemoteViews> data = new ArrayMap<>();
                                for (FlightInfo flight : list) {
                                    data.put(flight, FlightCardViews.createCard(getContext(), flight));
                                }
                                return data;
                            }
                        } catch (Exception e) {
                            Log.w("PlaneCardProvider", "", e);
                            return new ArrayMap<>();
                        }
                    }
                })
                .subscribeOn(WorkerScheduler.io)
                .observeOn(WorkerScheduler.cards)
                .subscribe(new Action1<Map<FlightInfo, RemoteViews>>() {
                    @Override
                    public void call(Map<FlightInfo, RemoteViews> flightInfoRemoteViewsMap) {
                        updateCards(flightInfoRemoteViewsMap);
                    }
                }, new Action1<Throwable>() {
                    // Passing an error callback stops a failure in updateCards from being rethrown
                    // as an unhandled RxJava error; the failure is dropped.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    @Override
    public void onDataChanged() {
        // Example: a load at 23:50 followed by a data change at 00:10 the next day triggers a
        // reload; a further change at 00:20 does not, because lastRefreshTime is now 00:10 of the
        // same day.
        if (!DateUtil.isSameDay(new Date(lastRefreshTime), new Date(System.currentTimeMillis())))
            loadFlights();
    }

    @Override
    public void onStop() {
        for (int i = 0; i < shownCards.size(); i++) {
            FlightInfo flight = shownCards.valueAt(i);
            // Replaces each shown card with its compact view through a partial update; the card
            // ids in shownCards stay the same.
            updateCardPartial(shownCards.keyAt(i), FlightCardViews.createCompactCard(getContext(), flight));
        }
    }

    @Override
    protected void onClick2() {
        // Logs under a time-zone tag and rebuilds the compact views by way of onStop.
        Log.i("PlaneCardProvider", "onTimeZoneChanged");
        onStop();
    }

    @Override
    protected boolean onCardAction(String action, String id, long entityId, Intent intent) {
        // Records the ignore for this card's entity and reports the action as handled.
        CardIgnoreUtil.ignoreCardRecord(getContext(), id, entityId, intent);
        return true;
    }
}
