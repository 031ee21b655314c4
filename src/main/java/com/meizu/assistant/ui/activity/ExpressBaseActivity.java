/*
 * Base activity for the express screens that owns four dialogs (agreement, network-settings
 * prompt, exit confirmation and progress) plus a click timer shared by subclasses. Each show
 * method builds its dialog on first use, caches it in a field, and calls show() only while the
 * activity is neither destroyed nor finishing. The matching dismiss method closes the dialog and
 * nulls the field, so the next show builds a fresh one. onDestroy dismisses all four before
 * calling the superclass. A subclass that adds a dialog of its own has to dismiss it in its own
 * onDestroy, as ExpressGuideActivity does.
 */
package com.meizu.assistant.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Toast;

import com.meizu.assistant.R;
import com.meizu.assistant.ui.util.ExpressUtil;
import com.meizu.common.app.ProgressDialog;
import com.meizu.common.widget.MzToast;

import flyme.support.v7.app.AlertDialog;

public class ExpressBaseActivity extends BaseActivity {

    protected Context context;
    protected AlertDialog agreementDialog;
    protected AlertDialog wifiSettingDialog;
    protected AlertDialog exitDialog;
    private ProgressDialog progressDialog;

    private long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Points at the activity itself, but only once onCreate has run; before that it is null.
        context = this;
    }

    @Override
    protected void onDestroy() {
        // Every cached dialog is dismissed before super.onDestroy, so none stays attached to the
        // destroyed activity's window.
        dismissProgressDialog();
        dismissAgreementDialog();
        dismissWifiSettingDialog();
        dismissExitDialog();
        super.onDestroy();
    }

    protected void showAgreementDialog() {
        // Built only when no cached instance exists. The agreement text is therefore read once per
        // dialog instance, not once per show.
        if (agreementDialog == null) {
            // The message body comes from ExpressUtil.readAgreement at build time, and the
            // positive button only closes the dialog.
            agreementDialog = new AlertDialog.Builder(ExpressBaseActivity.this, R.style.Theme_Flyme_AppCompat_Light_Alert_Color_Blue)
                    .setTitle(R.string.card_sub_service_agreement_1)
                    .setMessage(ExpressUtil.readAgreement(this))
                    .setPositiveButton(R.string.card_sub_bind_dialog_3, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    })
                    .setCancelable(true)
                    .create();
            agreementDialog.setCanceledOnTouchOutside(true);
        }
        // When the activity is finishing or destroyed, show() is skipped. The cached dialog stays
        // in the field until onDestroy clears it.
        if (!this.isDestroyed() && !this.isFinishing()) agreementDialog.show();
    }

    private void dismissAgreementDialog() {
        if (agreementDialog != null) {
            agreementDialog.dismiss();
            // Nulling the field makes the next showAgreementDialog call rebuild the dialog.
            agreementDialog = null;
        }
    }

    protected void showWifiSettingDialog() {
        if (wifiSettingDialog == null) {
            wifiSettingDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.mz_wif_setting_dialog_message)
                    .setPositiveButton(R.string.mz_wif_setting_dialog_set, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // This action opens the system Settings main screen, not a
                            // network-specific page. FLAG_ACTIVITY_NEW_TASK starts it in its own
                            // task.
                            Intent intent = new Intent("android.settings.SETTINGS");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.mc_pm_dlg_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    })
                    .create();
        }
        if (!this.isDestroyed() && !this.isFinishing()) wifiSettingDialog.show();
    }

    private void dismissWifiSettingDialog() {
        if (wifiSettingDialog != null) {
            wifiSettingDialog.dismiss();
            wifiSettingDialog = null;
        }
    }

    protected void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new AlertDialog.Builder(this, R.style.Theme_Flyme_AppCompat_Light_Alert_Color_Blue)
                    .setMessage(R.string.card_sub_bind_exit)
                    .setPositiveButton(R.string.card_sub_bind_dialog_1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // Confirming closes the dialog and then finishes the activity; the
                            // negative button only closes it.
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.card_sub_bind_dialog_2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    })
                    .setCancelable(true)
                    .create();
            exitDialog.setCanceledOnTouchOutside(true);
        }
        if (!this.isDestroyed() && !this.isFinishing()) exitDialog.show();
    }

    private void dismissExitDialog() {
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
    }

    protected void showProgressDialog(final Context context, int strId) {
        if (progressDialog == null) {
            // Built with the context the caller passes rather than this activity. Once built, the
            // instance is reused until dismissProgressDialog clears it.
            progressDialog = new ProgressDialog(context);
            // Not cancelable, so neither back nor an outside touch closes it; only
            // dismissProgressDialog removes it.
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(null);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
        // The message is set on every call, so a reused dialog can show a different string than
        // last time.
        progressDialog.setMessage(strId);
        if (!this.isDestroyed() && !this.isFinishing()) progressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected void showBindSuccessToast(Context context) {
        // No toast while the activity is going away. The text is resolved through the passed
        // context.
        if (this.isDestroyed() || this.isFinishing()) return;
        String bindSuccess = context.getString(R.string.card_sub_btn_bind_success);
        MzToast.makeText(context, bindSuccess, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true when called again within 500 ms of the previous call.
     */
    protected boolean isDoubleClick() {
        // Every call overwrites the stored time, even one that returns true. For example, calls at
        // uptime 1000 and 1300 give 300 < 500, so true; a third call at 1900 gives 600, so false.
        // The first call compares against 0, so it returns true only if the uptime is below 500
        // ms.
        long lastTime = lastClickTime;
        lastClickTime = SystemClock.uptimeMillis();
        return Math.abs(lastClickTime - lastTime) < 500;
    }
}
