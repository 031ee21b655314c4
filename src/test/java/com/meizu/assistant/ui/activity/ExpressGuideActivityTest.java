/*
 * Starts the express guide screen with an intent that carries two phone numbers. It then checks
 * that the second number's row is laid out and shows that number, and that the bind_other view
 * starts ExpressLoginActivity.
 */
package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.meizu.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExpressGuideActivityTest {

    /** The guide shows the phone numbers it was given, and "another number" opens the sign-in page. */
    @Test
    public void givenNumbersShowAndAnotherNumberOpensSignIn() {
        // The second number in this list is the one the assertions below expect in phone2.
        Intent intent = new Intent("com.meizu.assistant.action.SUBSCRIBE_EXPRESS_GUIDE")
                .putStringArrayListExtra("assistant_extra.phone_numbers",
                        new ArrayList<>(Arrays.asList("13800000000", "13900000000")));
        ExpressGuideActivity activity = Robolectric.buildActivity(ExpressGuideActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // A height above zero shows that the row was measured and laid out, not merely inflated
        // and left gone.
        assertTrue("the second number is not shown", activity.findViewById(R.id.phone2_layout).getHeight() > 0);
        assertEquals("13900000000", ((TextView) activity.findViewById(R.id.phone2)).getText().toString());

        activity.findViewById(R.id.bind_other).performClick();

        // This is read right after the click with no looper idle, so the start must happen inside
        // the click handler itself.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExpressLoginActivity.class.getName(), started.getComponent().getClassName());
    }
}
