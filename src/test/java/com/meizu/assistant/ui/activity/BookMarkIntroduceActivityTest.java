/*
 * Builds BookMarkIntroduceActivity from the intent that ActivityJump.createBookmarkIntroduceIntent
 * makes with true. Robolectric gives the activity no options menu of its own, so the test fills a
 * RoboMenu through onCreateOptionsMenu and selects its delete item directly. The test expects the
 * activity to finish and the last broadcast to carry the uncollect action, with the introduction
 * action string as the URL extra.
 */
package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;

import com.meizu.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookMarkIntroduceActivityTest {

    /** Opened from the bookmark card, the introduction's menu removes it and closes the page. */
    @Test
    public void menuRemovesTheIntroduction() {
        BookMarkIntroduceActivity activity = Robolectric.buildActivity(BookMarkIntroduceActivity.class,
                ActivityJump.createBookmarkIntroduceIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem delete = menu.findItem(R.id.delete);
        assertNotNull("no remove item in the menu", delete);

        activity.onOptionsItemSelected(delete);

        assertTrue(activity.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked, since others may have been sent during setup.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.meizu.picker.action.UNCOLLECT_URL", last.getAction());
        assertEquals("com.meizu.assistant.action.SETTING_BOOKMARK_INTRODUCE", last.getStringExtra("picker.extra.URL"));
    }
}
