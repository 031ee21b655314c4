/*
 * Checks how CardCrashSettings responds step by step to repeated starts within one wall-clock
 * minute. Results are read from the CardCrashSetting preferences and from the settings' own
 * getters. After waiting for the app's own start to be recorded and for enough of the minute to
 * remain, the test clears the crash info. It then calls handleAppCrash repeatedly and checks each
 * step.
 */
package com.meizu.assistant.ui.card2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.meizu.assistant.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardCrashSettingsTest {

    /** Six starts within a minute take one step: pull the config, then close the hot cards, then all cards. */
    @Test
    public void startsInALoopCloseTheHotCardsThenAllCards() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("CardCrashSetting", Context.MODE_PRIVATE);
        // The app's own start counts first.
        for (int i = 0; i < Waits.LIMIT_MS / 100 && !prefs.contains("boot_minute"); i++) {
            Thread.sleep(100);
        }
        // All starts below must fall in one minute.
        while (System.currentTimeMillis() % 60_000 > 45_000) {
            Thread.sleep(1000);
        }
        CardCrashSettings crash = CardCrashSettings.getInstance(app);
        crash.clearAppCrashInfo(false);

        // Eleven calls set crash_pull_config but leave the hot cards open. The twelfth closes
        // them, and six more close all cards.
        for (int i = 0; i < 11; i++) {
            crash.handleAppCrash();
        }
        assertTrue(prefs.getBoolean("crash_pull_config", false));
        assertFalse(crash.isSeveralCardsClosed());
        crash.handleAppCrash();
        assertTrue(crash.isSeveralCardsClosed());
        assertFalse(crash.isAllCardsClosed());

        for (int i = 0; i < 6; i++) {
            crash.handleAppCrash();
        }
        assertTrue(crash.isAllCardsClosed());
    }
}
