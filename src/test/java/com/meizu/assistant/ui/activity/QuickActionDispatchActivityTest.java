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
        Application app = RuntimeEnvironment.application;
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent action = new Intent(Intent.ACTION_VIEW, Uri.parse("notes://new"));
        Intent intent = new Intent("com.meizu.assistant.action.QUICK_ACTIONS_DISPATCH")
                .putExtra("pkg", "com.example.notes").putExtra("appName", "Notes")
                .putExtra("actionFlag", "Notes/new").putExtra("parsedIntent", action);

        QuickActionDispatchActivity activity = Robolectric.buildActivity(QuickActionDispatchActivity.class, intent)
                .create().get();
        Intent started = null;
        for (int i = 0; i < Waits.LIMIT_MS / 100 && started == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(Uri.parse("notes://new"), started.getData());
        assertTrue(activity.isFinishing());
    }

    /** A quick app action whose address names only the app opens that app through the quick app platform. */
    @Test
    public void launchesAQuickAppNamedWithoutAPath() throws Exception {
        Application app = RuntimeEnvironment.application;
        PackageInfo info = new PackageInfo();
        info.packageName = "com.meizu.flyme.directservice";
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent action = new Intent(Intent.ACTION_VIEW, Uri.parse("hap://app/com.example.game"));
        Intent intent = new Intent("com.meizu.assistant.action.QUICK_ACTIONS_DISPATCH")
                .putExtra("pkg", "com.meizu.flyme.directservice").putExtra("appName", "Game")
                .putExtra("actionFlag", "Game/play").putExtra("parsedIntent", action);

        QuickActionDispatchActivity activity = Robolectric.buildActivity(QuickActionDispatchActivity.class, intent)
                .create().get();
        Intent started = null;
        for (int i = 0; i < Waits.LIMIT_MS / 100 && started == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals("com.example.game", started.getStringExtra("EXTRA_APP"));
        assertTrue(activity.isFinishing());
    }
}
