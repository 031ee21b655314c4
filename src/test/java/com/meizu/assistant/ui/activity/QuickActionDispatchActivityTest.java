/*
 * Runs the quick action dispatcher on intents built by dispatch, which installs a package entry,
 * wraps a VIEW intent as the parsedIntent extra, and creates the activity. It then polls for the
 * intent that gets started and checks that the screen is finishing. One test expects the wrapped
 * intent's data to come through unchanged. The other passes a hap address under the directservice
 * package and expects the app id in EXTRA_APP.
 */
package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.meizu.assistant.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class QuickActionDispatchActivityTest {

    /** A quick action of an installed app is launched with the action's own intent. */
    @Test
    public void launchesTheActionIntent() throws Exception {
        Intent started = dispatch("com.example.notes", "Notes", "Notes/new", Uri.parse("notes://new"));
        assertEquals(Uri.parse("notes://new"), started.getData());
    }

    /** A quick app action whose address names only the app opens that app through the quick app platform. */
    @Test
    public void launchesAQuickAppNamedWithoutAPath() throws Exception {
        Intent started = dispatch("com.meizu.flyme.directservice", "Game", "Game/play",
                Uri.parse("hap://app/com.example.game"));
        assertEquals("com.example.game", started.getStringExtra("EXTRA_APP"));
    }

    /** Dispatches a view action of the installed app pkg; returns what it started once the screen finishes. */
    private static Intent dispatch(String pkg, String appName, String actionFlag, Uri data) throws Exception {
        Application app = RuntimeEnvironment.application;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registers pkg with the shadow package manager, so that lookups for it find an installed
        // package.
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent action = new Intent(Intent.ACTION_VIEW, data);
        Intent intent = new Intent("com.meizu.assistant.action.QUICK_ACTIONS_DISPATCH")
                .putExtra("pkg", pkg).putExtra("appName", appName)
                .putExtra("actionFlag", actionFlag).putExtra("parsedIntent", action);

        // Only create() runs, not setup(), so the dispatch and the finish must happen in onCreate
        // or in work it posts.
        QuickActionDispatchActivity activity = Robolectric.buildActivity(QuickActionDispatchActivity.class, intent)
                .create().get();
        Intent started = null;
        for (int i = 0; i < Waits.LIMIT_MS / 100 && started == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            // Each round idles the main looper before reading, so starts that onCreate posted have
            // a chance to run.
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        assertTrue(activity.isFinishing());
        return started;
    }
}
