/*
 * Inserts two bookmarks through the provider and opens BookmarkListActivity with its ActivityJump
 * intent. The list fills after setup, so the test polls its adapter while idling the main looper.
 * It then taps the first row and expects ReaderModeActivity to start with the newer bookmark's
 * uri.
 */
package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.meizu.assistant.Waits;
import com.meizu.assistant.api.DbUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BookmarkListActivityTest {

    /**
     * Each bookmark is stored as type "url"; time is what orders the list.
     */
    private static void addBookmark(Context context, String uri, String name, long time) {
        ContentValues values = new ContentValues();
        values.put("uri", uri);
        values.put("name", name);
        values.put("type", "url");
        values.put("time", time);
        context.getContentResolver().insert(DbUris.BookmarkUris.uri, values);
    }

    /** The bookmark list shows the stored bookmarks, newest first, and a tap opens one. */
    @Test
    public void listShowsBookmarksAndOpensOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Times 1000 and 2000 make "Second" the newer one, so it must come first and be the one
        // opened by the tap below.
        addBookmark(app, "http://one.example/a", "First", 1000L);
        addBookmark(app, "http://two.example/b", "Second", 2000L);

        BookmarkListActivity activity = Robolectric.buildActivity(BookmarkListActivity.class,
                ActivityJump.createBookmarkListIntent()).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(android.R.id.list);
        // The loop ends once both rows are counted or the limit runs out; the assert below then
        // reports the count it reached.
        for (int i = 0; i < Waits.LIMIT_MS / 100 && list.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, list.getAdapter().getItemCount());

        // One more idle lets the RecyclerView lay out and bind rows;
        // findViewHolderForAdapterPosition returns null for a position with no bound row.
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertNotNull(first);
        assertTrue("the bookmark row is not shown", first.itemView.getHeight() > 0);
        first.itemView.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ReaderModeActivity.class.getName(), started.getComponent().getClassName());
        // The opened bookmark's uri travels in the "uri" extra.
        assertEquals("http://two.example/b", started.getStringExtra("uri"));
    }
}
