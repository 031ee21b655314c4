/*
 * Checks the stock manager screen under Robolectric. The activity is built from the intent
 * ActivityJump makes, and its layout is run. Its options menu is then built and driven by hand, so
 * that choosing the add item shows up as a started activity.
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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StockManagerActivityTest {

    /** The stock list fills the screen, and its menu's add item opens the stock search. */
    @Test
    public void addItemOpensTheStockSearch() {
        StockManagerActivity activity = Robolectric.buildActivity(StockManagerActivity.class,
                ActivityJump.createStockManagerIntent()).setup().get();
        // setup() only runs the lifecycle; idling the main looper runs posted work such as layout
        // passes, without which the list could still report zero height.
        ShadowLooper.idleMainLooper();
        assertTrue("the stock list has no height", activity.findViewById(R.id.stock_list).getHeight() > 0);
        // No toolbar builds the menu here, so a RoboMenu is filled through the activity's own
        // callback and the found item is handed back to onOptionsItemSelected.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem add = menu.findItem(R.id.setting_add);
        assertNotNull("no add item in the menu", add);

        activity.onOptionsItemSelected(add);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StockSearchActivity.class.getName(), started.getComponent().getClassName());
    }
}
