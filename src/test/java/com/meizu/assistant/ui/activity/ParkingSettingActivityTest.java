/*
 * Checks that tapping the master switch row of the parking settings screen turns the parking scene
 * switch off. It also checks that the automatic item, enabled beforehand, becomes disabled.
 */
package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ParkingSettingActivityTest {

    /** The master switch turns parking reminders off and greys out the automatic item. */
    @Test
    public void masterSwitchTurnsParkingOff() {
        ParkingSettingActivity activity = Robolectric.buildActivity(ParkingSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The height check fails early with a clear message if the row was left unsized, before
        // any click is attempted.
        assertTrue("the reminder row is not shown", activity.findViewById(R.id.switchItemLayout).getHeight() > 0);
        assertTrue(activity.findViewById(R.id.autoItemLayout).isEnabled());
        activity.findViewById(R.id.switchItemLayout).performClick();
        // This is read straight after the click, so the setting must change inside the click
        // handler.
        assertFalse(ServiceLocator.getDataService().funSwitchSetting.isSceneParkingEnabled());
        assertFalse(activity.findViewById(R.id.autoItemLayout).isEnabled());
    }
}
