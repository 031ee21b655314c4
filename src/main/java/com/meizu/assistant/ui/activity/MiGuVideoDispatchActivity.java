/*
 * Acts as a pass-through: it reads the target intent from the extra, starts it if it is present
 * and finishes at once, so this activity never shows a screen of its own.
 */
package com.meizu.assistant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import flyme.support.v7.app.AppCompatActivity;

/**
 * Opens what a click on the video subscription card aims at: the intent the card's dispatch
 * intent carries, which is null when nothing on the device can open the target.
 */
public class MiGuVideoDispatchActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The card checked that the target resolves when it built the click.
        Intent realIntent = getIntent().getParcelableExtra("assistant_extra.migu_real_intent");
        if (realIntent != null) {
            startActivity(realIntent);
        }
        // Finishes on both paths, including when the extra is missing.
        finish();
    }
}
