/*
 * Keeps AlarmManager alarms in step with to-do items whose remind time is after now. start
 * initializes the singleton: it binds the default prefs, runs refreshReminders once and registers
 * a content observer on the to-do URI so that each change reruns it. A refresh runs on the io
 * worker under the instance lock; it compares the queried items with the previous query, schedules
 * alarms for new or changed items and cancels alarms for stored ids that no longer have a future
 * reminder. The ids with alarms are kept as a comma-separated string in prefs and cached in memory
 * by getAlarmedIds, markAlarmed and unmarkAlarmed.
 */
package com.meizu.assistant.ui.cache;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.service.module.TodoDao;
import com.meizu.assistant.service.module.TodoData;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.service.TodoRemindService;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public final class RemindAlarmManager {

    @SuppressLint("StaticFieldLeak")
    private static final RemindAlarmManager INSTANCE = new RemindAlarmManager();

    private SharedPreferences prefs;
    private Application application;
    /**
     * Items returned by the previous refresh; null before the first one.
     */
    private List<TodoData> lastTodos;
    /**
     * Lazily loaded in-memory copy of the alarmed ids, written back to prefs on every change.
     */
    private List<Long> alarmedIds;

    private RemindAlarmManager() {
    }

    private void initialize(Application application) {
        this.application = application;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.application);
        // The first refresh runs before the observer is registered, so reminders that already
        // exist are scheduled at start.
        refreshReminders();

        this.application.getContentResolver().registerContentObserver(DbUris.TodoUris.uri,
                true, new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        refreshReminders();
                    }
                });
    }

    private void refreshReminders() {
        Observable.just(application)
                .map(new Func1<Context, Boolean>() {
                    @Override
                    public Boolean call(Context context) {
                        // lastTodos and alarmedIds are shared, so refreshes triggered by quick
                        // successive changes run one at a time.
                        synchronized (RemindAlarmManager.this) {
                        long current = System.currentTimeMillis();
                        List<TodoData> todos = TodoDao.queryRemindedAfter(context, current);
                        List<TodoData> added = new ArrayList<TodoData>();
                        for (TodoData todo : todos) {
                            TodoData exist = null;

                            if (lastTodos != null && lastTodos.size() > 0) {
                                for (TodoData t : lastTodos) {
                                    if (t == null || todo == null) {
                                        continue;
                                    }
                                    // A match needs the same _id, remindTime and text; if item 5
                                    // moves from T1 to T2 it counts as added and is scheduled
                                    // again, and the new alarm replaces the old one because both
                                    // use request code 5 with FLAG_UPDATE_CURRENT.
                                    if (t._id == todo._id && t.remindTime == todo.remindTime && TextUtils.equals(t.text, todo.text)) {
                                        exist = t;
                                        break;
                                    }
                                }
                            }

                            if (exist == null) {
                                added.add(todo);
                            }
                        }

                        // Replaced before scheduling, so the next refresh compares against this
                        // query even if scheduling throws.
                        lastTodos = todos;

                        for (TodoData todo : added) {
                            long id = todo._id;
                            long remindTime = todo.remindTime;

                            // Only strictly future times get an alarm.
                            if (remindTime > current) {
                                schedule(remindTime, id);
                            }
                        }

                        // Iterates a copy because cancel2 removes ids from alarmedIds through
                        // unmarkAlarmed, which would otherwise break this loop.
                        List<Long> alarmednames = new ArrayList<Long>(getAlarmedIds());
                        for (Long id : alarmednames) {
                            boolean voided = false;
                            for (TodoData todo : todos) {
                                // An id is kept only if the current query still holds it with a
                                // remind time after current; ids that are missing or have no
                                // future time are cancelled.
                                if (todo._id == id && todo.remindTime > current) {
                                    voided = true;
                                    break;
                                }
                            }
                            if (!voided) {
                                cancel2(id);
                            }
                        }

                        return true;
                        }
                    }
                })
                .subscribeOn(WorkerScheduler.io)
                .observeOn(WorkerScheduler.single)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.w("RemindAlarmManager", "", throwable);
                    }
                });
    }

    @SuppressLint("ObsoleteSdkInt")
    private void schedule(long time, long id) {
        Context context = application;
        Intent intent = new Intent();
        intent.setClass(context, TodoRemindService.class);
        intent.putExtra("_id", id);
        AlarmManager alm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The request code is the id cast to int, the same code cancel2 uses to look this
        // PendingIntent up.
        PendingIntent pi = PendingIntent.getService(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // From API 19 set() may be delivered inexactly, so setExact is used there to fire at the
        // remind time.
        if (Build.VERSION.SDK_INT < 19) {
            alm.set(AlarmManager.RTC_WAKEUP, time, pi);
        } else {
            alm.setExact(AlarmManager.RTC_WAKEUP, time, pi);
        }
        Log.d("RemindAlarmManager", "schedule id = " + id);
        markAlarmed(id);
    }

    private void cancel2(long id) {
        Context context = application;
        // This intent has no _id extra, but PendingIntent matching ignores extras, so it still
        // finds the one schedule created.
        Intent intent = new Intent();
        intent.setClass(context, TodoRemindService.class);
        AlarmManager alm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, and then there is
        // nothing to cancel.
        PendingIntent pi = PendingIntent.getService(context, (int) id, intent, PendingIntent.FLAG_NO_CREATE);
        if (pi != null) {
            alm.cancel(pi);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel("TodoRemindService", (int) id);
        Log.d("RemindAlarmManager", "cancel id = " + id);

        unmarkAlarmed(id);
    }

    /**
     * Parses the stored string once, so "12,40" becomes [12, 40]; a missing or empty value gives
     * an empty list, and later calls return the cached list.
     */
    private List<Long> getAlarmedIds() {
        if (alarmedIds != null) {
            return alarmedIds;
        }

        String text = prefs.getString("todo_alarmed_ids", null);

        long[] longs = ArrayUtil.splitToLongArray(text, ",");
        List<Long> array = new ArrayList<Long>();
        if (longs != null && longs.length > 0) {
            for (long l : longs) {
                array.add(l);
            }
        }

        alarmedIds = array;
        return array;
    }

    @SuppressLint("CommitPrefEdits")
    private void markAlarmed(long id) {
        alarmedIds = getAlarmedIds();

        if (alarmedIds.contains(id)) {
            return;
        }

        // Appending 7 to [12, 40] stores "12,40,7".
        alarmedIds.add(id);
        SharedPreferencesUtil.applyOrCommit(
                prefs.edit().putString("todo_alarmed_ids", ArrayUtil.joinCollection(alarmedIds, null, null, ","))
        );
    }

    @SuppressLint("CommitPrefEdits")
    private void unmarkAlarmed(long id) {
        alarmedIds = getAlarmedIds();

        if (!alarmedIds.contains(id)) {
            return;
        }

        // The id is a primitive long, so this calls remove(Object) with the boxed value and
        // removes it by value, not by index.
        alarmedIds.remove(id);
        SharedPreferencesUtil.applyOrCommit(
                prefs.edit().putString("todo_alarmed_ids", ArrayUtil.joinCollection(alarmedIds, null, null, ","))
        );
    }

    /**
     * Calling this sets up the singleton, runs a first refresh and starts observing to-do changes.
     */
    public static void start(Application application) {
        INSTANCE.initialize(application);
    }
}
