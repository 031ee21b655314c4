/*
 * Checks the credit-bill reminder from database row to notification and back. A bill row due
 * within hours is inserted and RemindManager is created. The test then waits for a notification
 * tagged "credit_bill" with the row's id. Its content intent is replayed through
 * SmartRemindInteractionService, which must start a repayment activity and cancel the
 * notification.
 */
package com.meizu.assistant.ui.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.meizu.assistant.Waits;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.ui.service.SmartRemindInteractionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class SmartRemindTest {

    /**
     * Polls the supplier until it returns non-null, up to LIMIT_MS / 100 rounds of a 100 ms sleep
     * plus 100 ms of main-looper time; null comes back on timeout, so each caller asserts on the
     * result.
     */
    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        T result = value.get();
        for (int i = 0; i < Waits.LIMIT_MS / 100 && result == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            result = value.get();
        }
        return result;
    }

    /** A credit bill due within hours is reminded; tapping the reminder opens repayment and closes it. */
    @Test
    public void billDueSoonIsRemindedAndItsTapClosesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Smart reminders run only beside the voice assistant that supplies the location.
        PackageInfo alphame = new PackageInfo();
        alphame.packageName = "com.meizu.alphame";
        alphame.versionCode = 2000000;
        shadowOf(app.getPackageManager()).installPackage(alphame);
        long now = System.currentTimeMillis();
        ContentValues bill = new ContentValues();
        bill.put("bank_name", "CMB");
        bill.put("cur_money", "1234.50");
        bill.put("month", "3");
        bill.put("card_num", "6789");
        // The reminder is for the day after the due date.
        bill.put("cur_date_time", now - TimeUnit.DAYS.toMillis(1) + TimeUnit.HOURS.toMillis(2));
        bill.put("has_repayed", "0");
        bill.put("ignore_time", 0);
        bill.put("begin_show_date_time", now - TimeUnit.DAYS.toMillis(1));
        bill.put("end_show_date_time", now + TimeUnit.DAYS.toMillis(5));
        // The returned URI ends in the new row id, which is the notification id looked up below.
        int id = Integer.parseInt(app.getContentResolver().insert(DbUris.CreditBillUris.uri, bill).getLastPathSegment());

        RemindManager.getInstance(app);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = waitFor(() -> shadowOf(nm).getNotification("credit_bill", id));
        assertNotNull(posted);
        assertTrue(shadowOf(posted).getContentText().toString().contains("1234.50"));

        // getSavedIntent gives the intent wrapped in the PendingIntent, so the test runs the same
        // intent a tap would send.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(SmartRemindInteractionService.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildIntentService(SmartRemindInteractionService.class, tap).create().get().onStart(tap, 1);
        Intent repay = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull(repay);
        assertEquals("alipay", repay.getData().getAuthority());
        // waitFor stops on non-null, so the lambda maps a cancelled notification to TRUE and a
        // still-posted one to null; the assertion after it checks the final state.
        waitFor(() -> shadowOf(nm).getNotification("credit_bill", id) == null ? Boolean.TRUE : null);
        assertNull(shadowOf(nm).getNotification("credit_bill", id));
    }
}
