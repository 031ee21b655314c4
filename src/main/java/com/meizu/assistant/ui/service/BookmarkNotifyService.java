/*
 * Posts a one-off notification for the bookmark whose uuid arrives in the start intent. The
 * service enters the foreground on creation. Each start command then loads the bookmark on a
 * worker thread through the content resolver and posts a notification that opens it in reader
 * mode. On Android M and newer, a counter kept in the data service decides whether an introduction
 * action is added. Every path of the worker ends with stopSelf for its own start id.
 */
package com.meizu.assistant.ui.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.R;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.NotificationHelper;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.card.BookmarkCardProvider;
import com.meizu.assistant.ui.module.BookmarkCardBean;
import com.meizu.assistant.ui.util.PendingIntentUtil;

import java.util.List;

public class BookmarkNotifyService extends SafetyService {
    private static final String TAG = "BookmarkNotifyService";

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification();
    }

    public void startForegroundNotification() {
        final String channelId = NotificationHelper.createNotificationChannel2(
                this, "com.meizu.assistant.bookmark_notify.channelId", this.getString(R.string.bookmark), "");
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            startForeground(12, NotificationHelper.createNotificationBuilder(this, channelId).build());
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent or one without a uuid extra ends this start at once, without touching the
        // database.
        String uuid = intent != null ? intent.getStringExtra("uuid") : null;
        if (uuid == null) {
            Log.w(TAG, "intent is null!");
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        final String uuid2 = uuid;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<BookmarkCardBean> result = queryBookmarks(getApplicationContext(), uuid2);
                // An empty result, including null from a failed query, and a null first element
                // both stop this start without posting anything; only the first matching bookmark
                // is used.
                if (result == null || result.size() <= 0) {
                    stopSelf(startId);
                    return;
                }
                BookmarkCardBean bean = result.get(0);
                if (bean == null) {
                    stopSelf(startId);
                    return;
                }
                Log.d(TAG, "bean:" + bean);

                String title = bean.title;
                String text = bean.uri;
                String packageName = bean.packageName;
                long id = bean.id;
                String content = bean.htmlBody;
                String uuid = bean.uuid;
                String appname = AppUtil.getAppName(getApplicationContext(), packageName);

                appname = appname != null ? appname : "";
                // The text reads app name, " : ", then the title, or the uri when the title is
                // empty; for example, an app named Reader and an untitled bookmark give "Reader :
                // " followed by its uri.
                String pendingtext = TextUtils.isEmpty(title) ? text : title;
                if (appname != null) {
                    pendingtext = appname + " : " + pendingtext;
                }

                Intent pendingIntent = ActivityJump.createReaderModeIntent(getApplicationContext(), title, text, id, content, uuid);
                pendingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Using the bookmark id as the request code keeps one PendingIntent per bookmark,
                // so FLAG_UPDATE_CURRENT does not overwrite another bookmark's reader intent.
                PendingIntent pi = PendingIntentUtil.getActivitySafelyChecked(getApplicationContext(), (int) id, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT, true);

                final String channelId = NotificationHelper.createNotificationChannel2(getApplicationContext(),
                        "com.meizu.assistant.bookmark_notify.channelId", BookmarkNotifyService.this.getString(R.string.bookmark), "");
                final Context context = getApplicationContext();
                Notification.Builder builder = NotificationHelper.createNotificationBuilder(context, channelId);
                builder.setSmallIcon(R.drawable.icon_smart_remind).setContentTitle(getString(R.string.global_collection_tips))
                        .setContentText(pendingtext).setContentIntent(pi)
                        .setOngoing(false).setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_HIGH);

                int knowCount = 0;

                // While the stored count is below 3 the action is added, and the count is then
                // raised by one. Starting from 2, the action appears and 3 is stored. Starting
                // from 4, no action appears, and the raised value 5 is not stored, so the count
                // stays at 4.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    knowCount = ServiceLocator.getDataService().globalCollectionSetting.getKnowBookmarkCount();
                    if (knowCount < 3) {
                        Intent intent = ActivityJump.createBookmarkIntroduceIntent(getApplicationContext(), false);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("notificationId", id);
                        // Request code 1 is fixed, so all bookmark notifications share this
                        // PendingIntent, and FLAG_UPDATE_CURRENT replaces its notificationId extra
                        // with the newest bookmark id.
                        PendingIntent pendingIntent2 = PendingIntentUtil.getActivitySafelyChecked(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT, true);
                        Notification.Action knownAction = new Notification.Action.Builder(null, getString(R.string.know_bookmark), pendingIntent2).build();
                        builder.addAction(knownAction);
                    }
                    knowCount++;
                }

                Notification notification = builder.build();
                NotificationHelper.applyNotificationDefaults(BookmarkNotifyService.this.getApplication(), notification);
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    String tag = "BookmarkNotifyService";
                    // The tag plus the bookmark id identifies the notification, so notifying the
                    // same bookmark again replaces its earlier one.
                    nm.notify(tag, (int) id, notification);

                    if (knowCount < 5) {
                        ServiceLocator.getDataService().globalCollectionSetting.setKnowBookmarkCount(knowCount);
                    }
                }
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    public static List<BookmarkCardBean> queryBookmarks(Context context, String uuid) {
        Cursor cursor = null;
        try {
            // Matches rows whose uuid equals the argument, which is passed as a selection argument
            // rather than joined into the selection text.
            cursor = context.getContentResolver().query(
                    DbUris.BookmarkUris.uri,
                    BookmarkCardProvider.BOOKMARK_PROJECTION,
                    "uuid=?",
                    new String[]{uuid}, null);

            List<BookmarkCardBean> bookmarks = BookmarkCardProvider.queryBookmarks(cursor);

            return bookmarks;
        } catch (Exception e) {
            // Any failure while querying or reading rows is logged and returns null, which
            // onStartCommand treats like an empty result; the cursor is still closed in finally.
            Log.w(TAG, "", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public final void onDestroy() {
        SharedPreferencesUtil.flushQueuedWork();
        super.onDestroy();
    }
}
