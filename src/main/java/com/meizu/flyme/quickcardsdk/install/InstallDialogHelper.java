/*
 * Runs the install dialogs for a quick-app request on one activity. onInstallClicked picks a
 * dialog from the downloading and installing flags; otherwise, after a network check, it shows the
 * Wi-Fi prompt or the mobile-data prompt. The install button hands off to
 * InstallManager.startDownload with an AppCenterCallback. That callback moves each download or
 * install code onto the UI thread and into handleCallbackCode, which updates the flags, the stored
 * progress, the dialogs and the InstallCallback, and calls reset when a flow ends. reset drops the
 * activity and every dialog and releases InstallManager, so bindActivity must run again before the
 * next click.
 */
package com.meizu.flyme.quickcardsdk.install;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.meizu.flyme.appcenter.appcentersdk.AppCenterSdk;
import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.internal.NetworkUtil;
import com.meizu.flyme.quickcardsdk.stats.StatsReporter;
import com.meizu.flyme.quickcardsdk.models.QuickAppRequest;
import com.meizu.flyme.quickcardsdk.theme.ThemeManager;
import com.meizu.flyme.quickcardsdk.theme.ThemeMode;

import java.lang.ref.WeakReference;

public class InstallDialogHelper {
    /**
     * Weak, so the helper never keeps a closed activity alive; it is null until bindActivity runs
     * and again after reset.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Each dialog is kept for reuse and is rebuilt only when it is null or its owner activity is
     * gone or finishing.
     */
    private flyme.support.v7.app.AlertDialog promptDialog;
    private flyme.support.v7.app.AlertDialog mobilePromptDialog;
    private flyme.support.v7.app.AlertDialog downloadingDialog;
    private flyme.support.v7.app.AlertDialog installingDialog;
    /**
     * Views inside the current downloading dialog, captured whenever that dialog is built;
     * handleCallbackCode writes progress to them.
     */
    private ProgressBar downloadProgressBar;
    private TextView downloadProgressText;
    private ProgressBar installProgressBar;
    private TextView installProgressText;
    /**
     * Last download progress reported with code 11. It seeds a newly built downloading dialog and
     * is set back to 0 on finish and on reset.
     */
    private int progress;
    /**
     * These two flags decide whether a click reopens the downloading or installing dialog instead
     * of prompting again; reset leaves them untouched and only the callback codes change them.
     */
    private boolean downloading = false;
    private boolean installing = false;
    private InstallManager.InstallCallback callback;
    private QuickAppRequest request;
    /**
     * Static, so every helper shares it. onInstallClicked sets it from the network type, and
     * InstallClickListener reads it to warn about mobile data.
     */
    private static Boolean mobileNetwork = false;
    /**
     * Set once startDownload returns and cleared by code 10; while it is true, a removal (code 14)
     * does not reset the flow.
     */
    private static Boolean appCenterDownloading = false;

    public void setRequest(QuickAppRequest request) {
        this.request = request;
    }

    /**
     * Also fetches the current InstallCallback and registers this helper with ThemeManager; reset
     * undoes the registration.
     */
    public void bindActivity(Activity activity){
        activityRef = new WeakReference<Activity>(activity);
        callback = InstallManager.getInstance().getCallback();
        ThemeManager.getInstance().setView(new WeakReference<Object>(this));
    }

    /**
     * Does nothing unless bindActivity has run since the last reset. With no network it only shows
     * a toast; on Wi-Fi it shows the plain prompt, and otherwise the mobile-data prompt.
     */
    public void onInstallClicked(){
        if(activityRef==null || activityRef.get()==null){
            return;
        }

        if(downloading){
            showDownloadingDialog(activityRef.get());
        } else if(installing){
            showInstallingDialog(activityRef.get());
        } else {
            if (!NetworkUtil.isNetworkAvailable()) {
                Toast.makeText(activityRef.get(), R.string.no_net, Toast.LENGTH_SHORT).show();
                return;
            }
            if (NetworkUtil.isWifiConnected(activityRef.get())) {
                mobileNetwork = false;
                showInstallPrompt(activityRef.get());
            } else {
                mobileNetwork = true;
                showMobilePrompt(activityRef.get());
            }
        }
    }

    private void showInstallPrompt(Context context){
        if (promptDialog != null) {
            Activity activity = promptDialog.getOwnerActivity();
            if (activity != null && !activity.isFinishing()) {
                promptDialog.show();
                return;
            }
        }
        // The context must be an Activity, or the cast throws. A finishing activity gets no
        // dialog, and any stale cached dialog stays referenced.
        Activity activity = (Activity) context;
        if (!activity.isFinishing()) {
            // The dialog theme follows ThemeManager: day mode gets the light alert style, and any
            // other mode gets the dark one.
            int style = ThemeMode.DAY_MODE.equals(ThemeManager.getInstance().getMode()) ? R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert : R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Dark;
            // Install sits on the negative button and cancel on the neutral one; cancel only
            // dismisses the dialog, so no download starts.
            promptDialog =
                    new flyme.support.v7.app.AlertDialog
                            .Builder(context, style)
                            .setTitle(R.string.install_title_prompt)
                            .setNegativeButton(R.string.install_button_install, new InstallClickListener(activity, this))
                            .setNeutralButton(R.string.install_button_cancel, new CancelClickListener())
                            .create();
            promptDialog.setCanceledOnTouchOutside(false);
            WeakReference<Context> contextRef = new WeakReference<Context>(activity);
            // Records the activity as owner; the reuse check at the top reads it back to decide
            // whether this dialog can be shown again.
            promptDialog.setOwnerActivity((Activity) contextRef.get());
            promptDialog.show();
        }
    }

    private void showMobilePrompt(Context context){
        if (mobilePromptDialog != null) {
            Activity activity = mobilePromptDialog.getOwnerActivity();
            if (activity != null && !activity.isFinishing()) {
                mobilePromptDialog.show();
                return;
            }
        }
        Activity activity = (Activity) context;
        if (!activity.isFinishing()) {
            int style = ThemeMode.DAY_MODE.equals(ThemeManager.getInstance().getMode()) ? R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_MzButtonBarVertical : R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Dark_MzButtonBarVertical;
            // Uses the vertical button-bar variants of the same two styles, with cancel on the
            // positive button and install over mobile data on the negative one.
            mobilePromptDialog =
                    new flyme.support.v7.app.AlertDialog
                            .Builder(context, style)
                            .setTitle(R.string.install_title_prompt)
                            .setPositiveButton(R.string.install_button_cancel, new CancelClickListener())
                            .setNegativeButton(R.string.install_button_install_mobile, new InstallClickListener(activity, this))
                            .create();
            mobilePromptDialog.setCanceledOnTouchOutside(false);
            WeakReference<Context> contextRef = new WeakReference<Context>(activity);
            mobilePromptDialog.setOwnerActivity((Activity) contextRef.get());
            mobilePromptDialog.show();
        }
    }

    private void showDownloadingDialog(Context context){
        if (downloadingDialog != null) {
            Activity activity = downloadingDialog.getOwnerActivity();
            if (activity != null && !activity.isFinishing()) {
                downloadingDialog.show();
                return;
            }
        }
        Activity activity = (Activity) context;
        if (!activity.isFinishing()) {
            // A fresh layout is inflated on each build, so the progress fields now point at this
            // dialog's views, while a reused dialog keeps its earlier ones.
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_install_progress, null);
            downloadProgressText = (TextView) dialogView.findViewById(R.id.tv_progress);
            downloadProgressBar = (ProgressBar) dialogView.findViewById(R.id.pgr_install);
            // Starts from the stored progress, so a reopened download shows where it left off.
            downloadProgressBar.setProgress(progress);
            downloadProgressText.setText(context.getString(R.string.install_download_progress, progress));
            boolean isDayMode = ThemeMode.DAY_MODE.equals(ThemeManager.getInstance().getMode());
            downloadProgressText.setTextColor(isDayMode ? context.getResources().getColor(R.color.black): context.getResources().getColor(R.color.white));
            // Hide only dismisses: the download keeps running and the downloading flag stays set,
            // so the next click reopens this dialog.
            downloadingDialog =
                    new flyme.support.v7.app.AlertDialog
                            .Builder(context, isDayMode ? R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert : R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Dark)
                            .setTitle(R.string.install_title_downloading)
                            .setView(dialogView)
                            .setPositiveButton(R.string.install_button_hide, new HideClickListener())
                            .create();
            downloadingDialog.setCanceledOnTouchOutside(false);
            WeakReference<Context> contextRef = new WeakReference<Context>(activity);
            downloadingDialog.setOwnerActivity((Activity)contextRef.get());
            downloadingDialog.show();
        }
    }

    private void showInstallingDialog(Context context){
        if (installingDialog != null) {
            Activity activity = installingDialog.getOwnerActivity();
            if (activity != null && !activity.isFinishing()) {
                installingDialog.show();
                return;
            }
        }
        Activity activity = (Activity) context;
        if (!activity.isFinishing()) {
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_install_progress, null);
            installProgressText = (TextView) dialogView.findViewById(R.id.tv_progress);
            installProgressBar = (ProgressBar) dialogView.findViewById(R.id.pgr_install);
            /**
             * regulate view size.
             */
            LinearLayout llPgrInstall = (LinearLayout) dialogView.findViewById(R.id.ll_pgr_install);
            // Uses the same layout as the downloading dialog, but adds the given margin on all
            // four sides of the bar's container.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(llPgrInstall.getLayoutParams());
            int margin  = context.getResources().getDimensionPixelSize(R.dimen.install_progress_margin);
            params.setMargins(margin, margin, margin, margin);
            llPgrInstall.setLayoutParams(params);

            // Installing has no live progress, so the bar is pinned at 100.
            installProgressBar.setProgress(100);
            installProgressText.setText(context.getString(R.string.install_download_progress, 100));
            boolean isDayMode = ThemeMode.DAY_MODE.equals(ThemeManager.getInstance().getMode());
            installProgressText.setTextColor(isDayMode ? context.getResources().getColor(R.color.black): context.getResources().getColor(R.color.white));
            // Built without buttons; reset closes it through dismissDialogs.
            installingDialog =
                    new flyme.support.v7.app.AlertDialog
                            .Builder(context, isDayMode ? R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert : R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Dark)
                            .setTitle(R.string.install_title_installing)
                            .setView(dialogView)
                            .create();
            installingDialog.setCanceledOnTouchOutside(false);
            WeakReference<Context> contextRef = new WeakReference<Context>(activity);
            installingDialog.setOwnerActivity((Activity) contextRef.get());
            installingDialog.show();
        }
    }

    /**
     * Reports the install click as declined to StatsReporter when one exists, then tears the flow
     * down.
     */
    private void cancelDownload(Context context) {
        if (StatsReporter.getInstance() != null) {
            StatsReporter.getInstance().reportInstallClick(context, false);
        }
        reset();
    }

    /**
     * Clearing activityRef makes any later handleCallbackCode call return early through another
     * reset. InstallManager.release ends the SDK session only if a download was started.
     */
    public void reset(){
        progress = 0;
        activityRef = null;
        dismissDialogs();
        InstallManager.getInstance().release();
        ThemeManager.getInstance().setView(null);
    }

    /**
     * Each dialog is nulled after dismissal, so the next show builds a new one against the
     * activity and theme current at that time.
     */
    private void dismissDialogs(){
        if (promptDialog != null) {
            promptDialog.dismiss();
            promptDialog = null;
        }
        if (mobilePromptDialog != null) {
            mobilePromptDialog.dismiss();
            mobilePromptDialog = null;
        }
        if (downloadingDialog != null) {
            downloadingDialog.dismiss();
            downloadingDialog = null;
        }
        if (installingDialog != null) {
            installingDialog.dismiss();
            installingDialog = null;
        }
    }

    /**
     * This listener and CancelClickListener only dismiss the clicked dialog; neither stops a
     * download nor calls reset.
     */
    private static class HideClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    private static class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Holds the activity weakly and the helper strongly; a click starts the download only while
     * the activity is still alive.
     */
    private static class InstallClickListener implements DialogInterface.OnClickListener {
        private WeakReference<Activity> activityRef;
        private InstallDialogHelper helper;

        InstallClickListener(Activity activity, InstallDialogHelper helper) {
            this.activityRef = new WeakReference<Activity>(activity);
            this.helper = helper;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            startAppCenterDownload();
        }

        private void startAppCenterDownload() {
            if (activityRef.get() != null) {
                if (StatsReporter.getInstance() != null) {
                    StatsReporter.getInstance().reportInstallClick(activityRef.get(), true);
                }
                // Result -1 means no store app was found, 0 that the SDK download began in the
                // background, and 1 that a store page was opened instead.
                int result = InstallManager.getInstance().startDownload(
                        activityRef.get(), new AppCenterCallback(activityRef.get(), helper));
                // Set for every result, including -1 and 1, whose branches below reset the flow at
                // once.
                appCenterDownloading = true;
                switch (result) {
                    case -1:
                        Log.i("InstallDialogHelper", "No app center installed.");
                        Toast.makeText(activityRef.get(), R.string.check_appcenter_failure, Toast.LENGTH_SHORT).show();
                        helper.reset();
                        break;
                    case 0:
                        Log.i("InstallDialogHelper", "Downloading in the background.");
                        // The static flag from the last onInstallClicked decides whether to warn
                        // that mobile data is in use.
                        if (mobileNetwork) {
                            Toast.makeText(activityRef.get(), R.string.use_mobile_download, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        Log.i("InstallDialogHelper", "Turn to detail page.");
                        helper.reset();
                        break;
                }
            }
        }
    }

    /**
     * SDK callbacks are posted to the UI thread before any dialog is touched. Both references are
     * weak, so a code that arrives after the activity or helper has been collected is dropped.
     */
    private static class AppCenterCallback implements AppCenterSdk.Listener {
        private WeakReference<Activity> activityRef;
        private WeakReference<InstallDialogHelper> helperRef;

        private AppCenterCallback(Activity activity, InstallDialogHelper helper) {
            activityRef = new WeakReference<Activity>(activity);
            helperRef = new WeakReference<InstallDialogHelper>(helper);
        }

        @Override
        public void onCallback(int code, String data) {
            if (activityRef.get() != null) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    if (helperRef.get() != null) {
                            helperRef.get().handleCallbackCode(code, data);
                        }
                    }
                });
            }
        }
    }

    /**
     * Each code names the SDK event logged in its branch, and a call with no bound activity just
     * resets. Unknown codes clear downloading, show the code in a toast and reset.
     */
    private void handleCallbackCode(int code, String data) {
        Log.i("InstallDialogHelper", "handleCallbackCode---" + code);
        if (activityRef == null || activityRef.get() == null) {
            reset();
            return;
        }

        switch (code) {
            // Builds or reopens the downloading dialog with the progress views that codes 11 and 13
            // write to. A finishing activity gets no dialog, so the views may not exist.
            case 10:
                Log.i("InstallDialogHelper", "Prepare downloading.");
                if (callback!=null) callback.onPrepare();

                showDownloadingDialog(activityRef.get());
                if (downloadingDialog != null) {
                    downloadProgressBar.setProgress(progress);
                    downloadProgressText.setText(activityRef.get().getString(R.string.install_download_progress, progress));
                    downloadingDialog.setTitle(R.string.install_title_downloading);
                }
                // Clearing this lets a later removal (code 14) end the flow.
                appCenterDownloading = false;
                break;
            case 11:
                downloading = true;
                // The data is JSON with a progress field; fastjson's getIntValue yields 0 when the
                // key is absent.
                JSONObject object = JSONObject.parseObject(data);
                progress = object.getIntValue("progress");
                Log.i("InstallDialogHelper", "Start downloading: progress = " + progress);
                if (callback!=null) callback.onProgress(progress);

                // The downloading dialog views exist only once code 10 or an earlier show built
                // them; without them only the stored progress moves on.
                if (downloadProgressBar != null) {
                    downloadProgressBar.setProgress(progress);
                    downloadProgressText.setText(activityRef.get().getString(R.string.install_download_progress, progress));
                }
                break;
            case 12:
                Log.i("InstallDialogHelper", "Pause downloading.");
                if (callback!=null) callback.onPause();

                break;
            case 15:
                Log.i("InstallDialogHelper", "Cancel downloading.");
                if (callback!=null) callback.onCancel();

                downloading = false;
                // Resets everything after reporting the cancel, so the next click starts again
                // from a new prompt.
                cancelDownload(activityRef.get());
                break;
            case 14:
                Log.i("InstallDialogHelper", "Remove downloading.");
                if (callback!=null) callback.onRemove();

                downloading = false;
                // Resets only once code 10 has cleared the flag; a removal reported before that
                // leaves the dialogs as they are.
                if (!appCenterDownloading) {
                    Log.i("InstallDialogHelper", "Remove finishing.");
                    reset();
                }
                break;
            case 13:
                Log.i("InstallDialogHelper", "Finish downloading.");
                if (callback!=null) callback.onFinishDownload();

                downloading = false;
                if (downloadProgressBar != null) {
                    downloadProgressBar.setProgress(100);
                    downloadProgressText.setText(activityRef.get().getString(R.string.install_download_progress, 100));
                }
                // Progress then returns to 0, so the next downloading dialog starts empty.
                progress = 0;
                break;
            case 20:
                Log.i("InstallDialogHelper", "Start installing.");
                if (callback!=null) callback.onStartInstall();

                // From here on, a click reopens the installing dialog.
                installing = true;
                Toast.makeText(activityRef.get(), R.string.install_start, Toast.LENGTH_SHORT).show();
                // The downloading dialog is hidden rather than dropped, and the installing dialog
                // takes its place.
                if (downloadingDialog != null && downloadingDialog.isShowing()) {
                    downloadingDialog.dismiss();
                }
                showInstallingDialog(activityRef.get());
                break;
            case -18:
                Log.i("InstallDialogHelper", "Install failed.");
                if (callback!=null) callback.onInstallFailure();

                installing = false;
                Toast.makeText(activityRef.get(), R.string.install_failure, Toast.LENGTH_SHORT).show();
                reset();
                break;
            case 21:
                Log.i("InstallDialogHelper", "Install successful.");
                if (callback!=null) callback.onInstallSuccess();
                installing = false;
                Toast.makeText(activityRef.get(), R.string.install_success, Toast.LENGTH_SHORT).show();
                // Launches the requested quick app on success, then resets; request is whatever
                // setRequest last stored.
                QuickAppLauncher.launch(activityRef.get(), request, false);
                reset();
                break;
            case 22:
                Log.i("InstallDialogHelper", "Launch app.");
                // Clears installing before the flow ends with reset.
                installing = false;
                if (downloadingDialog != null && downloadingDialog.isShowing()) {
                    downloadingDialog.dismiss();
                }
                showInstallingDialog(activityRef.get());
                reset();
                break;
            default:
                Log.i("InstallDialogHelper", "Error, code = " + code +", data = " + data);
                downloading = false;
                Toast.makeText(activityRef.get(), activityRef.get().getString(R.string.install_error, code), Toast.LENGTH_SHORT).show();
                reset();
                break;
        }
    }
}
