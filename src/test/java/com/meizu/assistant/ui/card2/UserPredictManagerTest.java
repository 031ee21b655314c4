/*
 * Checks that starting the app, with a class-schedule package and the quick-app platform installed
 * and an AlphaMe answer for getSceneFrequency set, ends with both the class-schedule and stock
 * card switches on. The custom Application sets up the packages and the answer before
 * AssistantApp.onCreate runs, so the app's startup already sees them. The test then accepts the
 * terms and polls the shared FunSwitchSetting while running the main looper.
 */
package com.meizu.assistant.ui.card2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.meizu.assistant.AssistantApp;
import com.meizu.assistant.Waits;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.settings.FunSwitchSetting;
import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.common.alphame.AlphaMe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = UserPredictManagerTest.WithScheduleAndStockUse.class)
public class UserPredictManagerTest {

    /** A device with a class-schedule app and the quick-app platform, whose user opens stock apps. */
    public static class WithScheduleAndStockUse extends AssistantApp {
        @Override
        public void onCreate() {
            PackageInfo schedule = new PackageInfo();
            schedule.packageName = "com.xtuone.android.syllabus";
            shadowOf(getPackageManager()).installPackage(schedule);
            PackageInfo platform = new PackageInfo();
            platform.packageName = "com.meizu.flyme.directservice";
            platform.versionName = "2.1.0-1050";
            shadowOf(getPackageManager()).installPackage(platform);
            AlphaMe.getInstance().putAnswer("getSceneFrequency", 3);
            // super.onCreate comes last so that the installed packages and the registered AlphaMe
            // answer are already in place when the app's own startup runs.
            super.onCreate();
        }
    }

    /** After the start the schedule and stock cards the user is predicted to want are switched on. */
    @Test
    public void predictedCardsAreSwitchedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FunSwitchSetting switches = ServiceLocator.getDataService().funSwitchSetting;
        // The reader card being on has nothing to do with the stock card.
        switches.setEnabled("key_new_mz_book", true);
        // The switches are polled only after the terms are accepted.
        CtaUtil.acceptCta(app);
        // Polls at most LIMIT_MS / 100 times. Each round sleeps 100 ms and advances the main
        // looper 200 ms, so queued and delayed startup tasks come due. The loop stops early once
        // both switches are on.
        for (int i = 0; i < Waits.LIMIT_MS / 100 && !(switches.isClassScheduleEnabled() && switches.isStockCardEnabled()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        // The loop also ends on timeout, so these assertions are what report a switch that never
        // came on.
        assertTrue(switches.isClassScheduleEnabled());
        assertTrue(switches.isStockCardEnabled());
    }
}
