/*
 * Checks in Robolectric that the driver route setting screen lays out its list, and that clicking
 * the first row flips the automatic address switch held in the shared data service. The switch is
 * read before the screen is built, so the final comparison holds whichever way it started.
 */
package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.meizu.assistant.api.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DriverRouteSettingActivityTest {

    /** The route's address settings show their rows, and tapping the automatic row switches it. */
    @Test
    public void automaticRowSwitchesAutomaticAddresses() {
        boolean auto = ServiceLocator.getDataService().funSwitchSetting.isDriverRouteAutoAddressEnabled();
        DriverRouteSettingActivity activity = Robolectric.buildActivity(DriverRouteSettingActivity.class).setup().get();
        // Runs the posted main-looper work so the list has laid-out children before getChildAt(0)
        // is read.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        View row = list.getChildAt(0);
        assertTrue("the automatic row is not shown", list.getHeight() > 0 && row != null && row.getHeight() > 0);

        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        ShadowLooper.idleMainLooper();

        assertNotEquals(auto, ServiceLocator.getDataService().funSwitchSetting.isDriverRouteAutoAddressEnabled());
    }
}
