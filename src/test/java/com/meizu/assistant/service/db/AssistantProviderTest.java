/*
 * Tests AssistantProvider through the application's ContentResolver after registering it under its
 * authority. The tests cover bookmark insert, update, query and delete. They also cover
 * replacement of synced plane rows and uuid filling for bookmarks given an empty uuid. Two tests
 * first write a version-4 database file named "assistant" by hand, so the provider's first access
 * must upgrade it. Counts go through the count helper, which treats a null cursor as zero rows.
 */
package com.meizu.assistant.service.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.meizu.assistant.api.DbUris;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssistantProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registers the provider so that the DbUris content URIs resolve to it through the
        // resolver.
        Robolectric.setupContentProvider(AssistantProvider.class, "com.meizu.assistant.service.db.assistant");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void bookmarkInsertQueryUpdateDelete() {
        ContentValues values = new ContentValues();
        values.put("uri", "https://example.org/a");
        values.put("name", "A page");
        assertNotNull(resolver.insert(DbUris.BookmarkUris.uri, values));

        ContentValues rename = new ContentValues();
        rename.put("custom_name", "Mine");
        // Exactly one row matches the uri selection. The query after it checks that name keeps its
        // inserted value while custom_name takes the new one.
        assertEquals(1, resolver.update(DbUris.BookmarkUris.uri, rename, "uri=?", new String[]{"https://example.org/a"}));
        try (Cursor c = resolver.query(DbUris.BookmarkUris.uri, new String[]{"name", "custom_name"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("A page", c.getString(0));
            assertEquals("Mine", c.getString(1));
        }

        resolver.delete(DbUris.BookmarkUris.uri, "uri=?", new String[]{"https://example.org/a"});
        assertEquals(0, count(DbUris.BookmarkUris.uri));
    }

    @Test
    public void syncedPlaneInsertReplacesSameUuidAndSameFlight() {
        // Both inserts carry uuid "u1", and the second replaces the first, so one row remains.
        resolver.insert(DbUris.MmsPlaneUris.syncUri, plane("u1", "CA1234", "Beijing"));
        resolver.insert(DbUris.MmsPlaneUris.syncUri, plane("u1", "MU5678", "Shanghai"));
        assertEquals(1, count(DbUris.MmsPlaneUris.uri));

        // Another uuid with the same flight, day and cities is the same ticket.
        resolver.insert(DbUris.MmsPlaneUris.syncUri, plane("u2", "MU5678", "Shanghai"));
        // The row left has uuid "u2", so the later insert replaced the matching ticket rather than
        // being dropped.
        try (Cursor c = resolver.query(DbUris.MmsPlaneUris.uri, new String[]{"uuid"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("u2", c.getString(0));
        }
    }

    @Test
    public void bookmarksGivenAnEmptyUuidEachGetTheirOwn() {
        for (String name : new String[]{"First", "Second"}) {
            ContentValues values = new ContentValues();
            values.put("uri", "https://example.org/" + name);
            values.put("name", name);
            // An empty uuid is given on purpose. The test then expects the provider to store a
            // non-empty uuid that differs between the two rows.
            values.put("uuid", "");
            assertNotNull(resolver.insert(DbUris.BookmarkUris.uri, values));
        }
        try (Cursor c = resolver.query(DbUris.BookmarkUris.uri, new String[]{"uuid"}, null, null, null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            String first = c.getString(0);
            c.moveToNext();
            assertFalse(TextUtils.isEmpty(first));
            assertFalse(TextUtils.isEmpty(c.getString(0)));
            assertNotEquals(first, c.getString(0));
        }
    }

    @Test
    public void databaseOfVersion4UpgradesAndKeepsItsTables() {
        // A version-4 install: the tables its upgrade alters rather than recreates.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("assistant", 0, null);
        for (String table : new String[]{"parsed_mms", "mms_train", "mms_plane", "mms_hotel", "credit_bill"}) {
            // Creates the tables with only _id and parse_id, the columns a version-4 file is taken
            // to have here.
            old.execSQL("CREATE TABLE " + table + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, parse_id INTEGER DEFAULT 0)");
        }
        // Marks the file as version 4 and closes it, so the provider's helper sees the old version
        // when it next opens the file.
        old.setVersion(4);
        old.close();

        ContentValues values = new ContentValues();
        values.put("uri", "https://example.org/a");
        // The first resolver call opens the old file and so triggers the upgrade. The insert
        // succeeds only if the upgrade created the bookmark table, which the old file lacks.
        assertNotNull(resolver.insert(DbUris.BookmarkUris.uri, values));
        // Selecting sync_status works only if the upgrade added that column to credit_bill. No
        // rows exist, so the count is 0.
        try (Cursor c = resolver.query(DbUris.CreditBillUris.uri, new String[]{"sync_status"}, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void upgradeCopiesEachParsedMessagesJsonToItsTicket() {
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("assistant", 0, null);
        for (String table : new String[]{"mms_train", "mms_plane", "mms_hotel", "credit_bill"}) {
            old.execSQL("CREATE TABLE " + table + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, parse_id INTEGER DEFAULT 0)");
        }
        old.execSQL("CREATE TABLE parsed_mms(_id INTEGER PRIMARY KEY AUTOINCREMENT, phone_num VARCHAR, content VARCHAR,"
                + " action_json VARCHAR, all_json VARCHAR)");
        // Adds one parsed message with _id 7 and its two JSON columns.
        old.execSQL("INSERT INTO parsed_mms VALUES(7, '12306', 'G1234', '{\"action\":1}', '{\"all\":1}')");
        // Links the train ticket to that message through parse_id 7.
        old.execSQL("INSERT INTO mms_train(parse_id) VALUES(7)");
        old.setVersion(4);
        old.close();

        // After the upgrade, the train row holds the action_json and all_json of the parsed_mms
        // row whose _id equals its parse_id.
        try (Cursor c = resolver.query(DbUris.MmsTrainUris.uri, new String[]{"action_json", "all_json"}, null, null, null)) {
            c.moveToFirst();
            assertEquals("{\"action\":1}", c.getString(0));
            assertEquals("{\"all\":1}", c.getString(1));
        }
    }

    /**
     * Builds one synced plane row with a fixed departure date and arrival city. Only uuid, flight
     * number and depart city vary, so two rows match as one ticket exactly when flight and depart
     * city match.
     */
    private static ContentValues plane(String uuid, String flight, String from) {
        ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        values.put("view_flight_number", flight);
        values.put("formatted_dep_date", "2026-12-20");
        values.put("view_depart_city", from);
        values.put("view_arrive_city", "Guangzhou");
        return values;
    }

    private int count(Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            // A null cursor counts as zero rows.
            return c == null ? 0 : c.getCount();
        }
    }
}
