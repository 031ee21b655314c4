// Stand-in for the device maker's ProgressDialog (com.meizu.common.app): the framework's ProgressDialog.
package com.meizu.common.app;

import android.content.Context;

public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getText(resId));
    }
}
