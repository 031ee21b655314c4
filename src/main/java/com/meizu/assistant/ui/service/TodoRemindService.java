package com.meizu.assistant.ui.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.meizu.assistant.R;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.service.module.TodoData;
import com.meizu.assistant.service.module.TodoDao;
import com.meizu.assistant.tools.NotificationHelper;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.tools.StringUtil;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.util.PendingIntentUtil;

/**
 * 发出代办的提醒通知。
 *
 */
public class TodoRemindService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.w("TodoRemindService", "onCreate");
        startTodoForeground(this, getString(R.string.todo), getString(R.string.card_settings_notepaper_summary));
    }

    public static void startTodoForeground(Service s, String name, String appName) {
        if (s == null) return;

        final String channelId = NotificationHelper.createNotificationChannel2(
                s, "com.meizu.assistant.todo_remind.channelId", name, appName);
        NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            s.startForeground(11, NotificationHelper.createNotificationBuilder(s, channelId).build());
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, final int startId) {
        // A missing intent, a missing extra (default -1) and any id of zero or less all end this
        // start without a database read.
        final long _id = intent != null ? intent.getLongExtra("_id", -1) : -1;
        if (_id <= 0) {
            Log.w("TodoRemindService", "intent is null!");
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                TodoData todo = TodoDao.getTodo(getApplication(), _id);
                if (todo == null || todo.remindTime <= 0) {
                    stopSelf(startId);
                    return;
                }
                String todoText = StringUtil.normalizeRelativeDate(todo.text);
                String todoName = getString(R.string.todo_remind);

                // content
                Intent i = ActivityJump.createTodoEditIntent(getApplicationContext(), _id, true);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                PendingIntent pi = PendingIntentUtil.getActivitySafely(getApplicationContext(), (int) _id, i, PendingIntent.FLAG_UPDATE_CURRENT);

                final String channelId = NotificationHelper.createNotificationChannel2(
                        getApplicationContext(), "com.meizu.assistant.todo_remind.channelId", getString(R.string.todo), "");
                Notification.Builder builder = NotificationHelper.createNotificationBuilder(TodoRemindService.this, channelId);
                builder.setSmallIcon(R.drawable.mz_stat_notify_remind).setContentTitle(todoName)
                        .setContentText(todoText).setContentIntent(pi).setOngoing(false).setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_HIGH);
                Notification notification = builder.build();
                NotificationHelper.applyNotificationDefaults(TodoRemindService.this.getApplication(), notification);
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    String tag = "TodoRemindService";
                    nm.notify(tag, (int) _id, notification);
                }

                // The exposure is reported even when no notification manager was available.
                UsageStatics.getInstance().reportNotifyExpose("todo_clock");
                stopSelf(startId);
            }
        }).start();
        // Runs on the calling thread right after the worker starts, so it does not wait for the
        // worker's work.
        SharedPreferencesUtil.flushQueuedWork();
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start commands.
        return null;
    }

    @Override
    public final void onDestroy() {
        SharedPreferencesUtil.flushQueuedWork();
        super.onDestroy();
    }
}
