/*
 * Shows the host's offline notice as a Flyme AlertDialog with a button that opens Wi-Fi settings
 * and a cancel button, reusing one dialog across calls. showNotice builds the dialog lazily and
 * rebuilds it when AdManager's night-mode flag has changed since the last build. cancelNotice
 * dismisses the dialog only while it is showing.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.meizu.advertise.R;

public class OfflineNoticeDialog implements OfflineNoticeCallback {

    private Context context;
    /**
     * Night mode used for the current dialog; it starts false, so the first call relies on the
     * null-dialog check to build the dialog.
     */
    private boolean lastNightMode;
    private flyme.support.v7.app.AlertDialog dialog;

    public static OfflineNoticeDialog create(Context context) {
        return new OfflineNoticeDialog(context);
    }

    private OfflineNoticeDialog(Context context) {
        this.context = context;
    }

    @Override
    public void showNotice(String msg) {
        // dialog样式在日夜间模式切换时需要重建
        boolean nightMode = AdManager.isNightMode();
        // The title is taken from msg only when the dialog is built, so a later call in the same
        // mode shows the earlier message.
        if (lastNightMode != nightMode || dialog == null) {
            lastNightMode = nightMode;
            flyme.support.v7.app.AlertDialog.Builder builder =
                    nightMode ? new flyme.support.v7.app.AlertDialog.Builder(context,
                            R.style.MzAdOfflineDialogNightTheme)
                            : new flyme.support.v7.app.AlertDialog.Builder(context);
            dialog = builder.setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(msg)
                    .setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 跳转到WiFi设置页面
                            context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create();
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void cancelNotice() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
