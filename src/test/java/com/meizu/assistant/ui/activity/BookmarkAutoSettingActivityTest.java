/*
 * Opens the collecting settings activity, checks that the apps row is laid out with a nonzero
 * height, clicks it, and checks that the recorded start is BookmarkManagerActivity.
 */
package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.meizu.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BookmarkAutoSettingActivityTest {

    /** The apps row of the collecting settings is shown, and tapping it opens the apps to collect from. */
    @Test
    public void appsRowOpensTheCollectionApps() {
        BookmarkAutoSettingActivity activity = Robolectric.buildActivity(BookmarkAutoSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // performClick also works on a row that is not shown, so the height check is what proves
        // the row is visible.
        assertTrue("the apps row is not shown", activity.findViewById(R.id.layout_auto_collection_manager).getHeight() > 0);

        activity.findViewById(R.id.layout_auto_collection_manager).performClick();

        // The start is read from the activity's shadow because the click starts it from the
        // activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookmarkManagerActivity.class.getName(), started.getComponent().getClassName());
    }
}
