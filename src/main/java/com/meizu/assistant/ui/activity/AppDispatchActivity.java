/*
 * Launches an app named in a URI, or offers to install it. The query parameters give the package,
 * display name, optional minimum version code, an intent URI to start, and optional local
 * broadcast actions sent after a start or an install. If the installed version passes the check,
 * the intent is parsed, confined to that package and the current user, and started, and the
 * activity finishes. Otherwise a non-cancelable dialog asks to install the app. Open and close
 * animations are turned off, so the activity shows no screen of its own.
 */
package com.meizu.assistant.ui.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.meizu.assistant.R;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.IntentHelper;
import com.meizu.assistant.tools.UserHandleWrapper;

import flyme.support.v7.app.AppCompatActivity;

/**
 * 应用分发
 */
public class AppDispatchActivity extends AppCompatActivity {

    private AlertDialog installDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No open animation; finish() does the same on exit.
        overridePendingTransition(0, 0);
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            String appName;
            String appPackage;
            String intentInfo;
            String startedAction;
            String installAction;
            // -1 means no minimum was given.
            int appMinVersionCode = -1;
            Uri data = intent.getData();
            appPackage = data.getQueryParameter("app");
            appName = data.getQueryParameter("app_name");
            String appMinVc = data.getQueryParameter("app_min_vc");
            if (appMinVc != null) {
                try {
                    // A non-numeric app_min_vc is logged and leaves the value at -1.
                    appMinVersionCode = Integer.parseInt(appMinVc);
                } catch (Exception e) {
                    Log.w("AppDispatchActivity", "", e);
                }
            }
            startedAction = data.getQueryParameter("started_action");
            installAction = data.getQueryParameter("install_action");
            // Threshold is 1 when no minimum was given, else the minimum; for example
            // app_min_vc=120 needs version code 120 or higher, and 119 fails.
            boolean isAppInstalled = AppUtil.getAppVersionCode(getApplication(), appPackage)
                    >= (appMinVersionCode == -1 ? 1 : appMinVersionCode);
            if (isAppInstalled) {
                boolean isStarted = false;
                try {
                    intentInfo = data.getQueryParameter("intent");
                    // parseUri throws on a null or malformed string; the catch below logs it and
                    // leaves isStarted false.
                    Intent startOrderIntent = Intent.parseUri(intentInfo, 0);
                    // Clearing the selector and the four URI grant flags means the intent is
                    // resolved only as written and grants no URI permissions from this activity.
                    startOrderIntent.setSelector(null);
                    startOrderIntent.setFlags(startOrderIntent.getFlags()
                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                    ComponentName component = startOrderIntent.getComponent();
                    // An explicit component in another package is rejected by throwing into the
                    // catch, so nothing is started.
                    if (component != null && !component.getPackageName().equals(appPackage)) {
                        throw new IllegalArgumentException("intent target is not in package " + appPackage);
                    }
                    // setPackage limits resolution of an implicit intent to appPackage.
                    startOrderIntent.setPackage(appPackage);
                    IntentHelper.setTargetUserId(startOrderIntent, UserHandleWrapper.myUserId());
                    startActivity(startOrderIntent);
                    if (startedAction != null) {
                        // Sent through LocalBroadcastManager, so only receivers registered in this
                        // process get it.
                        LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(new Intent(startedAction));
                    }
                    isStarted = true;
                } catch (Exception e) {
                    Log.w("AppDispatchActivity", "", e);
                }
                finish();
                if (isStarted) {
                    return;
                }
            }
            // Reached when the version check fails or the start threw.
            showInstallDialog(appPackage, appName, installAction);
        } else {
            finish();
            return;
        }

    }

    private void showInstallDialog(final String appPackage, String appName, final String installAction) {
        // Title is formatted with the app name from the URI; every way the dialog closes ends in
        // finish().
        installDialog = (new AlertDialog.Builder(this)).setTitle(getString(R.string.recall_app_tips, appName)).setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        }).setCancelable(false).setNegativeButton(R.string.mc_cancel, null).setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                ActivityJump.recoverAppAuto(AppDispatchActivity.this, appPackage);
                finish();
                // install_action is broadcast locally only after the install button was chosen.
                if (installAction != null) {
                    LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(new Intent(installAction));
                }

            }
        }).create();
        // Shown only while the activity is alive; otherwise the activity just finishes.
        if (!isDestroyed() && !isFinishing()) {
            installDialog.show();
        } else {
            finish();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        if (installDialog != null) {
            installDialog.dismiss();
            installDialog = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
