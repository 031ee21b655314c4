/*
 * Shows a single prompt as soon as it is created and finishes on every way out of it. The install
 * button reports a positive result, asks DirectServiceHelper to start the download and leaves a
 * listener that launches the stored request once the platform is reported ready. The cancel button
 * reports a negative result.
 */
package com.meizu.flyme.quickappsdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.meizu.flyme.appcenter.appcentersdk.AppCenterSdk;
import com.meizu.flyme.quickappsdk.QuickAppHelper;
import com.meizu.flyme.quickappsdk.LaunchRequest;
import com.meizu.flyme.quickappsdk.directservice.DirectServiceHelper;
import com.meizu.flyme.quickappsdk.stats.InstallStatsReporter;
import com.meizu.flyme.quickcardsdk.R;

/**
 * Install prompt for the quick-app platform: asks, starts the platform's download, and opens the
 * request once the platform is installed.
 */
public class InstallActivity extends Activity {
    private LaunchRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here, before the dialog exists, because the download listener needs it later;
        // without the extra it stays null.
        request = (LaunchRequest) getIntent().getSerializableExtra("EXTRA_LAUNCH_REQUEST");
        new AlertDialog.Builder(this)
                .setTitle(R.string.install_title_prompt)
                .setPositiveButton(R.string.install_button_install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InstallStatsReporter.getInstance().reportInstallResult(InstallActivity.this, true);
                        DirectServiceHelper.getInstance().startDownload(InstallActivity.this, new AppCenterSdk.Listener() {
                            @Override
                            public void onCallback(int code, String data) {
                                // 20 and later: the platform is being installed or is installed.
                                if (code >= 20 && QuickAppHelper.isQuickAppAvailable(InstallActivity.this)) {
                                    QuickAppHelper.launchQuickApp(InstallActivity.this, request);
                                }
                            }
                        });
                        // Finishes without waiting for the download; the listener keeps a
                        // reference to this activity and uses it as the context for the
                        // availability check and the launch.
                        finish();
                    }
                })
                .setNegativeButton(R.string.install_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InstallStatsReporter.getInstance().reportInstallResult(InstallActivity.this, false);
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
