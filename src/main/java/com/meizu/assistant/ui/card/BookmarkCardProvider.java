/*
 * Shows up to five of the newest bookmarks on a card, and removes the card when there are none or
 * the query fails. The query runs on the io scheduler and the card is added, updated or removed on
 * the cards scheduler. A content observer, onDataChanged and the fold broadcast all lead to
 * reloads or partial updates. The same receiver also handles a local hourly-tick action that
 * refreshes the list of supported bookmark apps, at most once per 24 hours.
 */
package com.meizu.assistant.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.settings.CardFoldSetting;
import com.meizu.assistant.api.settings.GlobalCollectionSetting;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.base.BookmarkHelper;
import com.meizu.assistant.service.base.UrlNameManager;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.BookmarkAppInfo;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.cardmanager.CardProvider;
import com.meizu.assistant.ui.module.BookmarkCardBean;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class BookmarkCardProvider extends CardProvider{

    /**
     * Column order matters: queryBookmarks reads these by index 0 to 10 in exactly this order.
     */
    public static final String[] BOOKMARK_PROJECTION = new String[] {
            "_id", "uri", "icon1", "name", "package_name",
            "time", "type", "url_name",  "html_body_content",
            "custom_name", "uuid"
    };

    /**
     * Zero means no card is shown. showCard sets it from addCard and resets it to 0 after
     * removeCard.
     */
    private int cardId;
    private CardFoldSetting settings;
    private long lastFoldMillis;
    private GlobalCollectionSetting bookmarkPrefs;
    @Override
    public void onCreate(final Context context) {
        settings = ServiceLocator.getDataService().cardFoldSetting;
        bookmarkPrefs = ServiceLocator.getDataService().globalCollectionSetting;
        Observable.just(0).observeOn(WorkerScheduler.single).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer varArg) {
                loadBookmarkCard();
                // Called only for its side effect of creating the shared instance with this
                // context; onDestroy releases it.
                UrlNameManager.getInstance(context);
                registerReceivers();
                requestBookmarkApps();
            }
        });
    }

    @Override
    public void onDestroy() {
        Observable.just(0).observeOn(WorkerScheduler.single).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer varArg) {
                unregisterReceivers();
                UrlNameManager.getInstance(getContext()).release();
            }
        });
    }

    private void showCard(RemoteViews remoteViews) {
        if (remoteViews == null) {
            // A null view removes the existing card and resets cardId, so the next non-null view
            // adds a new card.
            if(cardId > 0){
                removeCard(cardId);
                cardId = 0;
            }
        }else if (cardId <= 0) {
            cardId = addCard(remoteViews, 0, 0);
        } else {
            updateCard(cardId, remoteViews);
        }
    }

    /**
     * Builds one bean per cursor row in row order. A null cursor counts as 0 rows and gives an
     * empty list. Each row is read at fixed column indexes and its uri is trimmed.
     */
    public static List<BookmarkCardBean> queryBookmarks(Cursor cursor) {
        List<BookmarkCardBean> list = new ArrayList<>();
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
        }
        // The row count is reported even when it is 0.
        Reporter.report("BookmarkCardProvider", "count:" + count);
        BookmarkCardBean bean;
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            bean = new BookmarkCardBean();
            list.add(bean);
            bean.id = cursor.getLong(0);
            bean.uri = cursor.getString(1);
            if (bean.uri != null) {
                bean.uri = bean.uri.trim();
            }
            bean.icon = cursor.getString(2);
            bean.title = cursor.getString(3);
            bean.packageName = cursor.getString(4);
            bean.time = cursor.getLong(5);
            bean.type = cursor.getString(6);
            bean.urlType = cursor.getString(7);
            bean.htmlBody = cursor.getString(8);
            bean.customName = cursor.getString(9);
            bean.uuid = cursor.getString(10);
        }
        return list;
    }

    private void loadBookmarkCard() {
        Observable.just(this).map(new Func1<BookmarkCardProvider, RemoteViews>() {
            @Override
            public RemoteViews call(BookmarkCardProvider bookmarkCardProvider) {
                // Runs first on each load, on the io thread, so the one-time introduce action is
                // sent before the first query.
                showIntroduceIfNeeded();
                Cursor cursor = null;
                RemoteViews remoteViews = null;
                try {
                    // Keeps only rows where uri or name is non-empty, newest first. The row cap of
                    // 5 rides inside the sort-order string as "limit 5".
                    cursor = getContext().getContentResolver().query(DbUris.BookmarkUris.uri,
                            BOOKMARK_PROJECTION,
                            "(uri!= ? or name != ?)", new String[]{"", ""},
                            "time DESC limit 5");
                    List<BookmarkCardBean> bookmarks = queryBookmarks(cursor);
                    // No rows leaves remoteViews null, and showCard then removes the card.
                    if (bookmarks != null && bookmarks.size() > 0) {
                        boolean folded = settings.isBookmarkFolded();
                        remoteViews = BookmarkCard.createCard(getContext(), bookmarks, folded);
                    }
                } catch (Exception e) {
                    Log.w("BookmarkCardProvider", "", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return remoteViews;
            }
        }).subscribeOn(WorkerScheduler.io).observeOn(WorkerScheduler.cards).subscribe(new Action1<RemoteViews>() {
                    @Override
                    public void call(RemoteViews remoteViews) {
                        showCard(remoteViews);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        t.printStackTrace();
                    }
                }
        );

    }

    private void showIntroduceIfNeeded() {
        // The labeled block is left early through break once the default-bookmark flag is set.
        // Otherwise the introduce action is sent and the flag set, so the action goes out at most
        // once while the flag is kept.
        has_add_default_bookmark:
        {
            boolean has = bookmarkPrefs.isDefaultBookmarkAdded();
            if (has) {
                break has_add_default_bookmark;
            }
            BookmarkHelper.sendAction(getContext(), "com.meizu.assistant.action.SETTING_BOOKMARK_INTRODUCE",
                    "", getContext().getPackageName());
            bookmarkPrefs.setDefaultBookmarkAdded(true);
        }
    }

    @Override
    protected void onDataChanged() {
        loadBookmarkCard();
    }

    /**
     * Bound to a main-looper handler. Any change at the bookmark URI or below (descendants are
     * included) triggers a full reload.
     */
    private final ContentObserver bookmarkObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            Reporter.report("BookmarkCardProvider", "onChange");
            loadBookmarkCard();
        }
    };

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter("BookmarkCard.ACTION_FOLD");
        // The same receiver is registered twice: with the Context for the fold action and with
        // LocalBroadcastManager for the elapsed-hours action. Both must be unregistered, which
        // unregisterReceivers does.
        getContext().registerReceiver(foldReceiver, intentFilter);

        IntentFilter filter = new IntentFilter("com.meizu.assistant.action.HOUR26_ELAPSED");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(foldReceiver, filter);
        getContext().getContentResolver().registerContentObserver(DbUris.BookmarkUris.uri, true, bookmarkObserver);
    }

    private void unregisterReceivers() {
        getContext().unregisterReceiver(foldReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(foldReceiver);
        getContext().getContentResolver().unregisterContentObserver(bookmarkObserver);
    }

    private final BroadcastReceiver foldReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            String action = intent.getAction();
            switch (action) {
                case "BookmarkCard.ACTION_FOLD":
                    long now = System.currentTimeMillis();
                    // Debounce: a fold broadcast within 300 ms of the last accepted one is
                    // ignored.
                    if (Math.abs(now - lastFoldMillis) < 300) {
                        return;
                    }
                    lastFoldMillis = now;
                    toggleFold();
                    break;
                case "com.meizu.assistant.action.HOUR26_ELAPSED":
                    // Only starts a check; requestBookmarkApps itself skips the request when less
                    // than 24 hours have passed.
                    requestBookmarkApps();
                    break;
            }

        }
    };

    /**
     * On the single worker it flips the "key_bookmark_fold" setting and builds the fold card for
     * the new state, then applies it to cardId on the cards scheduler as an animated partial
     * update.
     */
    private void toggleFold() {
        Observable.just(this).map(new Func1<BookmarkCardProvider, RemoteViews>() {

            @Override
            public RemoteViews call(BookmarkCardProvider integer) {
                boolean folded = settings.isBookmarkFolded();
                settings.setFolded("key_bookmark_fold", !folded);
                return   BookmarkCard.createFoldCard(getContext(), !folded);
            }
        }).subscribeOn(WorkerScheduler.single).observeOn(WorkerScheduler.cards)
                .subscribe(new Action1<RemoteViews>() {
                    @Override
                    public void call(RemoteViews remoteViews) {
                        updateCardPartialAnimated(cardId, remoteViews);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e("BookmarkCardProvider", "" + throwable.getMessage());
                    }
                });
    }

    private void requestBookmarkApps(){
        final long now = System.currentTimeMillis();
        long last = bookmarkPrefs.getLastPullTime();

        // 24*60*60*1000 = 86,400,000 ms. Because of Math.abs, a stored time up to a day in the
        // future also skips the request.
        if (Math.abs(now - last) < 24 * 60 * 60 * 1000) {
            return;
        }
        RequestManager2.getInstance(getContext()).getAppBookmarks(WorkerScheduler.io, new ResponseCallback<List<BookmarkAppInfo>>() {
            @Override
            public void onSuccess(int id, List<BookmarkAppInfo> list) {
                Reporter.report("BookmarkCardProvider", "requestBookmarkAppList onSuccess:" + ArrayUtil.joinCollection(list));
                // Stores the time captured before the request started, not the completion time.
                bookmarkPrefs.setSupportedAppListPullTime(now);
                bookmarkPrefs.saveSupportedAppList(list);
            }

            @Override
            public void onError(int id, Exception e) {
                // A failure saves nothing, so the next trigger tries again.
                Reporter.report("BookmarkCardProvider", "requestBookmarkAppList onFailed");
            }
        });
    }

}
