/*
 * Base for activities shown as dialogs. It drops the title bar and the open animation, and gives
 * subclasses a context, a main-thread handler, an inflater and a dialog field. On back press and
 * on destroy it dismisses that dialog if it is showing; on destroy it also removes all pending
 * handler work.
 */
package com.meizu.assistant.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.Window;

public class BaseDialogActivity extends Activity {
    protected Context context;
    protected Handler handler;
    protected Dialog dialog;
    protected LayoutInflater layoutInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and before any content is set, as the platform requires for
        // window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);

        context = this;
        handler = new Handler(Looper.getMainLooper());
        layoutInflater = LayoutInflater.from(context);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        if (handler != null) {
            // A null token removes every callback and message, including those posted by
            // subclasses.
            handler.removeCallbacksAndMessages(null);
        }
        dismissCurrentDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first; the dialog is then dismissed and the activity
        // finished.
        super.onBackPressed();
        dismissCurrentDialog();
        finish();
    }

    protected void dismissCurrentDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
