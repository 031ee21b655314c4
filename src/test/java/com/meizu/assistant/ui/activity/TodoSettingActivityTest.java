package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceFragment;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.common.preference.SwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TodoSettingActivityTest {

    /** The todo settings switch turns the todo card on. */
    @Test
    public void switchTurnsTheTodoCardOn() {
        // The setting must start off, so the later true can only come from the listener.
        assertFalse(ServiceLocator.getDataService().funSwitchSetting.isEnabled("key_common_notepaper"));
        TodoSettingActivity activity = Robolectric.buildActivity(TodoSettingActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentByTag("TodoSettingActivity");
        SwitchPreference preference = (SwitchPreference) fragment.findPreference("key_common_notepaper");
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, true);
        assertTrue(ServiceLocator.getDataService().funSwitchSetting.isEnabled("key_common_notepaper"));
    }
}
