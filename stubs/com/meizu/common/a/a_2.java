// Stand-in for the device maker's loading dialog under its short name (com.meizu.common.a.a_2): the framework's
// ProgressDialog, a(message) = setMessage.
package com.meizu.common.a;

import android.app.ProgressDialog;
import android.content.Context;

public class a_2 extends ProgressDialog {

    public a_2(Context context) {
        super(context);
    }

    public void a(CharSequence message) {
        setMessage(message);
    }

    public void a(int messageId) {
        setMessage(getContext().getText(messageId));
    }
}
