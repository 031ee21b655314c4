package com.meizu.assistant.ui.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.meizu.assistant.R;
import com.meizu.assistant.service.module.TodoDao;
import com.meizu.assistant.tools.NotificationHelper;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.ui.card.TodoCardProvider;

public class TodoCheckService extends Service {
    private volatile Looper looper;
    private volatile TodoHandler handler;

    private boolean redeliver;
    private void setRedeliver(boolean redeliver) {
        this.redeliver = redeliver;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startTodoForeground(this, getString(R.string.todo), getString(R.string.card_settings_notepaper_summary));
        HandlerThread thread = new HandlerThread("TodoCheckService");
        thread.start();
        looper = thread.getLooper();
        handler = new TodoHandler(looper);
        setRedeliver(true);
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
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {

            // 同一_id在延迟期间再次到达则取消，否则加入延迟的队列消息中
            long _id = intent.getLongExtra("id", -1);
            if (_id > 0) {
                if (handler.hasMessages((int) _id)) {
                    TodoCardProvider.refreshTodoItem(getApplicationContext(), _id, false);
                    handler.removeMessages((int) _id);
                    handler.sendMessageDelayed(handler.obtainMessage(0, startId, 0), 1200);
                } else {
                    TodoCardProvider.refreshTodoItem(getApplicationContext(), _id, true);

                    Message msg = handler.obtainMessage();
                    msg.what = (int) _id;
                    msg.arg1 = startId;
                    msg.obj = intent;
                    handler.sendMessageDelayed(msg, 1200);
                }
            }
        }
        SharedPreferencesUtil.flushQueuedWork();
        // redeliver is set true in onCreate and never cleared, so a command not yet finished with
        // stopSelf is delivered again if the process is killed.
        return redeliver ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (looper != null) {
            // quitSafely lets messages that are already due run but drops delayed ones, so pending
            // status changes are lost when the service stops.
            looper.quitSafely();
        }
        super.onDestroy();
        SharedPreferencesUtil.flushQueuedWork();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void handleRemindIntent(Intent intent) {
        if (intent != null) {
            long _id = intent.getLongExtra("id", -1);
            if (_id > 0) {
                TodoDao.setStatus(getApplicationContext(), _id, true);
            }
        }
    }

    private final class TodoHandler extends Handler {

        TodoHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            handleRemindIntent((Intent) msg.obj);
            stopSelf(msg.arg1);
        }
    }
}
