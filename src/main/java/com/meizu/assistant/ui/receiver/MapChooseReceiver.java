/*
 * Handles the answer from a map-app chooser. It launches the wrapped activity intent carried in
 * EXTRA_INTENT and, when the checkbox extra is set, remembers the chosen package as the default
 * map app through RouteSettings. It then tells in-process listeners which map package was started,
 * using a local broadcast on the action the sender supplied.
 */
package com.meizu.assistant.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.meizu.assistant.ui.data.RouteSettings;

/**
 * 选择使用哪一方的地图
 */

public class MapChooseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isChecked = intent.getBooleanExtra("KEY_IS_CHECK_BOX_CHECKED", false);
        String startedAction = intent.getStringExtra("started_action");

        Intent startIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (startIntent != null) {
            try {
                // URI grant flags are cleared before launching, so the wrapped intent cannot pass
                // this app's URI permissions to the target.
                startIntent.setFlags(startIntent.getFlags()
                        & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                ComponentName target = startIntent.resolveActivity(context.getPackageManager());
                // Nothing is launched when no activity resolves or when the resolved activity
                // belongs to this app itself.
                if (target == null || context.getPackageName().equals(target.getPackageName())) {
                    return;
                }
                startIntent.setComponent(target);

                // This is the package set on the wrapped intent, not the resolved component's
                // package; when it is null no local broadcast is sent.
                String packageName = startIntent.getPackage();
                if (isChecked) {
                    RouteSettings.setDefaultMapApp(context.getApplicationContext(), packageName);
                }

                context.startActivity(startIntent);

                if (startedAction != null && packageName != null) {
                    Intent i = new Intent(startedAction);
                    i.putExtra("map_package", packageName);
                    LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
