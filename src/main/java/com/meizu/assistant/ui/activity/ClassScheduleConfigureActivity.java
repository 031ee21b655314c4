/*
 * Passes a widget configuration request on to a schedule app's own configure screen. It reads the
 * widget id and the target provider from its launch intent and starts that provider's configure
 * activity for a result. On success it sends a local completion broadcast with the widget id. It
 * finishes itself once the result comes back, whatever that result is.
 */
package com.meizu.assistant.ui.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class ClassScheduleConfigureActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestConfigure();
    }

    private void requestConfigure() {
        int appWidgetId = getIntent().getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                -1
        );

        // Without a widget id there is nothing to configure, so the activity closes at once.
        if (appWidgetId == -1) {
            finish();
            return;
        }

        ComponentName componentName = getIntent().getParcelableExtra("assistant_extra.PROVIDER_CONFIGURE");
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        // The component comes from the launch extra, which makes the configure intent explicit.
        intent.setComponent(componentName);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {

                // The completion broadcast carries the id returned by the configure activity, or the
                // requested id when it returns no result intent.
                int widgetId = (data != null ? data : getIntent())
                        .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                Log.d("ClassScheduleConfigureActivity", "appWidgetId:" + widgetId);

                Intent broadcast = new Intent("com.meizu.assistant.action.ACTION_WIDGET_CONFIGURE_COMPLETE");
                broadcast.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
            }
        }

        // Reached for any request code and for a cancelled result, so this screen never stays open
        // after the configure screen returns.
        finish();
    }
}
