/*
 * Checks that tapping the switch row of the express settings screen turns the common express
 * switch off in the shared data service and disables the phone numbers row. It first asserts that
 * the switch starts on, so the test depends on that default.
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
public class ExpressSettingActivityTest {

    /** Tapping the switch row turns the express card off and keeps it off. */
    @Test
    public void switchRowTurnsTheExpressCardOff() {
        assertTrue(ServiceLocator.getDataService().funSwitchSetting.isCommonExpressEnabled());
        ExpressSettingActivity activity = Robolectric.buildActivity(ExpressSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue("the switch row is not shown", activity.findViewById(R.id.switchItemLayout).getHeight() > 0);
        assertTrue("the phone numbers row is not shown", activity.findViewById(R.id.bindLayout).getHeight() > 0);
        // The checks after the click run with no looper idle, so the setting and the row's enabled
        // state must change within the click itself.
        activity.findViewById(R.id.switchItemLayout).performClick();
        assertFalse(ServiceLocator.getDataService().funSwitchSetting.isCommonExpressEnabled());
        assertFalse(activity.findViewById(R.id.bindLayout).isEnabled());
    }
}
