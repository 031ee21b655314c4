/*
 * Shows a preference screen whose switches mirror FunSwitchSetting. onCreate loads the screen from
 * preferences(), checks each switch from the stored setting and registers this fragment as the
 * listener, and each change writes straight back through setEnabled. Subclasses swap the screen by
 * overriding preferences().
 */
package com.meizu.assistant.ui.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.settings.FunSwitchSetting;
import com.meizu.common.preference.SwitchPreference;

/**
 * Switches of the express and scene cards. Each preference key is a FunSwitchSetting key, so a
 * change is saved, synced and broadcast to the card page.
 */
public class SceneSettingFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(preferences());
        FunSwitchSetting settings = ServiceLocator.getDataService().funSwitchSetting;
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            // Every top-level preference must be a SwitchPreference; any other kind fails this
            // cast.
            SwitchPreference preference = (SwitchPreference) getPreferenceScreen().getPreference(i);
            preference.setChecked(settings.isEnabled(preference.getKey()));
            preference.setOnPreferenceChangeListener(this);
        }
    }

    /** The switches this page shows. */
    protected int preferences() {
        return R.xml.scene_setting;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        ServiceLocator.getDataService().funSwitchSetting.setEnabled(preference.getKey(), (Boolean) newValue);
        // Returning true lets the switch take its new value after the setting is written.
        return true;
    }
}
