package com.meizu.assistant.ui.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.meizu.assistant.Waits;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.ui.service.TodoRemindService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TodoRemindTest {

    /** A todo with a remind time gets an alarm, and the alarm's service posts the reminder, then stops. */
    @Test
    public void todoWithRemindTimeAlarmsAndPostsItsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues todo = new ContentValues();
        todo.put("text", "call the dentist");
        todo.put("status", 0);
        // 3600_000 ms is one hour ahead of now, so the reminder lies in the future and needs an
        // alarm.
        todo.put("remindTime", System.currentTimeMillis() + 3600_000L);
        // Takes the row id from the last path segment of the returned URI. The id is also the
        // expected notification id.
        long id = Long.parseLong(app.getContentResolver().insert(DbUris.TodoUris.uri, todo).getLastPathSegment());

        RemindAlarmManager.start(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Polls every 100 ms for at most about Waits.LIMIT_MS. Each round runs the main looper so
        // that a scheduling step posted to it can run.
        for (int i = 0; i < Waits.LIMIT_MS / 100 && alarms.peekNextScheduledAlarm() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);

        // Robolectric does not fire the alarm by itself, so the test reads the exact intent the
        // alarm would deliver.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TodoRemindService.class.getName(), fired.getComponent().getClassName());
        // Starts the service by hand with the alarm's intent, using flags 0 and startId 1.
        TodoRemindService service = Robolectric.buildService(TodoRemindService.class, fired).create().startCommand(0, 1).get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = null;
        for (int i = 0; i < Waits.LIMIT_MS / 100 && posted == null; i++) {
            Thread.sleep(100);
            posted = shadowOf(nm).getNotification("TodoRemindService", (int) id);
        }
        assertNotNull(posted);
        assertEquals("call the dentist", shadowOf(posted).getContentText().toString());
        // Its work done, the service stops itself; the reminder stays.
        for (int i = 0; i < Waits.LIMIT_MS / 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(100);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
