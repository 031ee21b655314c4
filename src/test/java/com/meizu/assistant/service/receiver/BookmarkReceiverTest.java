/*
 * Checks that the app's receiver turns a collect-URL broadcast into a bookmark row carrying the
 * title, type and package name. It also checks that an uncollect broadcast for the same URL
 * deletes that row. The provider is registered first so the receiver's writes land where the test
 * queries. The main looper is idled after each broadcast so the receiver runs before the query.
 */
package com.meizu.assistant.service.receiver;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.service.db.AssistantProvider;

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
        Robolectric.setupContentProvider(AssistantProvider.class, "com.meizu.assistant.service.db.assistant");
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.meizu.picker.action.COLLECT_URL")
                .putExtra("picker.extra.URL", "https://example.org/news/1")
                .putExtra("picker.extra.TITLE", "Collected article title")
                .putExtra("picker.extra.HAS_EXACT_TITLE", true)
                .putExtra("picker.extra.TYPE", "1")
                .putExtra("picker.extra.PACKAGE_NAME", "com.example.reader"));
        // Idling delivers the broadcast, and the receiver's write has to be finished by then
        // because the query follows without polling.
        ShadowLooper.idleMainLooper();

        try (Cursor c = app.getContentResolver().query(DbUris.BookmarkUris.uri,
                new String[]{"name", "type", "package_name"}, "uri=?", new String[]{"https://example.org/news/1"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Collected article title", c.getString(0));
            // The type comes back as the string it was sent as.
            assertEquals("1", c.getString(1));
            assertEquals("com.example.reader", c.getString(2));
        }

        app.sendBroadcast(new Intent("com.meizu.picker.action.UNCOLLECT_URL")
                .putExtra("picker.extra.URL", "https://example.org/news/1"));
        ShadowLooper.idleMainLooper();
        try (Cursor c = app.getContentResolver().query(DbUris.BookmarkUris.uri, null, "uri=?",
                new String[]{"https://example.org/news/1"}, null)) {
            // The uncollect broadcast carries only the URL, and that alone removes the row.
            assertEquals(0, c.getCount());
        }
    }
}
