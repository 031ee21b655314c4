/*
 * Drives MmsService with intents and checks the rows it leaves through AssistantProvider: an
 * ignore action stamps ignore_time, test SMS intents become plane, train, hotel, credit bill,
 * traffic violation or phone fare rows (or are kept as failed-parsed), and a plane push changes
 * only the row of its own flight. Each test registers the provider and calls CtaUtil.acceptCta
 * before starting the service. The service's writes are checked by polling the provider every 100
 * ms, up to Waits.LIMIT_MS. The @After method clears CtaUtil's static cache, because that cache
 * would otherwise carry one test's acceptance into the next.
 */
package com.meizu.assistant.service.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.meizu.assistant.Waits;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.service.base.MmsDbHelper;
import com.meizu.assistant.service.db.AssistantProvider;
import com.meizu.assistant.service.module.mms.MmsRecord;
import com.meizu.assistant.service.util.CtaUtil;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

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
        // Each test registers AssistantProvider under this authority itself, so resolver calls
        // from the test and from the service have a provider to reach.
        Robolectric.setupContentProvider(AssistantProvider.class, "com.meizu.assistant.service.db.assistant");
        Application app = RuntimeEnvironment.getApplication();
        // Acceptance must be in place before the service starts; forgetAcceptance resets it after
        // the test.
        CtaUtil.acceptCta(app);

        ContentValues values = new ContentValues();
        values.put("view_flight_number", "CA1234");
        Uri row = app.getContentResolver().insert(DbUris.MmsPlaneUris.uri, values);
        // The new row's id is the second path segment of the returned URI; for example, a URI
        // ending in /table/7 gives 7.
        long id = Long.parseLong(row.getPathSegments().get(1));

        // What a card's "ignore" button sends.
        Intent intent = new Intent("com.meizu.assistant.action.IGNORE_MMS_RECORD")
                .putExtra("assistant_extra.db_table_uri", DbUris.MmsPlaneUris.uri.toString())
                .putExtra("assistant_extra._id", id);
        // startCommand calls onStartCommand directly, with flags 0 and startId 1; nothing here
        // goes through the system's service start.
        Robolectric.buildService(MmsService.class, intent).create().startCommand(0, 1);

        long ignoreTime = 0;
        for (int i = 0; i < Waits.LIMIT_MS / 100 && ignoreTime == 0; i++) {
            Thread.sleep(100);
            try (Cursor c = app.getContentResolver().query(DbUris.MmsPlaneUris.uri, new String[]{"ignore_time"},
                    "_id=?", new String[]{String.valueOf(id)}, null)) {
                // The row was inserted above, so moveToFirst finds it. A read of 0 means the row
                // is not marked yet and keeps the loop going.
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
        for (int i = 0; i < Waits.LIMIT_MS / 100 && flight == null; i++) {
            Thread.sleep(100);
            try (Cursor c = app.getContentResolver().query(DbUris.MmsPlaneUris.uri, new String[]{"view_flight_number"},
                    null, null, null)) {
                // The plane table starts with no rows in this test, so any row that appears comes
                // from this SMS.
                if (c.moveToFirst()) {
                    flight = c.getString(0);
                }
            }
        }
        assertEquals("MU5137", flight);
    }

    @Test
    public void planePushUpdatesOnlyItsOwnFlight() throws Exception {
        Robolectric.setupContentProvider(AssistantProvider.class, "com.meizu.assistant.service.db.assistant");
        Application app = RuntimeEnvironment.getApplication();
        CtaUtil.acceptCta(app);
        // Two stored flights between the same cities, on different days.
        app.getContentResolver().insert(DbUris.MmsPlaneUris.uri, flight("CA1234", "2026/12/20"));
        app.getContentResolver().insert(DbUris.MmsPlaneUris.uri, flight("MU5678", "2026/12/21"));

        Intent intent = new Intent("com.meizu.assistant.action.ACTION_TEST_PLANE_PUSH")
                .putExtra("flight", "{\"flightNo\":\"CA1234\",\"flightDepcode\":\"PEK\",\"flightArrcode\":\"SHA\","
                        + "\"flightDeptimePlanDate\":\"2026-12-20 08:00\",\"flightState\":\"延误\","
                        + "\"FlightDep\":\"北京\",\"FlightArr\":\"上海\"}");
        Robolectric.buildService(MmsService.class, intent).create().startCommand(0, 1);

        String state = null;
        for (int i = 0; i < Waits.LIMIT_MS / 100 && state == null; i++) {
            Thread.sleep(100);
            // value returns null while flight_state is null, which keeps polling; a missing row
            // would return "no row" and end the loop with a failing assert.
            state = value(app, "flight_state", "CA1234");
        }
        assertEquals("延误", state);
        // The other flight keeps its number and gets none of the push's data.
        assertEquals("", value(app, "flight_state", "MU5678"));
    }

    /**
     * Builds a plane row with the same route for every call; only the number and the departure
     * date vary.
     */
    private static ContentValues flight(String number, String date) {
        ContentValues values = new ContentValues();
        values.put("view_flight_number", number);
        values.put("formatted_dep_date", date);
        values.put("flight_depcode", "PEK");
        values.put("flight_arrcode", "SHA");
        values.put("view_depart_city", "北京");
        values.put("view_arrive_city", "上海");
        return values;
    }

    private static String value(Application app, String column, String number) {
        try (Cursor c = app.getContentResolver().query(DbUris.MmsPlaneUris.uri, new String[]{column},
                "view_flight_number=?", new String[]{number}, null)) {
            // "no row" instead of null separates a missing row from a row whose column is null.
            return c.moveToFirst() ? c.getString(0) : "no row";
        }
    }

    @Test
    public void smsMatchingNothingIsKeptAsFailedParsed() throws Exception {
        Robolectric.setupContentProvider(AssistantProvider.class, "com.meizu.assistant.service.db.assistant");
        Application app = RuntimeEnvironment.getApplication();
        CtaUtil.acceptCta(app);

        Intent intent = new Intent("android.provider.Telephony.TEST_SMS_RECEIVED")
                .putExtra("sender", "13800138000")
                .putExtra("mms", "晚上一起吃饭吗？");
        // A message that matches no parser; the check below looks for it in the failed-parsed
        // table under its sender.
        Robolectric.buildService(MmsService.class, intent).create().startCommand(0, 1);

        String body = null;
        for (int i = 0; i < Waits.LIMIT_MS / 100 && body == null; i++) {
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

    /** A kept SMS is found again by its sender, written with a plus sign, when the parser is updated for it. */
    @Test
    public void failedParsedSmsIsFoundAgainByItsSender() throws Exception {
        Robolectric.setupContentProvider(AssistantProvider.class, "com.meizu.assistant.service.db.assistant");
        Application app = RuntimeEnvironment.getApplication();
        CtaUtil.acceptCta(app);
        ContentValues row = new ContentValues();
        row.put("sender", "+8613800138000");
        row.put("body", "晚上一起吃饭吗？");
        row.put("time", System.currentTimeMillis());
        // The row is written straight through the provider, so this test calls
        // MmsDbHelper.querySms without running the service at all.
        app.getContentResolver().insert(DbUris.FailedParsedMmsUris.uri, row);

        // The sender is passed in exactly the stored form, with its plus sign; the test expects
        // one record back with the stored body.
        List<MmsRecord> records = MmsDbHelper.querySms(app, Collections.singletonList("+8613800138000"), 864000000L, 100);
        assertEquals(1, records.size());
        assertEquals("晚上一起吃饭吗？", records.get(0).getBody());
    }

    @Test
    public void eachOtherKindOfSmsBecomesItsTableRow() throws Exception {
        Robolectric.setupContentProvider(AssistantProvider.class, "com.meizu.assistant.service.db.assistant");
        Application app = RuntimeEnvironment.getApplication();
        CtaUtil.acceptCta(app);
        // One SIM in slot 0: a phone fare is kept per SIM (IMSI).
        org.robolectric.shadows.ShadowServiceManager.addBinderService("iphonesubinfo",
                com.android.internal.telephony.IPhoneSubInfo.class, new SimIds());
        org.robolectric.Shadows.shadowOf(app.getSystemService(android.telephony.SubscriptionManager.class))
                .setActiveSubscriptionInfos(org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
                        .newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());

        // Each call runs a fresh service instance and does not wait; all results are polled for
        // afterwards.
        receiveSms("12306", "【铁路客服】订单EA12345678,张三您已购5月1日G1234次8车12A号北京南站14:30开,检票口15。");
        receiveSms("95010", "【携程】您预订的深圳大酒店已确认，入住日期2017-04-08，离店日期2017-04-09，房型大床房，1间，地址：深圳市福田区深南大道1号，电话0755-12345678。");
        receiveSms("95555", "【招商银行】您尾号1234的信用卡本期账单金额人民币5,888.50元，最低还款588.85元，到期还款日2017年05月08日。");
        receiveSms("12123", "【交管12123】您的小型汽车粤B12345于2017年04月20日10:30在深南大道实施违反禁止标线指示的违法行为，罚款200元，记3分。");
        receiveSms("10086", "【中国移动】尊敬的客户，您的话费余额为5.20元，已欠费0.00元，请及时充值。");

        // waitForValue reads the first row of a table; each table gets at most one row from these
        // messages, so the first row is that message's row.
        assertEquals("G1234", waitForValue(app, DbUris.MmsTrainUris.uri, "view_train_number"));
        assertEquals("14:30", waitForValue(app, DbUris.MmsTrainUris.uri, "view_depart_time"));
        assertEquals("深圳大酒店", waitForValue(app, DbUris.MmsHotelUris.uri, "hotel_name"));
        // The message says "5,888.50"; the stored amount has the thousands comma removed.
        assertEquals("5888.50", waitForValue(app, DbUris.CreditBillUris.uri, "cur_money"));
        assertEquals("粤B12345", waitForValue(app, DbUris.TrafficViolationUris.uri, "car_num"));
        assertEquals("5.20", waitForValue(app, DbUris.TelephonyFareUris.uri, "available_money"));
    }

    /** The SIM's subscriber service: the IMSI of the SIM in slot 0. */
    private static class SimIds extends com.android.internal.telephony.IPhoneSubInfo.Default {
        @Override
        public String getSubscriberIdForSubscriber(int subId, String pkg, String feature) {
            return "460001234567890";
        }

        @Override
        public android.os.IBinder asBinder() {
            // A fresh Binder gives the service manager registration a binder object to hold.
            return new android.os.Binder();
        }
    }

    /**
     * Sends the test SMS action with the sender and body extras the service reads, then runs one
     * start command.
     */
    private void receiveSms(String sender, String body) {
        Intent intent = new Intent("android.provider.Telephony.TEST_SMS_RECEIVED")
                .putExtra("sender", sender)
                .putExtra("mms", body);
        Robolectric.buildService(MmsService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Returns null if no row with a non-null value appears within the limit, so a missing row
     * fails the caller's assertEquals as null.
     */
    private String waitForValue(Application app, Uri uri, String column) throws Exception {
        String value = null;
        for (int i = 0; i < Waits.LIMIT_MS / 100 && value == null; i++) {
            Thread.sleep(100);
            try (Cursor c = app.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
                if (c.moveToFirst()) {
                    value = c.getString(0);
                }
            }
        }
        return value;
    }

    @After
    public void forgetAcceptance() throws Exception {
        // CtaUtil caches the acceptance in a static field, which outlives this test's application.
        Field cached = CtaUtil.class.getDeclaredField("ctaDialogEnabled");
        // setAccessible lets reflection write the field whatever its access modifier.
        cached.setAccessible(true);
        // The target is null because the field is static; writing true resets it for the next
        // test.
        cached.setBoolean(null, true);
    }
}
