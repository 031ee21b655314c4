/*
 * Calls ActivityJump.openSuggestionApps, takes the activity start it records, and builds
 * CommonSettingActivity from that same intent, so the activity gets exactly the extras
 * ActivityJump sets. That intent carries no example picture or icon. The check is that the title
 * view shows the app suggestion card title.
 */
package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.meizu.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonSettingActivityTest {

    /** The app suggestion card's settings page, opened without example picture or icon, shows its title. */
    @Test
    public void suggestionSettingsOpenWithoutPictures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityJump.openSuggestionApps(app);
        Intent started = shadowOf(app).getNextStartedActivity();

        CommonSettingActivity activity = Robolectric.buildActivity(CommonSettingActivity.class, started).setup().get();

        assertEquals(app.getString(R.string.card_app_suggestion_title),
                ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }
}
