/*
 * Runs the traffic SDK's single-seller screen in non-wholesale mode, with an up arrow and, when
 * one is set, a title in the action bar.
 */
package com.meizu.assistant.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import flyme.support.v7.app.ActionBar;

import sdk.meizu.traffic.ui.SingleSellerActivity;

public class RechargeActivity extends SingleSellerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isWholesale() {
        return false;
    }

    @Override
    protected void setupActionBar(boolean show, boolean wholeSale) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // A null or empty inherited title leaves the action bar's current title in place.
            if (!TextUtils.isEmpty(title)) {
                actionBar.setTitle(title);
            }
        }
    }


}
