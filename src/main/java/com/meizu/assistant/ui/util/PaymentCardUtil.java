/*
 * Shows a dialog for one payment record and, on the positive button, asks a service in the same
 * package to ignore that record. The type value 1, 2 or 3 picks both the dialog title and the
 * database table URI sent with the request. When the dialog is dismissed, for whatever reason, the
 * resultCode given to showGuideDialog goes to the DismissCallback once, and then the callback is
 * dropped.
 */
package com.meizu.assistant.ui.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.meizu.assistant.R;
import com.meizu.assistant.api.DbUris;

public class PaymentCardUtil {
    private Context context;
    private Dialog dialog;
    private DismissCallback dismissCallback;

    public PaymentCardUtil(Context context, DismissCallback listener) {
        this.context = context;
        this.dismissCallback = listener;
    }

    /**
     * 显示指导详情
     */
    public void showGuideDialog(final int resultCode, final long recordId, final int type) {
        // Types other than 1, 2 and 3 leave tipId at 0.
        int tipId = 0;
        if (1 == type) {
            tipId = R.string.payment_item_read_phone;
        } else if (2 == type) {
            tipId = R.string.payment_item_read_violation;
        } else if (3 == type) {
            tipId = R.string.payment_item_read_credit;
        }
        // Built on the application context, so DialogUtil.setSystemAlertWindowType sets the window
        // type before show(). Each call replaces the dialog field, so dismissGuideDialog reaches
        // only the latest dialog.
        dialog = new AlertDialog.Builder(context.getApplicationContext(), R.style.Base_Theme_Flyme_AppCompat_Light_Dialog_Alert)
                .setTitle(tipId)
                .setCancelable(true)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.d("PaymentCardUtil", "onGuideDismiss");
                        // Runs on cancel, on an outside touch, after either button and from
                        // dismissGuideDialog, because AlertDialog buttons dismiss the dialog after
                        // their click handler.
                        notifyDismissed(resultCode);
                    }
                })
                .setNegativeButton(R.string.mc_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                    }
                })
                .setPositiveButton(R.string.payment_item_read_ignore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No explicit dismiss is needed here: AlertDialog closes itself after this
                        // handler, which then runs notifyDismissed.
                        ignoreRecord(context, recordId, type);
                    }
                })
                .create();
        DialogUtil.setSystemAlertWindowType(dialog.getWindow());
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The reference is cleared only when the dialog was showing.
     */
    public void dismissGuideDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Clears the callback after the first call, so later dismissals, even of a newer dialog,
     * report nothing.
     */
    private void notifyDismissed(int resultCode) {
        if (null != dismissCallback) {
            dismissCallback.onDismissed(resultCode);
            dismissCallback = null;
        }
    }

    private void ignoreRecord(Context context, long recordId, int type) {
        sendIgnoreRecord(context, recordId, type);
    }

    /**
     * An unknown type sends an empty table URI string. The intent is limited to this app's package
     * and is started as a service through the application context.
     */
    public void sendIgnoreRecord(Context context, long recordId, int type) {
        String extraDBUri = "";
        if (type == 1) {
            extraDBUri = DbUris.TelephonyFareUris.uri.toString();
        } else if (type == 2) {
            extraDBUri = DbUris.TrafficViolationUris.uri.toString();
        } else if (type == 3) {
            extraDBUri = DbUris.CreditBillUris.uri.toString();
        }
        Intent request = new Intent("com.meizu.assistant.action.IGNORE_MMS_RECORD");
        request.putExtra("assistant_extra.db_table_uri", extraDBUri);
        request.putExtra("assistant_extra._id", recordId);
        request.setPackage("com.meizu.assistant");
        context.getApplicationContext().startService(request);
    }

    public interface DismissCallback {
        void onDismissed(int resultCode);
    }
}
