/*
 * Shows one guide dialog built from a layout and closes the activity once the dialog goes away.
 * The positive button, back, an outside tap and any dismiss all lead to finish. The dialog is
 * shown only while the activity is alive; otherwise the activity finishes at once. onDestroy
 * dismisses a dialog that is still showing.
 */
package com.meizu.assistant.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.meizu.assistant.R;

import flyme.support.v7.app.AppCompatActivity;

public class Flyme6GuideDialogActivity extends AppCompatActivity {

    private AlertDialog guideDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showGuideDialog();
    }

    private void showGuideDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_Flyme_Light_Dialog_Alert)
                .setView(R.layout.flyme6_guide_dialog)
                .setCancelable(true)
                .setPositiveButton(R.string.bind_phone_success_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(true);
        // guideDialog is set only when the dialog is actually shown, so onDestroy dismisses only a
        // shown dialog.
        if (!isDestroyed() && !isFinishing()) {
            guideDialog = dialog;
            dialog.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissGuideDialog();
    }

    private void dismissGuideDialog() {
        // The reference is dropped after dismissing, so a second call does nothing.
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
            guideDialog = null;
        }
    }
}
