/*
 * Starts the recharge screen with a phone_number extra and reads the WebView that is the content
 * view's first child. It checks that the last URL the WebView loaded carries that number as its
 * phone query parameter, and that the action bar is showing.
 */
package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    /** The payment card's recharge intent opens the seller's page for that phone number. */
    @Test
    public void rechargeScreenOpensTheSellerPageForThePhone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class);
        intent.putExtra("phone_number", "13800138000");
        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();

        // Child 0 of android.R.id.content is cast straight to WebView, which requires the page to
        // be the screen's whole content view and not nested inside another layout.
        WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Uri loaded = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("13800138000", loaded.getQueryParameter("phone"));
        assertTrue(activity.getSupportActionBar().isShowing());
    }
}
