/*
 * A started service that shows dialogs on request. onStartCommand reads the intent action and, for
 * each of three known actions, calls a DialogUtil method with the application context, passing the
 * app name and package extras to the two that take them. Unknown actions and null intents show
 * nothing. Queued SharedPreferences work is flushed after every start command, and the current
 * dialog is dismissed when the service is destroyed.
 */
package com.meizu.assistant.ui.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.ui.util.DialogUtil;

public class AppDialogService extends Service {
    public AppDialogService() {
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service, which the START_STICKY
        // value returned by super allows.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            Log.d("AppDialogService", "action:" + action + "," + intent.getData());
            switch (action) {
                case "action_quick_action_app_install":
                    installApp(intent);
                    break;
                case "action_restore_system_app":
                    restoreSystemApp(intent);
                    break;
                case "action_install_map_app":
                    installMapApp();
                    break;
                default:
                    break;
            }
        }
        // Runs for every start command, including ones with no known action.
        SharedPreferencesUtil.flushQueuedWork();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        DialogUtil.dismissDialog();
        super.onDestroy();
    }

    private void installApp(Intent intent) {
        // getStringExtra returns null for a missing extra, and the value is passed on as is.
        String appName = intent.getStringExtra("app_name");
        String pkgName = intent.getStringExtra("pkg_name");
        DialogUtil.showAppNotInstalledDialog(getApplicationContext(), appName, pkgName);
    }

    private void restoreSystemApp(Intent intent) {
        final String appName = intent.getStringExtra("app_name");
        final String pkgName = intent.getStringExtra("pkg_name");
        DialogUtil.showRestoreAppDialog(getApplicationContext(), appName, pkgName);

    }

    private void installMapApp() {
        DialogUtil.showInstallMapDialog(getApplicationContext());
    }
}
