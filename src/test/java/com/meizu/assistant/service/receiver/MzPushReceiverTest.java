/*
 * Broadcasts a push message carrying an express JSON payload and checks that it ends up as one row
 * in the server express table, matched by its mailNo. Idling the main looper delivers the
 * broadcast. Robolectric only records started services, so the test finds the recorded start of
 * MzPushService and runs that service itself. The row can appear after startCommand returns, so
 * the query polls every 100 ms until a row shows up or Waits.LIMIT_MS runs out.
 */
package com.meizu.assistant.service.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.meizu.assistant.Waits;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.service.service.MzPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MzPushReceiverTest {

    @Test
    public void expressPushEndsInServerExpressTable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String message = "{\"type\":\"express\",\"push\":{\"fromCp\":\"KD-100\",\"mailNo\":\"SF1001\","
                + "\"cpCode\":\"SF\",\"cpName\":\"SF Express\",\"title\":\"Parcel on its way\","
                + "\"logisticsStatus\":\"TRANSPORT\",\"logisticsGmtModified\":\"2026-12-14 10:00:00\"}}";
        app.sendBroadcast(new Intent("com.meizu.flyme.push.intent.MESSAGE").putExtra("message", message));
        ShadowLooper.idleMainLooper();

        // The system runs the service the receiver started.
        Intent intent = shadowOf(app).getNextStartedService();
        // Other service starts may be queued ahead of this one, so they are skipped.
        // getNextStartedService returns null once the queue is empty, so the loop always ends, and
        // assertNotNull then reports that no start was recorded.
        while (intent != null && !MzPushService.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        assertNotNull(intent);
        Robolectric.buildService(MzPushService.class, intent).create().startCommand(0, 1);

        int count = 0;
        // The loop stops at the first match. If LIMIT_MS were 5000, it would make at most 50
        // queries 100 ms apart.
        for (int i = 0; i < Waits.LIMIT_MS / 100 && count == 0; i++) {
            Thread.sleep(100);
            try (Cursor c = app.getContentResolver().query(DbUris.ServerExpressUris.uri, new String[]{"mailNo"},
                    "mailNo=?", new String[]{"SF1001"}, null)) {
                // A null cursor counts as zero rows, so polling goes on rather than failing at
                // once.
                count = c == null ? 0 : c.getCount();
            }
        }
        assertEquals(1, count);
    }
}
