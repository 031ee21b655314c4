/*
 * Starts the dialog service with the map-app install action and then closes itself at once,
 * without showing any UI.
 */
package com.meizu.assistant.ui.activity;

import android.os.Bundle;

import com.meizu.assistant.ui.util.DialogUtil;

public class RestoreMapDialogActivity extends BaseDialogActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportAndFinish();
    }

    private void reportAndFinish() {
        // The dialog service is started only when the activity is still alive.
        if (isDestroyed() || isFinishing()) {
            finish();
            return;
        }
        DialogUtil.startAppDialogService(getApplicationContext(),
                "action_install_map_app", null ,null);
        finish();
    }
}
