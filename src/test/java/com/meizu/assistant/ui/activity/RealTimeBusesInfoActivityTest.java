/*
 * Opens the live buses page with a buses_real_state URI whose query parameters carry a tag, a bus
 * list, and the boarding and alighting stops. It checks that the boarding stop text shows and that
 * the bus list has a height. It then clicks the banner and expects a shown AlertDialog.
 */
package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.meizu.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RealTimeBusesInfoActivityTest {

    /** The live buses page shows the route's stops and the bus list above the banner, which offers the bus app. */
    @Test
    public void stopsAndListShowAndTheBannerOffersTheBusApp() {
        // appendQueryParameter encodes values such as the space in North Gate, and
        // getQueryParameter decodes them back, so the text shown must equal the value given.
        Uri data = Uri.parse("buses_real_state").buildUpon()
                .appendQueryParameter("tag", "home")
                .appendQueryParameter("buses", "K1###K2")
                .appendQueryParameter("on_station", "North Gate")
                .appendQueryParameter("off_station", "Harbour")
                .build();
        RealTimeBusesInfoActivity activity = Robolectric.buildActivity(RealTimeBusesInfoActivity.class,
                new Intent("com.meizu.assistant.action.VIEW", data)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("North Gate", ((TextView) activity.findViewById(R.id.on_station)).getText().toString());
        assertTrue("the bus list has no height", activity.findViewById(R.id.recycleView).getHeight() > 0);

        // The dialog is looked for with no idle after the click, so the banner must show it within
        // the click.
        activity.findViewById(R.id.ygkj_banner).performClick();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }
}
