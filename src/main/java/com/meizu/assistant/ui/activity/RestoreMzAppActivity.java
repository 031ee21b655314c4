/*
 * Reinstalls an app from the APK that AppInfoLoader reports for the package named in the Intent
 * extra, while showing the app's icon and label. The install runs through PackageManager's
 * installPackage method, found by reflection, with an observer that launches the app when the
 * install succeeds. A delayed handler message shows the close button after five seconds. Either
 * that button or onStop ends the activity.
 */
package com.meizu.assistant.ui.activity;

import android.app.Activity;
import android.app.PackageInstallObserver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.tools.AppInfoLoader;
import com.meizu.assistant.tools.MzFeatures;
import com.meizu.assistant.tools.ReflectUtils;
import com.meizu.assistant.tools.WeakHandler;

import java.io.File;

public class RestoreMzAppActivity extends Activity {
    /**
     * Milliseconds before the close button is shown.
     */
    private static final long REFRESH_TIPS_DELAY = 5000;
    private String pkgName;
    private AppInfoLoader.AppInfo appInfo;
    private View actionButton;

    /**
     * Posts to the main looper, so dispatchMessage can touch the activity's views.
     */
    private static class RefreshHandler extends WeakHandler<RestoreMzAppActivity>{

        public RefreshHandler(RestoreMzAppActivity reference) {
            super(Looper.getMainLooper(), reference);
        }

        @Override
        protected void dispatchMessage(RestoreMzAppActivity reference, Message msg) {
            reference.actionButton.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_restore_mz_app);
        // The content view is already set; without restore support the activity closes before
        // reading any extra.
        if (!MzFeatures.restoreAppSupported) {
            finish();
            return;
        }
        pkgName = getIntent().getStringExtra("assistant.extra.EXTRA_RECALL_APP_PKG_NAME");
        appInfo = AppInfoLoader.getAppInfo(getApplicationContext(), pkgName);
        // An unknown package ends the activity before any view is filled in.
        if (appInfo == null) {
            finish();
            return;
        }
        Drawable icon = appInfo.getIcon();
        if (icon != null) {
            ((ImageView) findViewById(R.id.icon)).setImageDrawable(icon);
        }
        ((TextView) findViewById(R.id.name)).setText(appInfo.getLabel());
        actionButton = findViewById(R.id.button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Message code 0 carries no meaning; any message makes the button visible.
        new RefreshHandler(this).sendEmptyMessageDelayed(0, REFRESH_TIPS_DELAY);
        installApp();
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    private void installApp() {
        // Launches the app only on a successful install of the requested package while the
        // activity is still alive. Once onStop has finished the activity, this check prevents the
        // launch.
        PackageInstallObserver installObserver = new PackageInstallObserver() {
            @Override
            public void onPackageInstalled(String packageName,
                                           int returnCode, String msg, Bundle extras) {
                if(pkgName.equals(packageName) && returnCode == PackageManager.INSTALL_SUCCEEDED
                        && !isDestroyed() && !isFinishing()) {
                    launchApp(packageName);
                }
            }
        };
        try {
            Log.d("RestoreMzAppActivity", "mzAppInfo.getPath():" +appInfo.getApkPath() );
            // Arguments in order: the APK's file Uri, the observer, the replace-existing flag, and
            // the installer package name. The method name and parameter types are used to look up
            // the method.
            ReflectUtils.invokeMethod(getPackageManager(), new Object[]{
                    Uri.fromFile(new File(appInfo.getApkPath())),
                    installObserver,
                    PackageManager.INSTALL_REPLACE_EXISTING, "com.meizu.assistant"},
                    "installPackage", Uri.class, PackageInstallObserver.class, int.class,
                    String.class);
        } catch (NoSuchMethodException e) {
            // A failed lookup is only logged; the screen stays up until the button appears and is
            // pressed.
            Log.w("RestoreMzAppActivity", "installApk:" + e.getMessage());
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Log.w("RestoreMzAppActivity", "installApk:" + e.getMessage());
        }
    }

    private void launchApp(String packageName) {
        try{
            // Any failure while resolving or starting the launch intent is caught and logged.
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            startActivity(intent);
        } catch (Exception e) {
            Log.e("RestoreMzAppActivity", "startActivity: " + e);
        }

    }
}
