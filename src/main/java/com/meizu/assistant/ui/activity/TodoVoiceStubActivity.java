/*
 * Builds and shows one network prompt in onCreate. The settings button hands off to ActivityJump
 * with the application context, and the dialog's dismiss listener ends the activity, so the
 * activity lives only as long as the dialog.
 */
package com.meizu.assistant.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.meizu.assistant.R;

/**
 * Only shows the network prompt. The activity finishes whenever the dialog is dismissed, whichever
 * button closed it.
 */
public class TodoVoiceStubActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each onCreate builds and shows a fresh dialog, including when the activity is recreated.
        flyme.support.v7.app.AlertDialog.Builder builder = new flyme.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.mz_wif_setting_dialog_message);
        builder.setPositiveButton(R.string.mz_wif_setting_dialog_set, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the application context to open system settings.
                ActivityJump.startSystemSettings(getApplicationContext());
            }
        });
        // A null listener still lets cancel dismiss the dialog, which reaches the dismiss listener
        // below.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Finishing here is the only exit path, so back or an outside tap also close the
                // activity.
                finish();
            }
        });
        flyme.support.v7.app.AlertDialog wifiDialog = builder.create();
        wifiDialog.show();
    }
}
