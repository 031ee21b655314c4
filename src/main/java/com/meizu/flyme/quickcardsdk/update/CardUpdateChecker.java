/*
 * Keeps a card's list of recently used games in step with the local history and a server lookup.
 * syncCards runs on a background thread under a lock: it reads the history, compares it with the
 * records seen on the previous sync, raises times of items still present, drops items for records
 * that left the history, and fetches only records not seen before. Fetched items are merged with
 * the current ones, deduplicated and sorted newest first before the model's content is replaced
 * and the callback told. cachedUpdates and cardItems carry state between syncs; a failed fetch
 * removes its records from cachedUpdates so they are requested again.
 */
package com.meizu.flyme.quickcardsdk.update;

import com.meizu.flyme.quickcardsdk.cache.CardCacheHandler;
import com.meizu.flyme.quickcardsdk.internal.ThreadUtils;
import com.meizu.flyme.quickcardsdk.history.AppRecords;
import com.meizu.flyme.quickcardsdk.history.HistoryHelper;
import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickappsdk.data.QuickGameBean;
import com.meizu.flyme.quickcardsdk.network.DataCallback;
import com.meizu.flyme.quickcardsdk.network.RequestManager2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CardUpdateChecker {

    /**
     * Receives results of loadCard and checkUpdates; syncCards may be given a different callback.
     */
    private CardUpdateCallback<QuickCardModel> callback;
    private QuickCardModel quickCardModel;
    /**
     * History records seen on the last sync; compared with the next history read to split records
     * into kept, removed and new.
     */
    private List<AppRecords.AppRecord> cachedUpdates;
    /**
     * Items currently set as the model's content; null until the first successful fetch.
     */
    private List<CardItemModel> cardItems;
    /**
     * Serializes syncCards runs and guards cachedUpdates when a fetch fails.
     */
    private final Object lock = new Object();

    public CardUpdateChecker(QuickCardModel quickCardModel, CardUpdateCallback<QuickCardModel> callback) {
        this.callback = callback;
        this.quickCardModel = quickCardModel;
    }

    /**
     * Delegates to RequestManager2 with this checker's model and callback; withCache is passed
     * through unchanged.
     */
    public void loadCard(Map<String, Object> params, boolean withCache) {
        RequestManager2.getInstance().requestCardByModel(quickCardModel, params, withCache, callback);
    }

    public void notifyCardUpdated(final CardCacheHandler cardCacheHandler, final Map<String, Object> params) {
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                // Reloads through the cache handler off the main thread, passing the model's
                // higher content update time along with params.
                cardCacheHandler.loadCard(params, quickCardModel.getHigherContentUpdateTime());
            }
        });
    }

    /**
     * Same as syncCards with the callback given to the constructor.
     */
    public void checkUpdates() {
        syncCards(callback);
    }

    public void syncCards(final CardUpdateCallback<QuickCardModel> callback) {
        ThreadUtils.runOnBackground(new Runnable() {

            @Override
            public void run() {
                synchronized (lock) {
                    // The whole diff runs inside lock, so two syncs never interleave their reads
                    // and writes of cachedUpdates and cardItems.
                    final List<AppRecords.AppRecord> recentDownloads = HistoryHelper.queryRecentGames();
                    // Empty history reports error code 1 on the main thread and leaves
                    // cachedUpdates and cardItems untouched.
                    if (recentDownloads == null || recentDownloads.size() == 0) {
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("no history data", 1);
                            }
                        });
                        return;
                    }
                    boolean hasLocalUpdate = false;
                    List<AppRecords.AppRecord> recordsToUpdate = recentDownloads;
                    // Diffing needs a previous snapshot and existing items; otherwise every
                    // history record is fetched. Example: previous {a,b}, now {b,c}: keep {b},
                    // removed {a}, fetch {c}, with matches decided by AppRecord.equals.
                    if (cachedUpdates != null && cachedUpdates.size() != 0 && cardItems != null) {
                        List<AppRecords.AppRecord> recordsToKeep = new ArrayList<AppRecords.AppRecord>(recentDownloads);
                        recordsToKeep.retainAll(cachedUpdates);
                        // Raises the stored time of items whose kept record is newer; a true
                        // result alone leads to a success callback even when nothing is fetched.
                        hasLocalUpdate = refreshUpdateTimes(cardItems, recordsToKeep);

                        List<AppRecords.AppRecord> recordsRemoved = new ArrayList<>(cachedUpdates);
                        recordsRemoved.removeAll(recordsToKeep);
                        // Drops items for records that left the history, plus any repeated
                        // package, editing cardItems in place.
                        removeDuplicatePackages(cardItems, recordsRemoved);

                        recordsToUpdate = new ArrayList<>(recentDownloads);
                        recordsToUpdate.removeAll(recordsToKeep);
                    }
                    // The snapshot is replaced before the request finishes. A failed request takes
                    // its records back out of it so that they are fetched next time.
                    cachedUpdates = recentDownloads;

                    // Copied into a final local so the main-thread runnable can read it.
                    final boolean updated = hasLocalUpdate;
                    // Nothing new to fetch: success only if a kept record raised an item's time,
                    // otherwise error code 0.
                    if (recordsToUpdate == null || recordsToUpdate.size() == 0) {
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (updated) {
                                    // Re-sorts because refreshUpdateTimes changed times without
                                    // reordering the list.
                                    cardItems = dedupeAndSort(cardItems);
                                    quickCardModel.setContent(cardItems);
                                    callback.onSuccess(quickCardModel);
                                } else {
                                    callback.onFailure("no update data", 0);
                                }
                            }
                        });
                        return;
                    }
                    // Final copy kept for the callbacks, which pair response entries with these
                    // records by index.
                    final List<AppRecords.AppRecord> recordsToFetch = recordsToUpdate;
                    // The request callbacks call callback directly, without posting to the main
                    // thread as the branches above do.
                    RequestManager2.getInstance().requestGamesByPackages(extractPackageNames(recordsToUpdate), new DataCallback<List<QuickGameBean>>() {
                        @Override
                        public void onStart() {
                            callback.onStart();
                        }

                        @Override
                        public void onSuccess(List<QuickGameBean> response) {
                            // New items are added first, so when CardItemModel.equals treats a new
                            // and an existing item as equal, the HashSet in dedupeAndSort keeps
                            // the new one.
                            List<CardItemModel> newItems = buildCardItems(response, recordsToFetch);
                            if (cardItems != null) {
                                newItems.addAll(cardItems);
                            }
                            cardItems = dedupeAndSort(newItems);
                            quickCardModel.setContent(cardItems);
                            callback.onSuccess(quickCardModel);
                        }

                        @Override
                        public void onError(String error) {
                            // Removes the fetched records from the snapshot under lock so the next
                            // sync sees them as new and requests them again; other records stay.
                            synchronized (lock) {
                                if (cachedUpdates != null) {
                                    List<AppRecords.AppRecord> known = new ArrayList<>(cachedUpdates);
                                    known.removeAll(recordsToFetch);
                                    cachedUpdates = known;
                                }
                            }
                            // Error code 2 marks a failed request, distinct from 1 (no history)
                            // and 0 (nothing changed).
                            callback.onFailure(error, 2);
                        }
                    });
                }
            }
        });
    }

    /**
     * Duplicates are removed by CardItemModel.equals and hashCode, which also discards list order
     * before sorting. Example: items with times 5, 9, 7 come out as 9, 7, 5.
     */
    private List<CardItemModel> dedupeAndSort(List<CardItemModel> items) {
        HashSet<CardItemModel> set = new HashSet<>(items);
        List<CardItemModel> list = new ArrayList<CardItemModel>(set);
        Collections.sort(list, new UpdateTimeComparator());
        return list;
    }

    /**
     * Removes items whose package belongs to the given records, as well as repeated packages.
     */
    private void removeDuplicatePackages(List<CardItemModel> items, List<AppRecords.AppRecord> records) {
        // The set starts with the removed packages, so add fails both for those and for any later
        // item of a package already seen. Example: removed {a}, items [a, b, b]: a and the second
        // b are marked.
        if (items != null) {
            Set<String> set = new HashSet<>(extractPackageNames(records));
            List<CardItemModel> pendingRemoved = new ArrayList<>();
            for (CardItemModel model : items) {
                if (!set.add(model.getRpkPackageName())) {
                    pendingRemoved.add(model);
                }
            }
            // removeAll deletes every element equal to a marked item under CardItemModel.equals,
            // not only the marked instance.
            items.removeAll(pendingRemoved);
        }
    }

    /**
     * Keeps input order and duplicates, so requestGamesByPackages receives names in record order.
     */
    private List<String> extractPackageNames(List<AppRecords.AppRecord> records) {
        List<String> list = new ArrayList<>();
        for (AppRecords.AppRecord record : records) {
            list.add(record.getPackageName());
        }
        return list;
    }

    /**
     * Pairs games.get(i) with records.get(i); a response longer than records throws
     * IndexOutOfBoundsException, and a null response yields an empty list.
     */
    private List<CardItemModel> buildCardItems(List<QuickGameBean> games, List<AppRecords.AppRecord> records) {
        List<CardItemModel> items = new ArrayList<>();
        if (games != null) {
            for (int i = 0; i < games.size(); i++) {
                QuickGameBean game = games.get(i);
                CardItemModel mode = new CardItemModel();
                mode.setType(1);
                mode.setImage(game.getIconUrl());
                mode.setTitle(game.getName());
                mode.setRpkPackageName(game.getPackageName());
                mode.setRecentUpdateTime(records.get(i).getUpdateTime());
                items.add(mode);
            }
        }
        return items;
    }

    /**
     * Compares every record with every card, so cost grows as records times cards; a time is only
     * ever raised, and every card sharing the package is updated.
     */
    private boolean refreshUpdateTimes(List<CardItemModel> cards, List<AppRecords.AppRecord> records) {
        boolean updated = false;
        if (cards != null) {
            for (AppRecords.AppRecord record : records) {
                for (CardItemModel card : cards) {
                    if (record.getPackageName().equals(card.getRpkPackageName()) && record.getUpdateTime() > card.getRecentUpdateTime()) {
                        card.setRecentUpdateTime(record.getUpdateTime());
                        updated = true;
                    }
                }
            }
        }
        return updated;
    }

    /**
     * Raw Comparator used by dedupeAndSort; both arguments are cast to CardItemModel.
     */
    private class UpdateTimeComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareUpdateTime((CardItemModel) lhs, (CardItemModel) rhs);
        }

        public int compareUpdateTime(CardItemModel card1, CardItemModel card2) {
            // Arguments are swapped so the newest item sorts first; Long.compare avoids the
            // overflow an int-cast subtraction could hit.
            return Long.compare(card2.getRecentUpdateTime(), card1.getRecentUpdateTime());
        }
    }

}
