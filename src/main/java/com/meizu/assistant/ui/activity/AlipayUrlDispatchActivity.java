/*
 * Opens a link in a payment app whose package name is hard-coded. It takes the url query parameter
 * from the launching intent's data and hands it to ActivityJump.openAlipay when that package is
 * installed, then finishes. Otherwise it shows a dialog offering to install the app, and the
 * activity finishes once that dialog closes.
 */
package com.meizu.assistant.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.meizu.assistant.R;
import com.meizu.assistant.tools.AppUtil;

import flyme.support.v7.app.AppCompatActivity;

public class AlipayUrlDispatchActivity extends AppCompatActivity {

    private AlertDialog installDialog;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an intent or data URI there is nothing to open, so the activity closes at once.
        if(intent!=null&&intent.getData()!=null){
            Uri data = intent.getData();
            // Null when the url parameter is absent; it is passed on unchanged.
            final String url = data.getQueryParameter("url");

            boolean isAppInstalled = AppUtil.isAppExist(getApplication(), "com.eg.android.AlipayGphone");
            if (isAppInstalled) {
                ActivityJump.openAlipay(this, url);
                finish();
            } else {
                showInstallDialog();
            }
        }else {
            finish();
            return;
        }

    }
    private void showInstallDialog() {
        // The dismiss listener finishes the activity however the dialog closes; the cancel button
        // has no listener, so it only dismisses. setCancelable(false) keeps back presses and
        // outside touches from closing it.
        installDialog = (new AlertDialog.Builder(this, R.style.Theme_Flyme_Light_Dialog_Alert))
                .setTitle(R.string.recall_alipay_tips)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                }).setCancelable(false)
                .setNegativeButton(R.string.mc_cancel, null)
                .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null)
                            dialog.dismiss();
                        ActivityJump.recoverAppAuto(AlipayUrlDispatchActivity.this,
                                "com.eg.android.AlipayGphone");
                        finish();
                    }
                }).create();
        // The dialog is built but not shown if the activity is already going away.
        if (isDestroyed() || isFinishing()) {
            finish();
            return;
        }
        installDialog.show();
    }
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from staying attached to a destroyed activity.
        if (installDialog != null) {
            installDialog.dismiss();
            installDialog = null;
        }
    }
}
