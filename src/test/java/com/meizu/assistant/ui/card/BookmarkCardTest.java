/*
 * Checks that the bookmark card lists only the five newest of six stored bookmarks, newest first.
 * The test writes six rows through the app's bookmark content URI, switches the card on, enters a
 * card page through CardPageHost and reads the titles once the card arrives. The CTA preference,
 * the default-bookmark flag and the rows must all be in place before enterPage, because the
 * providers start there.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.preference.PreferenceManager;
import android.view.View;

import com.meizu.assistant.R;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.api.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarkCardTest {

    /** Of six bookmarks the card shows the five newest, newest first. */
    @Test
    public void bookmarkCardShowsTheFiveNewest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user has accepted the privacy (CTA) dialog, which the cards of priority 0 wait for.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_cta_dialog", false).commit();
        // Marks the default bookmark as already added. The introduction test leaves this unset and
        // finds the introduction text in text_0.
        ServiceLocator.getDataService().globalCollectionSetting.setDefaultBookmarkAdded(true);
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 6; i++) {
            ContentValues bookmark = new ContentValues();
            bookmark.put("name", "page " + i);
            bookmark.put("uri", "https://example.com/" + i);
            // Each row is one minute newer than the one before it. Page 1 is stamped nine minutes
            // ago and page 6 four minutes ago, so page 6 is the newest and page 1 is the one left
            // out.
            bookmark.put("time", now - (10 - i) * 60000L);
            app.getContentResolver().insert(DbUris.BookmarkUris.uri, bookmark);
        }
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_common_bookmark", true);

        CardPageHost host = new CardPageHost(app).enterPage();
        CardPageHost.waitFor(() -> host.card(BookmarkCardProvider.class) != null);
        View card = host.card(BookmarkCardProvider.class);
        int[] titles = {R.id.text_0, R.id.text_1, R.id.text_2, R.id.text_3, R.id.text_4};
        // Slot n must hold page 6 − n: text_0 is page 6 and text_4 is page 2.
        for (int n = 0; n < 5; n++) {
            assertEquals("page " + (6 - n), CardPageHost.text(card, titles[n]));
        }
    }
}
