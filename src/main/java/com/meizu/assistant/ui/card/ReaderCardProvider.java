/*
 * Shows one reading-progress card built from the last bookshelf record and removes it when no
 * usable record exists. loadData uses the cached record unless a query is forced or nothing is
 * cached; in that case it queries ReaderDao and saves any non-empty result before updateCard adds,
 * updates or removes the card. Progress broadcasts arrive at the static Receiver, which re-sends
 * them as a local broadcast. LocalReceiver picks that up and asks refreshHandler for a forced
 * reload, and refreshHandler merges a burst of events into a single load 80 ms after the last one.
 */
package com.meizu.assistant.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.module.BookShelfRecord;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.ui.cardmanager.CardProvider;
import com.meizu.assistant.ui.data.ReaderDao;

import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 阅读卡片
 *
 */
public class ReaderCardProvider extends CardProvider {

    private LocalReceiver localReceiver;//本地广播
    /**
     * A value of 0 means no card is shown; updateCard sets it back to 0 after removing the card.
     */
    private int cardId;//卡片id

    /**
     * Runs on the main looper and handles only message 1, which always forces a database query.
     */
    private final Handler refreshHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                loadData(true);
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Context context) {
        // On creation the receiver is registered and the card is shown from the cache when one
        // exists, without a forced query.
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                registerLocalReceiver();
                loadData(false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                unregisterLocalReceiver();
            }
        });
    }

    /**
     * When forced, or when the cache is empty, the query result takes over. A null result keeps
     * the cached record, and an empty result yields null without clearing the cache. Only a
     * non-empty result is saved to the cache.
     */
    private void loadData(final boolean forceQueryDb) {
        RxJavaUtil.postRunOnSingleObserveOnCard(new Func1<Integer, BookShelfRecord>() {
            @Override
            public BookShelfRecord call(Integer integer) {
                Log.d("ReaderCardProvider", "loadDataAsync forceQueryDb:" + forceQueryDb);
                BookShelfRecord localRecord = ServiceLocator.getDataService().readerCardCache.getLastRecord();
                if (forceQueryDb || null == localRecord) {
                    BookShelfRecord record = ReaderDao.queryBookShelfRecord(getContext());
                    if (null != record) {
                        if (record.isRecordEmpty) {
                            Log.i("ReaderCardProvider", "record is null");
                            localRecord = null;
                        } else {
                            localRecord = record;
                            ServiceLocator.getDataService().readerCardCache.saveLastRecord(record);
                        }
                    }
                }
                // Checked last, so it applies to both cached and freshly queried records; a null
                // return removes the card.
                return localRecord != null && localRecord.isLocalRecordEmpty() ? null : localRecord;
            }
        }, new Action1<BookShelfRecord>() {
            @Override
            public void call(BookShelfRecord o) {
                updateCard(o);
            }
        });
    }

    private void updateCard(BookShelfRecord record) {
        if (null == record) {
            if (cardId > 0) {
                removeCard(cardId);
                cardId = 0;
            }
        } else {
            RemoteViews view = ReaderCardViews.createCard(getContext(), record);
            if (cardId <= 0) {
                // Added without an ignore popup and with zero times.
                cardId = addCard(view, null, 0, 0);
            } else {
                updateCard(cardId, view);
            }
        }
    }

    private void registerLocalReceiver() {
        if (null == localReceiver) {
            localReceiver = new LocalReceiver();
            final IntentFilter filter = new IntentFilter();
            filter.addAction("com.meizu.assistant.third.action.READ_PROGRESS_CHANGED_LOCAL");
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
            localBroadcastManager.registerReceiver(localReceiver, filter);
        }
    }

    private void unregisterLocalReceiver() {
        if (null != localReceiver) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
            localBroadcastManager.unregisterReceiver(localReceiver);
            localReceiver = null;
        }
    }

    private void scheduleRefresh() {
        // Cancels any pending refresh before posting a new one. For example, events at 0, 50 and
        // 100 ms produce a single forced load at about 180 ms.
        if (refreshHandler.hasMessages(1)) {
            refreshHandler.removeMessages(1);
        }
        refreshHandler.sendEmptyMessageDelayed(1, 80);
    }

    /**
     * 监听本地阅读进度变化广播
     */
    public final class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    if ("com.meizu.assistant.third.action.READ_PROGRESS_CHANGED_LOCAL".equals(intent.getAction())) {
                        scheduleRefresh();
                    }
                }
            });
        }
    }

    /**
     * 将阅读进度变化广播转发为本地广播
     */
    public static final class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    Log.d("ReaderCardProvider", "action_read_progress_changed");
                    Intent intent = new Intent("com.meizu.assistant.third.action.READ_PROGRESS_CHANGED_LOCAL");
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                    localBroadcastManager.sendBroadcast(intent);
                }
            });
        }
    }
}
