/*
 * Process-wide coordinator for installing the quick-app service. showInstallPrompt routes an
 * activity context to one reused InstallDialogHelper, and any other context to
 * InstallCardActivity, which receives the request as an extra. startDownload chooses a path from
 * the installed store app's version and returns a code that the dialog helper branches on. release
 * and cancelDownloadTask act only when an SDK session was started.
 */
package com.meizu.flyme.quickcardsdk.install;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.meizu.flyme.appcenter.appcentersdk.AppCenterSdk;
import com.meizu.flyme.quickcardsdk.activity.InstallCardActivity;
import com.meizu.flyme.quickcardsdk.models.QuickAppRequest;

import java.util.ArrayList;
import java.util.List;

public class InstallManager {

    /**
     * Volatile for the double-checked locking in getInstance, so no thread sees a half-built
     * instance.
     */
    private static volatile InstallManager instance;

    /**
     * Created on the first activity-based prompt and kept for every later one.
     */
    private InstallDialogHelper dialogHelper;
    private InstallCallback callback;
    private PromptShowListener promptListener;
    /**
     * Cached after the first successful lookup, so the store's version is read once per process.
     */
    private PackageInfo mstorePackageInfo;
    /**
     * True from the first SDK download until release; it guards the init, the task deletion and
     * the teardown.
     */
    private boolean downloadStarted = false;

    public static InstallManager getInstance() {
        if (instance == null) {
            synchronized(InstallManager.class) {
                if (instance == null) {
                    instance = new InstallManager();
                }
            }
        }
        return instance;
    }

    public InstallCallback getCallback() {
        return callback;
    }

    public void showInstallPrompt(Context context, QuickAppRequest request){
        Log.i("InstallManager", "Show install prompt.");
        if(promptListener!=null){
            promptListener.onShow();
        }
        if(context instanceof Activity){
            if (dialogHelper == null) {
                Log.i("InstallManager","new InstallDialogHelper");
                dialogHelper = new InstallDialogHelper();
            }
            dialogHelper.setRequest(request);
            dialogHelper.bindActivity((Activity) context);
            dialogHelper.onInstallClicked();
        }else{
            Intent intent = new Intent(context, InstallCardActivity.class);
            // Needed because the context is not an activity, so the launch needs its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_LAUNCH_REQUEST",request);
            context.startActivity(intent);
        }
    }



    public int startDownload(Context context, @NonNull AppCenterSdk.Listener listener) {
        if (!isMstoreInstalled(context)) {
            return -1;
        }
        // Versions at or above 6009000 download in place through the SDK and return 0. Versions
        // from 6002001 up open the store's detail page and return 1, and older ones open a market
        // link bound to the store package, also returning 1. For example, 6005000 takes the middle
        // branch.
        if (mstorePackageInfo.versionCode >= 6009000) {
            if (!downloadStarted) {
                downloadStarted = true;
                // The SDK is initialised only once per session, and later calls reuse it.
                AppCenterSdk.getInstance().init(context);
                AppCenterSdk.getInstance().setInstallType(1);
            }
            // Any existing task for the same package is deleted before the new one starts.
            cancelDownloadTask();
            AppCenterSdk.DownloadTask task = new AppCenterSdk.DownloadTask("com.meizu.flyme.directservice", 0);
            AppCenterSdk.getInstance().performDownloadClick(task, listener);
            return 0;
        } else if (mstorePackageInfo.versionCode >= 6002001) {
            Uri uri = Uri.parse(String.format("mstore://details?package_name=%s&source_apkname=%s", "com.meizu.flyme.directservice", context.getPackageName()));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
            return 1;
        } else {
            Uri uri = Uri.parse(String.format("market://details?id=%s", "com.meizu.flyme.directservice"));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.meizu.mstore");
            intent.putExtra("source_apkname", context.getPackageName());
            context.startActivity(intent);
            return 1;
        }
    }

    public void cancelDownloadTask() {
        if (downloadStarted) {
            List<String> list = new ArrayList<String>();
            list.add("com.meizu.flyme.directservice");
            AppCenterSdk.getInstance().deleteDownloadTask(list);
        }
    }

    private boolean isMstoreInstalled(Context context) {
        // A missing package is logged and leaves the field null, so the next call looks it up
        // again.
        if (mstorePackageInfo == null) {
            try {
                mstorePackageInfo = context.getPackageManager().getPackageInfo("com.meizu.mstore", 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return mstorePackageInfo != null;
    }

    /**
     * Clears the flag before teardown, so the SDK is torn down at most once per session.
     */
    public void release() {
        if (downloadStarted) {
            downloadStarted = false;
            AppCenterSdk.getInstance().onDestory();
        }
    }

    /**
     * InstallDialogHelper notifies it, calling one method for each handled callback code.
     */
    public interface InstallCallback {
        void onPrepare();
        void onProgress(int progress);
        void onPause();
        void onCancel();
        void onRemove();
        void onFinishDownload();
        void onStartInstall();
        void onInstallSuccess();
        void onInstallFailure();
    }

    public interface PromptShowListener {
        void onShow();
    }
}
