package com.meizu.assistant.service.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.service.db.AssistantProvider;
import com.meizu.assistant.service.util.CtaUtil;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MmsServiceTest {

    @Test
    public void ignoreActionMarksTheTicketRow() throws Exception {
        Robolectric.setupContentProvider(AssistantProvider.class, "com.meizu.assistant.service.db.assistant");
        Application app = RuntimeEnvironment.getApplication();
        CtaUtil.acceptCta(app);

        ContentValues values = new ContentValues();
        values.put("view_flight_number", "CA1234");
        Uri row = app.getContentResolver().insert(DbUris.MmsPlaneUris.uri, values);
        long id = Long.parseLong(row.getPathSegments().get(1));

        // What a card's "ignore" button sends.
        Intent intent = new Intent("com.meizu.assistant.action.IGNORE_MMS_RECORD")
                .putExtra("assistant_extra.db_table_uri", DbUris.MmsPlaneUris.uri.toString())
                .putExtra("assistant_extra._id", id);
        Robolectric.buildService(MmsService.class, intent).create().startCommand(0, 1);

        long ignoreTime = 0;
        for (int i = 0; i < 100 && ignoreTime == 0; i++) {
            Thread.sleep(100);
            try (Cursor c = app.getContentResolver().query(DbUris.MmsPlaneUris.uri, new String[]{"ignore_time"},
                    "_id=?", new String[]{String.valueOf(id)}, null)) {
                c.moveToFirst();
                ignoreTime = c.getLong(0);
            }
        }
        assertTrue(ignoreTime > 0);
    }

    @Test
    public void flightSmsBecomesAPlaneTicketRow() throws Exception {
        Robolectric.setupContentProvider(AssistantProvider.class, "com.meizu.assistant.service.db.assistant");
        Application app = RuntimeEnvironment.getApplication();
        CtaUtil.acceptCta(app);

        // The code's test entry for an arriving SMS.
        Intent intent = new Intent("android.provider.Telephony.TEST_SMS_RECEIVED")
                .putExtra("sender", "95530")
                .putExtra("mms", "【东方航空】您已成功预订2017年04月26日MU5137航班，上海虹桥机场T2 08:00起飞，北京首都机场T3 10:15到达。");
        Robolectric.buildService(MmsService.class, intent).create().startCommand(0, 1);

        String flight = null;
        for (int i = 0; i < 100 && flight == null; i++) {
            Thread.sleep(100);
            try (Cursor c = app.getContentResolver().query(DbUris.MmsPlaneUris.uri, new String[]{"view_flight_number"},
                    null, null, null)) {
                if (c.moveToFirst()) {
                    flight = c.getString(0);
                }
            }
        }
        assertEquals("MU5137", flight);
    }

    @Test
    public void smsMatchingNothingIsKeptAsFailedParsed() throws Exception {
        Robolectric.setupContentProvider(AssistantProvider.class, "com.meizu.assistant.service.db.assistant");
        Application app = RuntimeEnvironment.getApplication();
        CtaUtil.acceptCta(app);

        Intent intent = new Intent("android.provider.Telephony.TEST_SMS_RECEIVED")
                .putExtra("sender", "13800138000")
                .putExtra("mms", "晚上一起吃饭吗？");
        Robolectric.buildService(MmsService.class, intent).create().startCommand(0, 1);

        String body = null;
        for (int i = 0; i < 100 && body == null; i++) {
            Thread.sleep(100);
            try (Cursor c = app.getContentResolver().query(DbUris.FailedParsedMmsUris.uri, new String[]{"body"},
                    "sender=?", new String[]{"13800138000"}, null)) {
                if (c.moveToFirst()) {
                    body = c.getString(0);
                }
            }
        }
        assertEquals("晚上一起吃饭吗？", body);
    }

    @After
    public void forgetAcceptance() throws Exception {
        // CtaUtil caches the acceptance in a static field, which outlives this test's application.
        Field cached = CtaUtil.class.getDeclaredField("ctaDialogEnabled");
        cached.setAccessible(true);
        cached.setBoolean(null, true);
    }
}
