/*
 * Shows a card with today's phone usage, built from the first row of a behavior content provider:
 * the active time, the pickup count and up to five icons of the most-used apps. Loading runs on
 * the single worker scheduler and the finished RemoteViews go to the cards scheduler, where the
 * card is added once and then updated. A null cursor schedules up to five retries through a
 * main-thread Handler, 2000 ms apart. A broadcast flips the stored fold state, and a partial,
 * animated view update follows.
 */
package com.meizu.assistant.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.api.settings.SettingManager;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.BitmapUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.cardmanager.CardProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class BehaviorCardProvider extends CardProvider{

    /**
     * Queried with no projection, so loadTodayBehavior reads the provider's columns by position: 0
     * is the date, 2 is the active time, 3 is the pickup count and 4 is the app usage string.
     */
    public static final Uri behaviorUri = Uri.parse("content://com.meizu.alphame.behavior.provider/today_simple");
    /**
     * Zero or below means no card has been added yet; showCard then calls addCard and stores the
     * returned id here.
     */
    private int cardId;
    /**
     * Set only in onCreate. onStart compares against it so that it does not reload right after the
     * first load.
     */
    private long lastEnterMillis;
    /**
     * Time of the last accepted fold broadcast, used by foldReceiver to drop repeats that arrive
     * within 300 ms.
     */
    private long lastFoldMillis;
    /**
     * Counts retries after a null cursor, capped at 5.
     */
    private int retryCount = 0;
    /**
     * Bound to the main looper, so retryRunnable runs on the main thread, and loadTodayBehavior
     * hands the query back to a worker from there.
     */
    private Handler handler;
    // 轮询策略
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run(){
            loadTodayBehavior();
        }
    };



    @Override
    protected void onCreate(Context context) {
        Log.d("BehaviorCardProvider", "onCreate");
        // Recorded before the first load so that an onStart shortly after creation skips a second
        // query.
        lastEnterMillis = System.currentTimeMillis();
        handler = new Handler(Looper.getMainLooper());
        // Registering the receiver and the first query both run on the single worker scheduler,
        // off the caller's thread.
        Observable.just(0).observeOn(WorkerScheduler.single).subscribe(new Action1<Integer>(){
            @Override
            public void call(Integer varArg) {
                registerFoldReceiver();
                loadTodayBehavior();
            }
        });
    }

    @Override
    protected void onStart() {
        Log.d("BehaviorCardProvider", "onEnterPage");
        // Reloads only when more than 5000 ms have passed since lastEnterMillis. Because that
        // value is never refreshed, every start later than 5 s after creation reloads.
        if (Math.abs(System.currentTimeMillis() - lastEnterMillis)
                > 5000) {
            loadTodayBehavior();
        }
    }


    @Override
    protected void onRefresh() {
        // Cancels a pending retry. A load already in flight still runs.
        handler.removeCallbacks(retryRunnable);
    }

    @Override
    protected void onDestroy() {
        Observable.just(0).observeOn(WorkerScheduler.single).subscribe(new Action1<Integer>(){
            @Override
            public void call(Integer varArg) {
                // Passing null removes every pending callback and message on this handler,
                // including a queued retry, before the receiver is unregistered.
                handler.removeCallbacksAndMessages(null);
                unregisterFoldReceiver();
            }
        });
    }

    private void registerFoldReceiver() {
        IntentFilter intentFilter = new IntentFilter("BehaviorCard.ACTION_FOLD");
        getContext().registerReceiver(foldReceiver, intentFilter);
    }

    private void unregisterFoldReceiver() {
        getContext().unregisterReceiver(foldReceiver);
    }

    private void loadTodayBehavior() {
        // The map step runs on WorkerScheduler.single and returns null when the query fails or
        // throws. The subscriber on WorkerScheduler.cards ignores null, so the card that is
        // already shown stays.
        Observable.just(0).map(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer obj) {
                Cursor cursor = null;
                RemoteViews views = null;
                try {
                    cursor = getContext().getContentResolver().query(behaviorUri, null, null, null, null);
                    if (cursor != null) {
                        Log.d("BehaviorCardProvider", "updateBehaviour query success");
                        // Only the first row is read.
                        cursor.moveToFirst();
                        long date = cursor.getLong(0);
                        int activeTime = cursor.getInt(2);
                        int pickupCount = cursor.getInt(3);
                        String appInfo = cursor.getString(4);
                        List<AppUsageItem> appList = parseAppUsage(appInfo);
                        // The fold state is read at build time, so a reload reflects the latest
                        // toggle.
                        views = BehaviorCard.buildView(getContext(), date, activeTime, pickupCount, appList, isFolded());
                    } else {
                        Log.i("BehaviorCardProvider", "updateBehaviour fail, mRetryCnt = " + retryCount);
                        // At most 5 retries, 2000 ms apart; after that a null cursor only logs.
                        // The count is not reset in this class.
                        if (retryCount < 5) {
                            retryCount++;
                            handler.postDelayed(retryRunnable, 2000);
                        }
                    }
                } catch (Exception e) {
                    // Any read failure, such as a missing row or a bad usage string, is only
                    // logged, and views stays null.
                    Log.w("BehaviorCardProvider", "get today behavior error!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return views;
            }
        }).subscribeOn(WorkerScheduler.single).observeOn(WorkerScheduler.cards).subscribe(new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews remoteViews) {
                if (remoteViews != null) {
                    showCard(remoteViews);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.w("BehaviorCardProvider", "error:" + throwable.getMessage());
            }
        });

    }

    private void showCard(RemoteViews remoteViews) {
        Log.d("BehaviorCardProvider", "updateCard " + cardId + ", " + remoteViews);
        // The first non-null view adds the card and stores its id; later views update that same
        // card.
        if (cardId <= 0) {
            cardId = addCard(remoteViews, 0, 0);
        } else {
            updateCard(cardId, remoteViews);
        }
    }

    /**
     * Turns the '|'-separated usage string into a list of at most 5 items that carry icons, sorted
     * by usage time, longest first. Empty or null input gives an empty list. For example, the
     * entry "a.b={3, 1200}" gives package "a.b" and time 1200, taken from after ", " up to the
     * last character.
     */
    private List<AppUsageItem> parseAppUsage(String info) {
        List<AppUsageItem> appList = new ArrayList<>();
        if(!TextUtils.isEmpty(info)){
            List<AppUsageItem> tempList = new ArrayList<>();
            String[] split = info.split("\\|");
            for (int i = 0; i < split.length; i++) {
                String[] values = split[i].split("=");
                String packageName = values[0];
                String usageTimes = values[1];
                String usageTime = usageTimes.substring(usageTimes.indexOf(", ") + 2, usageTimes.length() - 1);
                long time = Long.parseLong(usageTime);
                // Apps used less than 500 are dropped before sorting and never get an icon.
                if (time >= 500) {
                    tempList.add(new AppUsageItem(packageName, null, time));
                }
            }
            Collections.sort(tempList, new Comparator<AppUsageItem>() {
                @Override
                public int compare(AppUsageItem appUsageItem, AppUsageItem appUsageItem2) {
                    // Sorts in descending order: the larger usageTime comes first.
                    return (int)(appUsageItem2.usageTime - appUsageItem.usageTime);
                }
            });
            int iconCount = 0;
            int outWidth = getContext().getResources().getDimensionPixelSize(R.dimen.card_behavior_icon_size);
            PackageManager pm = getContext().getPackageManager();
            for (AppUsageItem appUsageItem : tempList) {
                // Counts only apps whose icon resolved. An app with a null icon or a failed lookup
                // is skipped without using one of the 5 slots, so the loop can read past the fifth
                // entry.
                if (iconCount < 5) {
                    try{
                        Drawable drawable = AppUtil.getAppIcon(getContext(), appUsageItem.packageName, pm);
                        if (drawable != null) {
                            iconCount++;
                            // Each icon is scaled to a square bitmap with the
                            // card_behavior_icon_size dimension as both width and height.
                            Bitmap bm = BitmapUtil.drawableToBitmap(drawable, outWidth, outWidth, true);
                            appList.add(new AppUsageItem(appUsageItem.packageName, bm, appUsageItem.usageTime));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }catch (final Error e){
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
        }
        return appList;
    }

    /**
     * Holds a package name, its usage time and, after parseAppUsage's second pass, its scaled
     * icon; the icon is null in the intermediate sorted list.
     */
    public class AppUsageItem {
        String packageName;
        Bitmap icon;
        long usageTime;

        public AppUsageItem(String packageName, Bitmap icon, long usageTime) {
            this.packageName = packageName;
            this.icon = icon;
            this.usageTime = usageTime;
        }
    }


    private boolean isFolded() {
        return SettingManager.getInstance(getContext()).cardFoldSetting.isBehaviorCardFolded();
    }

    private void saveFoldState(boolean isFold) {
        // Written under the key "key_behavior_card_fold"; isFolded reads the state back through
        // isBehaviorCardFolded.
        SettingManager.getInstance(getContext()).cardFoldSetting.setFolded("key_behavior_card_fold", isFold);
    }

    private final BroadcastReceiver foldReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if ("BehaviorCard.ACTION_FOLD".equals(action)) {
                long now = System.currentTimeMillis();
                // Debounce: a fold broadcast within 300 ms of the last accepted one, in either
                // direction, is ignored.
                if (Math.abs(now - lastFoldMillis) < 300) {
                    return;
                }
                toggleFold(now);
            }
        }
    };

    /**
     * Stores the time for the debounce check, then on the single worker reads the fold state,
     * saves its inverse and builds the collapsed view for the new state. The view is applied to
     * cardId on the cards scheduler as an animated partial update.
     */
    private void toggleFold(final long now) {
        lastFoldMillis = now;
        Observable.just(0).map(new Func1<Integer, RemoteViews>() {

            @Override
            public RemoteViews call(Integer integer) {
                boolean folded = isFolded();
                saveFoldState(!folded);
                return BehaviorCard.buildCollapsedView(getContext(), !folded);
            }
        }).subscribeOn(WorkerScheduler.single).observeOn(WorkerScheduler.cards).subscribe(new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews remoteViews) {
                updateCardPartialAnimated(cardId, remoteViews);
            }
        });
    }

}
