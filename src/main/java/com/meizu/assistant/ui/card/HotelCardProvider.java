/*
 * Shows one card per hotel booking row read from the hotel content URI and keeps the cards in step
 * with the database. onCreate registers a ContentObserver and starts a load. A load runs on
 * creation, on any change under the URI, or from onClick2 on a new day. It queries the rows
 * visible at the current time on the io scheduler, builds a RemoteViews for each row, and hands
 * the map to updateCards on the cards scheduler. updateCards matches rows to existing cards by
 * item id; it updates, adds or removes cards and swaps in a rebuilt cachedItems.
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
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.cardmanager.CardProvider;
import com.meizu.assistant.ui.module.CardItem2;
import com.meizu.assistant.ui.util.CardIgnoreUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class HotelCardProvider extends CardProvider {

    /**
     * parseItems reads these columns by index: 0 is _id, 9 and 10 are the show window, 11 is the
     * night count and 12 is the checkout date. Reordering or inserting a column here means
     * changing those indexes too.
     */
    private static final String[] PROJECTION = new String[] {
            "_id",
            "checkin_date_time",
            "checkout_date_time",
            "room_type",
            "room_num",
            "hotel_phonenum",
            "hotel_add",
            "hotel_name",
            "geo_location",
            "begin_show_date_time",
            "end_show_date_time",
            "night_number",
            "checkout_date",
    };

    /**
     * Maps each card id returned by addCard to the item it shows; updateCards rebuilds this
     * map on every load.
     */
    private SparseArray<CardItem2> cachedItems = new SparseArray<>();
    /**
     * Wall-clock time of the latest loadCards call; onClick2 compares its calendar day with
     * today's to decide whether to reload.
     */
    private long lastUpdateTime;

    /**
     * Callbacks arrive on the main looper, but loadCards only starts the Rx chain there; the query
     * itself runs on the io scheduler. It is registered with notifyForDescendants true, so changes
     * to child URIs also reload.
     */
    private ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            loadCards();
        }
    };

    @Override
    protected boolean onCardAction(String id, String tag, long timeStamp, Intent action) {
        // Records the ignore for this card's tag and timestamp, and returning true reports the
        // action as handled. The query in loadCards only selects rows whose ignore_time is 0.
        CardIgnoreUtil.ignoreCardRecord(getContext(), tag, timeStamp, action);
        return true;
    }

    @Override
    public void onCreate(Context context) {
        // Registration is posted to WorkerScheduler.single while loadCards starts at once;
        // onDestroy posts the unregistration to the same scheduler.
        Observable.just(0).observeOn(WorkerScheduler.single)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer i) {
                        getContext().getContentResolver()
                                .registerContentObserver(DbUris.MmsHotelUris.uri, true, observer);
                    }
                });
        loadCards();
    }

    @Override
    public void onDestroy() {
        Observable.just(0).observeOn(WorkerScheduler.single)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer i) {
                        getContext().getContentResolver().unregisterContentObserver(observer);
                    }
                });
    }

    /**
     * Reconciles the cards with a freshly loaded set of items. Each item is looked up in
     * cachedItems by its database id with a linear scan. A match is removed from cachedItems and
     * updated in place, and a miss gets a new card. Whatever is left in cachedItems afterwards has
     * no returned row and is removed. Example: cached ids {5,7} and loaded ids {7,9} give 7
     * updated, 9 added and 5 removed.
     */
    private void updateCards(Map<CardItem2, RemoteViews> cardItem2RemoteViewsMap) {
        SparseArray<CardItem2> newItems = new SparseArray<>();
        boolean hasChanged = false;
        for (Map.Entry<CardItem2, RemoteViews> entry : cardItem2RemoteViewsMap.entrySet()) {
            final CardItem2 item = entry.getKey();
            RemoteViews childView = entry.getValue();
            // Index into cachedItems, not a card id; -1 means this row has no card yet.
            int cardIndex = -1;
            for (int i = 0; i < cachedItems.size(); i++) {
                CardItem2 cacheItem = cachedItems.valueAt(i);
                if (cacheItem.id == item.id) {
                    cardIndex = i;
                    break;
                }
            }
            if (cardIndex >= 0) {
                // child card already exists
                int cardId = cachedItems.keyAt(cardIndex);
                // Removing the match here is what leaves only stale entries for the removal loop
                // below. It also means a second item with the same id would get a new card instead
                // of reusing this one.
                cachedItems.removeAt(cardIndex);
                updateCard(cardId, childView);
                newItems.put(cardId, item);
                hasChanged = true;
            } else {
                // child card NOT exists, add child card
                int cardId = addCard(HotelCard.buildHotelCard(getContext(), item),
                        HotelCard.createIgnorePopup(getContext(), item), item.checkinTime, item.checkoutTime);
                newItems.put(cardId, item);
            }
        }

        // Only cards whose rows the query no longer returned remain at this point.
        for (int j = 0; j < cachedItems.size(); j++) {
            final int cardId = cachedItems.keyAt(j);
            removeCard(cardId);
        }

        cachedItems = newItems;
        // Card times are only refreshed when at least one existing card was updated; new cards
        // already got their times from addCard.
        if (hasChanged) {
            int count = cachedItems.size();
            final int[] cardIds = new int[count];
            final long[] begins = new long[count];
            final long[] ends = new long[count];
            for (int i = 0; i < count; i++) {
                cardIds[i] = cachedItems.keyAt(i);
                begins[i] = cachedItems.valueAt(i).checkinTime;
                ends[i] = cachedItems.valueAt(i).checkoutTime;
            }
            if (count > 0) {
                changeCardsOrder(cardIds, begins, ends);
            }
        }

    }

    /**
     * Turns each cursor row into a CardItem2 using the column positions of PROJECTION; a null
     * cursor yields an empty list.
     */
    private List<CardItem2> parseItems(Cursor cursor) {
        List<CardItem2> items = new ArrayList<>();
        int count = cursor != null ? cursor.getCount() : 0;
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            CardItem2 item = new CardItem2();
            items.add(item);
            item.id = cursor.getLong(0);
            item.checkinTime = cursor.getLong(1);
            item.checkoutTime = cursor.getLong(2);
            item.roomType = cursor.getString(3);
            item.roomNum = cursor.getString(4);
            item.phoneNumbers = CardItem2.parsePhoneNumbers(cursor.getString(5));
            item.address = cursor.getString(6);
            item.hotelName = cursor.getString(7);
            item.geoLocation = cursor.getString(8);

            int nightNumber = cursor.getInt(11);
            item.checkoutDate = cursor.getString(12);
            // A row counts as having nights when night_number is positive or checkout_date is
            // non-empty, and only then is nights computed from the check-in and check-out
            // timestamps.
            item.hasNights = nightNumber > 0 || !TextUtils.isEmpty(item.checkoutDate);
            if (item.hasNights) {
                item.nights = DateUtil.daysBetween(item.checkinTime, item.checkoutTime);
            }

            item.beginShowTime = cursor.getLong(9);
            item.endShowTime = cursor.getLong(10);
        }

        return items;
    }

    private void loadCards() {
        // This is stamped before the asynchronous query starts, so it records when the load began,
        // not when the cards changed.
        lastUpdateTime = System.currentTimeMillis();

        Observable.just(this)
                .map(new Func1<HotelCardProvider, Map<CardItem2, RemoteViews>>() {
                    @Override
                    public Map<CardItem2, RemoteViews> call(HotelCardProvider provider) {

                        // One timestamp serves as both bounds, so the query selects rows whose
                        // show window strictly contains now. It drops rows with an empty
                        // hotel_name or a non-zero ignore_time and orders by check-in, newest
                        // first.
                        String timestamp = String.valueOf(System.currentTimeMillis());

                        try (Cursor cursor = getContext().getContentResolver().query(
                                DbUris.MmsHotelUris.uri, PROJECTION,
                                "hotel_name!= ? AND begin_show_date_time<? AND end_show_date_time>? AND ignore_time=0",
                                new String[] { "", timestamp, timestamp },
                                "checkin_date_time DESC")) {
                            List<CardItem2> items = parseItems(cursor);
                            Map<CardItem2, RemoteViews> items2 = new ArrayMap<>();
                            for (CardItem2 item : items) {
                                // 构建 View
                                items2.put(item, HotelCard.buildHotelCard(getContext(), item));
                            }

                            return items2;
                        } catch (Exception e) {
                            Log.w("HotelCardProvider", "", e);
                        }

                        return new ArrayMap<>();
                    }
                })
                .subscribeOn(WorkerScheduler.io)
                .observeOn(WorkerScheduler.cards)
                .subscribe(new Action1<Map<CardItem2, RemoteViews>>() {
                    @Override
                    public void call(Map<CardItem2, RemoteViews> cardItem2RemoteViewsMap) {
                        updateCards(cardItem2RemoteViewsMap);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.w("HotelCardProvider", "throwable :" + throwable.getMessage());
                    }
                });
    }

    @Override
    public void onClick2() {
        // Reloads only when the last load fell on a different calendar day, so rows whose show
        // window opened since then appear; clicks on the same day do nothing.
        if (!DateUtil.isSameDay(new Date(lastUpdateTime), new Date(System.currentTimeMillis()))) {
            loadCards();
        }
    }
}
