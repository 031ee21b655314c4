// Stand-in for the device maker's ToastWindow (com.meizu.common.toast): shows a view as the framework's Toast.
package com.meizu.common.toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastWindow {

    private final Context context;
    private View view;
    private int duration = Toast.LENGTH_SHORT;
    private Toast toast;

    public ToastWindow(Context context) {
        this.context = context;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void show(boolean animate) {
        hide();
        toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        toast.show();
    }

    public boolean isShowing() {
        return toast != null && view != null && view.isShown();
    }

    public void hide() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public void dismiss() {
        hide();
    }
}
