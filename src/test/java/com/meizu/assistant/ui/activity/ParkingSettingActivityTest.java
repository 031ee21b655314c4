package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParkingSettingActivityTest {

    /** The master switch turns parking reminders off and greys out the automatic item. */
    @Test
    public void masterSwitchTurnsParkingOff() {
        ParkingSettingActivity activity = Robolectric.buildActivity(ParkingSettingActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.autoItemLayout).isEnabled());
        activity.findViewById(R.id.switchItemLayout).performClick();
        assertFalse(ServiceLocator.getDataService().funSwitchSetting.isSceneParkingEnabled());
        assertFalse(activity.findViewById(R.id.autoItemLayout).isEnabled());
    }
}
