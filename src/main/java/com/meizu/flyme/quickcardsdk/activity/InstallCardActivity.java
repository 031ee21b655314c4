/*
 * Runs the install flow for a quick card game. On creation it reads the launch request from the
 * intent and shows either a Wi-Fi or a mobile-data prompt; the install button passes an
 * InstallCallbackListener to InstallManager.startDownload. Status callbacks are moved onto the UI
 * thread and handled by handleCallbackCode. That method forwards each stage to the client
 * InstallCallback, drives the download and install progress dialogs, and finally launches the app
 * or closes the screen. Static flags are shared with the static nested listeners, and canGoBack
 * decides whether Back finishes the activity or only moves its task to the background.
 */
package com.meizu.flyme.quickcardsdk.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.meizu.flyme.appcenter.appcentersdk.AppCenterSdk;
import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.internal.DisplayUtils;
import com.meizu.flyme.quickcardsdk.internal.Logger;
import com.meizu.flyme.quickcardsdk.internal.NetworkUtil;
import com.meizu.flyme.quickcardsdk.install.InstallManager;
import com.meizu.flyme.quickcardsdk.install.QuickAppLauncher;
import com.meizu.flyme.quickcardsdk.stats.StatsReporter;
import com.meizu.flyme.quickcardsdk.models.QuickAppRequest;
import com.meizu.flyme.quickcardsdk.theme.ThemeManager;
import com.meizu.flyme.quickcardsdk.theme.ThemeMode;

import java.lang.ref.WeakReference;

import flyme.support.v7.app.AlertDialog;

/**
 * 安装游戏卡的页面.
 */
public class InstallCardActivity extends AppCompatActivity {

    /**
     * Static so the static nested listeners can read it; set by checkNetwork and read after a
     * download starts to decide whether to show the mobile-data toast.
     */
    private static boolean mobileNetwork;
    /**
     * Cleared once a download is being prepared; while false, Back from the activity or from any
     * dialog moves the task to the background instead of finishing, and onRestart shows the
     * download dialog again. onDestroy sets it back to true because static state outlives the
     * instance.
     */
    private static boolean canGoBack = true;
    /**
     * 安装的请求数据.
     */
    private QuickAppRequest request;
    /**
     * 显示在WIFI网络的时候安装的弹窗.
     */
    private AlertDialog wifiDialog;
    /**
     * 显示在流量网络下面的弹窗.
     */
    private AlertDialog mobileDialog;
    /**
     * 显示下载的弹窗.
     */
    private AlertDialog downloadDialog;
    /**
     * 显示正在安装的弹窗.
     */
    private AlertDialog installDialog;
    /**
     * 显示下载的进度条线.
     */
    private ProgressBar downloadProgressBar;
    /**
     * 显示安装的进度条线.
     */
    private ProgressBar installProgressBar;
    /**
     * 显示下载的文字.
     */
    private TextView downloadProgressText;
    /**
     * 显示正在安装的文字
     */
    private TextView installProgressText;
    /***
     * 可以回调客户端的接口函数定义.
     */
    private InstallManager.InstallCallback installer;
    /**
     * Set after the install button starts a download and cleared when downloading is prepared;
     * while it is false, a removal callback closes the screen.
     */
    private static boolean installStarted = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_install);

        // The request is kept for launching the app after a successful install; it is null when
        // the extra is missing.
        request = (QuickAppRequest) getIntent().getSerializableExtra("EXTRA_LAUNCH_REQUEST");

        // Client callback fetched once here; every stage in handleCallbackCode checks it for null
        // before forwarding.
        installer = InstallManager.getInstance().getCallback();
        // Shows the first prompt right away, so the screen opens straight into a dialog.
        checkNetwork();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Returning from the background mid-download brings the progress dialog back;
        // showDownloadDialog reuses the same dialog, so its progress is kept.
        if (!canGoBack) {
            showDownloadDialog();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the request used for the later launch; dialogs already shown are left as they
        // are.
        request = (QuickAppRequest) intent.getSerializableExtra("EXTRA_LAUNCH_REQUEST");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Resets the shared static flag so the next instance starts with Back allowed, then lets
        // InstallManager release its state.
        canGoBack = true;
        InstallManager.getInstance().release();
    }

    @Override
    public void onBackPressed() {
        // Before downloading, Back finishes normally; afterwards the task is only sent to the
        // background, so the download flow keeps its screen.
        if (canGoBack) {
            super.onBackPressed();
        } else {
            moveTaskToBack(true);
        }
    }


    private void checkNetwork() {
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
            closeActivity();
        }

        // Wi-Fi gets the plain prompt; any other connection is treated as mobile data, which gets
        // the vertical-button prompt and is remembered for the toast shown after the download
        // starts.
        if (NetworkUtil.isWifiConnected(this)) {
            mobileNetwork = false;
            InstallCardActivity.this.showWifiDialog();
        } else {
            mobileNetwork = true;
            InstallCardActivity.this.showMobileDialog();
        }
    }

    public void cancelInstall() {
        // The click is reported as a refusal (false), and only when a reporter instance exists.
        if(StatsReporter.getInstance() != null) {
            StatsReporter.getInstance().reportInstallClick(this, false);
        }
        closeActivity();
    }

    public void closeActivity() {
        finish();
    }

    @Override
    public void finish() {
        // Dialogs are dismissed before finishing so none stays attached to the window of a
        // finished activity; closeActivity and the listeners all end the screen through here.
        dismissDialogs();

        super.finish();
        // Custom animations replace the default transition for leaving this screen.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * 处理应用中心回调的状态码.
     */
    private void handleCallbackCode(int code, String data) {
        Logger.info("InstallActivity", "handleCallbackCode---"+code);
        // Each code maps to one stage: the matching InstallCallback method is called first, then
        // the dialogs are updated; failure, cancel, launch, success and unlisted codes end by
        // closing the screen.
        switch (code) {
            case -18:
                Logger.info("InstallActivity", "Install failed.");
                if (installer != null) {
                    installer.onInstallFailure();
                }
                Toast.makeText(this, R.string.install_failure, Toast.LENGTH_SHORT).show();
                closeActivity();

                break;
            case 10:
                Logger.info("InstallActivity", "Prepare downloading.");
                if (installer != null) {
                    installer.onPrepare();
                }
                // From here on, Back can no longer dismiss the flow, only send it to the
                // background.
                canGoBack = false;
                showDownloadDialog();

                // Progress is reset to 0 and the title set back to downloading because the
                // download dialog may be reused from an earlier attempt in this instance.
                if (downloadProgressBar != null) {
                    downloadProgressBar.setProgress(0);
                }
                if (downloadProgressText != null) {
                    downloadProgressText.setText(getString(R.string.install_download_progress, 0));
                }
                if (downloadDialog != null) {
                    downloadDialog.setTitle(R.string.install_title_downloading);
                }
                // Cleared so that a later removal callback (code 14) closes the screen.
                installStarted = false;
                break;
            case 11:
                // The data is JSON with a progress field; for example, {"progress":42} sets the
                // bar to 42 and formats 42 into the progress text, and a missing field reads as 0
                // through getIntValue.
                int progress = JSONObject.parseObject(data).getIntValue("progress");
                Logger.info("InstallActivity", "Start downloading: progress = " + progress);

                if (installer != null) {
                    installer.onProgress(progress);
                }

                if (downloadProgressBar != null) {
                    downloadProgressBar.setProgress(progress);
                }
                if (downloadProgressText != null) {
                    downloadProgressText.setText(getString(R.string.install_download_progress, progress));
                }

                break;
            case 12:
                Logger.info("InstallActivity", "Pause downloading.");
                if (installer != null) {
                    installer.onPause();
                }

                break;
            case 13:
                Logger.info("InstallActivity", "Finish downloading.");
                if (installer != null) {
                    installer.onFinishDownload();
                }

                if (downloadProgressBar != null) {
                    // Forces the bar to full even if the last progress callback reported less.
                    downloadProgressBar.setProgress(100);
                }
                if (downloadProgressText != null) {
                    downloadProgressText.setText(getString(R.string.install_download_progress, 100));
                }

                break;
            case 14:
                Logger.info("InstallActivity", "Remove downloading.");

                if (installer != null) {
                    installer.onRemove();
                }
                // A removal only closes the screen when no install click has happened since the
                // last prepare.
                if (!installStarted) {
                    closeActivity();
                }

                break;
            case 15:
                Logger.info("InstallActivity", "Cancel downloading.");
                if (installer != null) {
                    installer.onCancel();
                }
                // Goes through cancelInstall, so the cancellation is also reported as a refused
                // install click before closing.
                cancelInstall();

                break;
            case 20:
                Logger.info("InstallActivity", "Start installing.");
                if (installer != null) {
                    installer.onStartInstall();
                }
                // The download dialog gives way to the install dialog, so only one progress dialog
                // shows at a time.
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
                showInstallDialog();

                break;
            case 22:
                Logger.info("InstallActivity", "Launch app.");
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }

                // Shows the install dialog and then closes; finish dismisses it again through
                // dismissDialogs.
                showInstallDialog();
                closeActivity();

                break;
            case 21:
                Logger.info("InstallActivity", "Install successful.");
                if (installer != null) {
                    installer.onInstallSuccess();
                }
                Toast.makeText(this, R.string.install_success, Toast.LENGTH_SHORT).show();

                // The app is launched with the application context because the activity closes
                // right after; the request is the one from the latest intent.
                QuickAppLauncher.launch(getApplicationContext(), request);
                closeActivity();
                break;
            default:
                // Any other code is treated as an error: it is logged with its data, shown in a
                // toast, and the screen closes.
                Logger.info("InstallActivity", "Error, code = " + code + ", data = " + data);
                Toast.makeText(this, getString(R.string.install_error, code), Toast.LENGTH_SHORT).show();
                closeActivity();

                break;
        }
    }

    /**
     * Handles Back inside the dialogs with the same rule as onBackPressed, holding the activity
     * through a weak reference so the dialog does not keep it alive; other keys fall through to
     * the dialog.
     */
    private static class KeyDismissListener implements DialogInterface.OnKeyListener {
        private WeakReference<Activity> activityRef;

        KeyDismissListener(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (activityRef != null) {
                    if (canGoBack) {
                        activityRef.get().finish();
                    } else {
                        activityRef.get().moveTaskToBack(true);
                    }
                }
                // Back is always consumed, so the dialog itself is never cancelled by it.
                return true;
            }
            return false;
        }
    }

    /**
     * Cancel button on the prompts: finishes the activity without reporting a click, unlike
     * cancelInstall.
     */
    private static class CancelClickListener implements DialogInterface.OnClickListener {
        private WeakReference<Activity> activityRef;

        CancelClickListener(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (activityRef != null) {
                activityRef.get().finish();
            }
        }
    }

    /**
     * Hide button on the download dialog: keeps the activity and the download alive and sends the
     * task to the background; onRestart later shows the dialog again.
     */
    private static class HideClickListener implements DialogInterface.OnClickListener {
        private WeakReference<Activity> activityRef;

        HideClickListener(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (activityRef != null) {
                activityRef.get().moveTaskToBack(true);
            }
        }
    }

    /**
     * Install button on both network prompts; reports an accepted click, starts the download and
     * reacts to the startup result.
     */
    private static class InstallClickListener implements DialogInterface.OnClickListener {
        private WeakReference<Activity> activityRef;

        InstallClickListener(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            install();
        }

        private void install() {
            if (activityRef.get() != null) {
                if(StatsReporter.getInstance() != null) {
                    StatsReporter.getInstance().reportInstallClick(activityRef.get(), true);
                }
                // The callback listener is given this activity so that status codes come back into
                // handleCallbackCode.
                switch (InstallManager.getInstance().startDownload(activityRef.get(),
                        new InstallCallbackListener((InstallCardActivity) activityRef.get()))) {
                    // 启动游戏大厅下载失败
                    case -1:
                        Logger.info("InstallActivity", "No app center installed.");
                        Toast.makeText(activityRef.get(), R.string.check_appcenter_failure, Toast.LENGTH_SHORT).show();
                        activityRef.get().finish();
                        break;
                    // 后台下载
                    case 0:
                        Logger.info("InstallActivity", "Downloading in the background.");
                        break;
                    // 去游戏大厅详情页
                    case 1:
                        Logger.info("InstallActivity", "Turn to detail page.");
                        activityRef.get().finish();
                        break;
                    default:
                        break;
                }
                // Set whatever the result was, including -1 and 1, where the activity has just
                // been told to finish.
                installStarted = true;
                // The mobile-data notice only shows when the network was not Wi-Fi at startup and
                // the activity is not already destroyed.
                if (!activityRef.get().isDestroyed() && mobileNetwork) {
                    Toast.makeText(activityRef.get(), R.string.use_mobile_download, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Receives status codes from the app-center SDK and re-posts them to the UI thread, since
     * handleCallbackCode touches views and dialogs.
     */
    private static class InstallCallbackListener implements AppCenterSdk.Listener {
        private WeakReference<InstallCardActivity> activityRef;

        private InstallCallbackListener(InstallCardActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onCallback(final int code, final String data) {
            if (activityRef.get() != null) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the runnable because the activity may be gone by
                        // the time it runs.
                        if (activityRef.get() != null) {
                            activityRef.get().handleCallbackCode(code, data);
                        }
                    }
                });
            }
        }
    }

    private void showWifiDialog() {
        if (!isFinishing()) {
            // The dialog is built once and reused on later calls; its theme follows ThemeManager,
            // using the light style in day mode and the dark style otherwise.
            if (wifiDialog == null) {
                int theme;
                boolean isDayMode = ThemeMode.DAY_MODE.equals(ThemeManager.getInstance().getMode());
                if (isDayMode) {
                    theme = R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert;
                } else {
                    theme = R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Dark;
                }

                // Install is the negative button and Cancel the neutral one; outside touches are
                // ignored, so only the buttons or Back end the prompt.
                wifiDialog = new AlertDialog.Builder(this, theme).setTitle(R.string.install_title_prompt)
                    .setNegativeButton(R.string.install_button_install, new InstallClickListener(this))
                    .setNeutralButton(R.string.install_button_cancel, new CancelClickListener(this))
                    .setOnKeyListener(new KeyDismissListener(this)).create();
                wifiDialog.setCanceledOnTouchOutside(false);
            }
            wifiDialog.show();
        }
    }

    private void showMobileDialog() {
        if (!isFinishing()) {
            if (mobileDialog == null) {
                int theme;
                boolean isDayMode = ThemeMode.DAY_MODE.equals(ThemeManager.getInstance().getMode());
                if (isDayMode) {
                    theme = R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_MzButtonBarVertical;
                } else {
                    theme = R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Dark_MzButtonBarVertical;
                }
                // The mobile-data prompt uses vertically stacked buttons, with Cancel as positive
                // and the mobile install button as negative.
                mobileDialog = new AlertDialog.Builder(this, theme).setTitle(R.string.install_title_prompt)
                    .setPositiveButton(R.string.install_button_cancel, new CancelClickListener(this))
                    .setNegativeButton(R.string.install_button_install_mobile, new InstallClickListener(this))
                    .setOnKeyListener(new KeyDismissListener(this)).create();
                mobileDialog.setCanceledOnTouchOutside(false);
            }
            mobileDialog.show();
        }
    }

    private void showDownloadDialog() {
        if (!isFinishing()) {
            if (downloadDialog == null) {
                // The view has no parent because it becomes the dialog content; the progress views
                // are kept in fields so handleCallbackCode can update them.
                View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_install_progress, null);
                downloadProgressText = (TextView) contentView.findViewById(R.id.tv_progress);
                downloadProgressBar = (ProgressBar) contentView.findViewById(R.id.pgr_install);

                int theme;
                boolean isDayMode = ThemeMode.DAY_MODE.equals(ThemeManager.getInstance().getMode());
                if (isDayMode) {
                    theme = R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert;
                    // Text colour is set by hand to match the dialog theme: black in day mode,
                    // white otherwise.
                    downloadProgressText.setTextColor(getResources().getColor(R.color.black));
                } else {
                    theme = R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Dark;
                    downloadProgressText.setTextColor(getResources().getColor(R.color.white));
                }

                downloadDialog = new AlertDialog.Builder(this, theme).setTitle(R.string.install_title_downloading)
                    .setView(contentView)
                    .setPositiveButton(R.string.install_button_hide, new HideClickListener(this))
                    .setOnKeyListener(new KeyDismissListener(this)).create();
                downloadDialog.setCanceledOnTouchOutside(false);
            }

            downloadDialog.show();
        }
    }

    private void showInstallDialog() {
        if (!isFinishing()) {
            // Uses the same progress layout as the download dialog but is fixed at 100 percent and
            // has no buttons, so it is only left through Back or when the flow closes it.
            if (installDialog == null) {
                View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_install_progress, null);
                installProgressText = (TextView) contentView.findViewById(R.id.tv_progress);
                installProgressBar = (ProgressBar) contentView.findViewById(R.id.pgr_install);
                LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.ll_pgr_install);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(linearLayout.getLayoutParams());
                // Adds a 20 dp margin on every side, converted to pixels for the current screen
                // density.
                params.setMargins(DisplayUtils.dip2px(this, 20f), DisplayUtils.dip2px(this, 20f),
                    DisplayUtils.dip2px(this, 20f), DisplayUtils.dip2px(this, 20f));
                linearLayout.setLayoutParams(params);

                installProgressBar.setProgress(100);
                installProgressText.setText(getString(R.string.install_download_progress, 100));

                int theme;
                boolean isDayMode = ThemeMode.DAY_MODE.equals(ThemeManager.getInstance().getMode());
                if (isDayMode) {
                    theme = R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert;
                    installProgressText.setTextColor(getResources().getColor(R.color.black));
                } else {
                    theme = R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Dark;
                    installProgressText.setTextColor(getResources().getColor(R.color.white));
                }

                installDialog = new AlertDialog.Builder(this, theme).setTitle(R.string.install_title_installing)
                    .setView(contentView)
                    .setOnKeyListener(new KeyDismissListener(this)).create();
                installDialog.setCanceledOnTouchOutside(false);
            }

            installDialog.show();
        }
    }

    private void dismissDialogs() {
        // Each dialog is only created on first show, so any of them may still be null here.
        if (wifiDialog != null) {
            wifiDialog.dismiss();
        }
        if (mobileDialog != null) {
            mobileDialog.dismiss();
        }
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
        if (installDialog != null) {
            installDialog.dismiss();
        }
    }
}
