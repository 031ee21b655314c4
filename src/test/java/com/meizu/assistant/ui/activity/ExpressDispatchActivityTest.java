/*
 * Checks that the express dispatch screen starts the express login action when no SIM phone number
 * is available. The start comes after the screen is set up, so the test polls for it.
 */
package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.meizu.assistant.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExpressDispatchActivityTest {

    /** Without a SIM phone number the dispatcher opens the express login to type one in. */
    @Test
    public void noPhoneNumberOpensTheLogin() throws Exception {
        ExpressDispatchActivity activity = Robolectric.buildActivity(ExpressDispatchActivity.class).setup().get();
        Intent started = null;
        // Polls every 100 ms for about Waits.LIMIT_MS in total, idling the main looper each round;
        // for example, a limit of 5000 would give 50 rounds. getNextStartedActivity removes the
        // intent it returns, so the result is kept once it is found.
        for (int i = 0; i < Waits.LIMIT_MS / 100 && started == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals("com.meizu.assistant.action.SUBSCRIBE_EXPRESS_LOGIN", started.getAction());
    }
}
