/*
 * Checks bookmarks end to end under Robolectric. A collect broadcast with picker extras must
 * create a bookmark row holding its title, type and package, and an uncollect broadcast for the
 * same URL must remove that row. The second test inserts a bookmark and starts
 * BookmarkNotifyService with the bookmark's uuid. It then polls until the service stops itself and
 * looks up the notification tagged "BookmarkNotifyService" whose id is the bookmark's row id.
 */
package com.meizu.assistant.service.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.meizu.assistant.Waits;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.service.db.AssistantProvider;
import com.meizu.assistant.ui.service.BookmarkNotifyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BookmarkReceiverTest {

    @Test
    public void collectedUrlBecomesABookmarkAndUncollectRemovesIt() {
        // The receiver's writes and the test's queries both go through this registered provider.
        Robolectric.setupContentProvider(AssistantProvider.class, "com.meizu.assistant.service.db.assistant");
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.meizu.picker.action.COLLECT_URL")
                .putExtra("picker.extra.URL", "https://example.org/news/1")
                .putExtra("picker.extra.TITLE", "Collected article title")
                .putExtra("picker.extra.HAS_EXACT_TITLE", true)
                .putExtra("picker.extra.TYPE", "1")
                .putExtra("picker.extra.PACKAGE_NAME", "com.example.reader"));
        // Runs the main looper so the broadcast reaches its receiver before the table is queried.
        ShadowLooper.idleMainLooper();

        try (Cursor c = app.getContentResolver().query(DbUris.BookmarkUris.uri,
                new String[]{"name", "type", "package_name"}, "uri=?", new String[]{"https://example.org/news/1"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Collected article title", c.getString(0));
            // The type extra was sent as the string "1" and is read back as that same string.
            assertEquals("1", c.getString(1));
            assertEquals("com.example.reader", c.getString(2));
        }

        app.sendBroadcast(new Intent("com.meizu.picker.action.UNCOLLECT_URL")
                .putExtra("picker.extra.URL", "https://example.org/news/1"));
        // Runs the main looper so the uncollect broadcast is handled before the second query.
        ShadowLooper.idleMainLooper();
        try (Cursor c = app.getContentResolver().query(DbUris.BookmarkUris.uri, null, "uri=?",
                new String[]{"https://example.org/news/1"}, null)) {
            assertEquals(0, c.getCount());
        }
    }

    /** Once it has posted the bookmark's notification the service stops itself; the notification stays. */
    @Test
    public void bookmarkNotifyServiceStopsItselfOnceTheNotificationIsPosted() throws Exception {
        Robolectric.setupContentProvider(AssistantProvider.class, "com.meizu.assistant.service.db.assistant");
        Application app = RuntimeEnvironment.getApplication();
        ContentValues bookmark = new ContentValues();
        bookmark.put("name", "Saved article");
        bookmark.put("uri", "https://example.org/news/2");
        bookmark.put("uuid", "bookmark-uuid-2");
        // Takes the row id from the last path segment of the returned URI. The id is used as the
        // notification id below.
        long id = Long.parseLong(app.getContentResolver().insert(DbUris.BookmarkUris.uri, bookmark).getLastPathSegment());

        BookmarkNotifyService service = Robolectric.buildService(BookmarkNotifyService.class,
                new Intent(app, BookmarkNotifyService.class).putExtra("uuid", "bookmark-uuid-2")).create().startCommand(0, 1).get();
        // Polls every 100 ms for at most about Waits.LIMIT_MS, and leaves the loop as soon as the
        // shadow reports that the service called stopSelf.
        for (int i = 0; i < Waits.LIMIT_MS / 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(100);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by tag and by the row id cast to int, and it must still be
        // present after the service has stopped.
        assertNotNull(shadowOf(nm).getNotification("BookmarkNotifyService", (int) id));
    }
}
