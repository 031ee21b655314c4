/*
 * Opens the assistant settings entry activity, whose preference list is filled after setup. Each
 * pass of a polling loop idles the main looper and scans the adapter for the item with key
 * key_module_car_info. The test then scrolls to that item, checks that its row is laid out, clicks
 * it, and checks that the recorded start is AicyCarSettingActivity.
 */
package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;

import com.meizu.assistant.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AicySettingEntryActivityTest {

    /** The assistant's settings list shows its rows, and tapping the car row opens the car settings. */
    @Test
    public void carRowOpensTheCarSettings() throws Exception {
        AicySettingEntryActivity activity = Robolectric.buildActivity(AicySettingEntryActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        int car = -1;
        for (int i = 0; i < Waits.LIMIT_MS / 100 && car < 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            // The adapter can still be null early on, so the inner loop checks for it on every
            // pass before counting items.
            for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getCount(); p++) {
                if ("key_module_car_info".equals(((Preference) list.getAdapter().getItem(p)).getKey())) {
                    car = p;
                }
            }
        }
        assertTrue("no car row", car >= 0);
        list.setSelection(car);
        ShadowLooper.idleMainLooper();
        // Child views are indexed from the first visible position; for example, the car at
        // position 12 with position 9 first visible is child 3.
        View row = list.getChildAt(car - list.getFirstVisiblePosition());
        assertTrue("the car row is not shown", list.getHeight() > 0 && row != null && row.getHeight() > 0);

        // performItemClick passes the view, position and id that the list's item click listener
        // would get from a real tap.
        list.performItemClick(row, car, list.getItemIdAtPosition(car));

        // The start is read from the application's shadow, which records starts made through any
        // context of the app.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AicyCarSettingActivity.class.getName(), started.getComponent().getClassName());
    }
}
