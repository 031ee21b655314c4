/*
 * Singleton that gets the direct-service package onto the device through the app store.
 * showInstallPrompt opens InstallActivity carrying the LaunchRequest. startDownload looks up the
 * store package once and caches its PackageInfo; based on the store's version code it either
 * drives an in-process AppCenterSdk download or opens the store's details page. The sdkInitialized
 * flag is shared by startDownload, cancelDownloadTask and release: the first SDK download
 * initializes the SDK, cancel touches the SDK only after that, and release shuts it down so a
 * later download initializes it again.
 */
package com.meizu.flyme.quickappsdk.directservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.meizu.flyme.appcenter.appcentersdk.AppCenterSdk;
import com.meizu.flyme.quickappsdk.LaunchRequest;
import com.meizu.flyme.quickappsdk.activity.InstallActivity;

import java.util.ArrayList;
import java.util.List;

public class DirectServiceHelper {
    private static volatile DirectServiceHelper instance = null;

    /**
     * Cached store package info, filled by isMstoreInstalled; its versionCode is read only after
     * that check has succeeded.
     */
    private PackageInfo packageInfo;

    private boolean sdkInitialized = false;

    public static DirectServiceHelper getInstance() {
        if (instance == null) {
            synchronized (DirectServiceHelper.class) {
                if (instance == null) {
                    instance = new DirectServiceHelper();
                }
            }
        }
        return instance;
    }

    private DirectServiceHelper() {
    }

    public void showInstallPrompt(Context context, LaunchRequest request) {
        Log.i("DirectServiceHelper", "Show install prompt.");
        Intent intent = new Intent(context, InstallActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as an application context,
        // start the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_LAUNCH_REQUEST", request);
        context.startActivity(intent);
    }

    /**
     * Returns -1 when the store is missing and 0 when the download runs through AppCenterSdk with
     * progress sent to progressListener. Returns 1 when the store's details page was opened
     * instead.
     */
    public int startDownload(Context context, @NonNull AppCenterSdk.Listener progressListener) {
        boolean installed = isMstoreInstalled(context);
        if (!installed) {
            return -1;
        }

        if (packageInfo.versionCode >= 6009000) {
            if (!sdkInitialized) {
                sdkInitialized = true;
                AppCenterSdk.getInstance().init(context);
                AppCenterSdk.getInstance().setInstallType(1);
            }
            // Deletes any existing SDK task for the package before the new download click is sent.
            cancelDownloadTask();
            AppCenterSdk.getInstance().performDownloadClick("com.meizu.flyme.directservice", 0, progressListener);
            return 0;
        } else if (packageInfo.versionCode >= 6002001) {
            Uri uri = Uri.parse(String.format("mstore://details?package_name=%s&source_apkname=%s",
                    "com.meizu.flyme.directservice", context.getPackageName()));
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return 1;
        } else {
            Uri uri = Uri.parse(String.format("market://details?id=%s",
                    "com.meizu.flyme.directservice"));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.meizu.mstore");
            intent.putExtra("source_apkname", context.getPackageName());
            context.startActivity(intent);
            return 1;
        }
    }

    public void cancelDownloadTask() {
        if (sdkInitialized) {
            List<String> mDownloadPackageNames = new ArrayList<>();
            mDownloadPackageNames.add("com.meizu.flyme.directservice");
            AppCenterSdk.getInstance().deleteDownloadTask(mDownloadPackageNames);
        }
    }

    /**
     * A failed lookup leaves packageInfo null, so the next call queries the package manager again;
     * a found package stays cached for the life of the singleton.
     */
    private boolean isMstoreInstalled(Context context) {
        if (packageInfo == null) {
            try {
                packageInfo = context.getPackageManager().getPackageInfo("com.meizu.mstore", 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return packageInfo != null;
    }

    public void release() {
        if (sdkInitialized) {
            sdkInitialized = false;
            AppCenterSdk.getInstance().onDestory();
        }
    }

}
