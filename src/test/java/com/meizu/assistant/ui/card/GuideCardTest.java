/*
 * Checks the guide card shown before the privacy terms are accepted. It must appear on the card
 * page, and its confirm button must accept the terms and remove it. Through @Config the test swaps
 * in an application subclass that installs a launcher package claiming card-home support. That
 * package exists before the app's own start code runs.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.meizu.assistant.AssistantApp;
import com.meizu.assistant.R;
import com.meizu.assistant.service.util.CtaUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = GuideCardTest.OnCardHomeLauncher.class)
public class GuideCardTest {

    /** The app started on a device whose launcher shows the cards on its home screen. */
    public static class OnCardHomeLauncher extends AssistantApp {
        @Override
        public void onCreate() {
            // Installed before super.onCreate, so the app's start code already finds the launcher
            // and its isSupportCardHome flag.
            PackageInfo launcher = new PackageInfo();
            launcher.packageName = "com.meizu.flyme.launcher";
            launcher.applicationInfo = new ApplicationInfo();
            launcher.applicationInfo.packageName = launcher.packageName;
            launcher.applicationInfo.metaData = new Bundle();
            // The flag is put in the metadata Bundle of the package's ApplicationInfo.
            launcher.applicationInfo.metaData.putBoolean("isSupportCardHome", true);
            shadowOf(getPackageManager()).installPackage(launcher);
            super.onCreate();
        }
    }

    /** Before the privacy terms are accepted the launcher's card page shows the guide; "confirm" accepts them. */
    @Test
    public void guideCardConfirmAcceptsTheTerms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No CTA state is set, so the terms count as not yet accepted when the page starts.
        CardPageHost host = new CardPageHost(app).enterPage();
        CardPageHost.waitFor(() -> host.card(GuideCardProvider.class) != null);
        assertNotNull(host.card(GuideCardProvider.class));

        host.card(GuideCardProvider.class).findViewById(R.id.confirm).performClick();
        // Runs the main-thread work the click posted before polling for the card to go.
        ShadowLooper.idleMainLooper();
        CardPageHost.waitFor(() -> host.card(GuideCardProvider.class) == null);
        assertNull(host.card(GuideCardProvider.class));
        // Accepting through the guide's confirm button is what clears needShowCtaDialog.
        assertFalse(CtaUtil.needShowCtaDialog(app));
    }
}
