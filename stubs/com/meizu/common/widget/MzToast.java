// Stand-in for the device maker's MzToast (com.meizu.common.widget): the framework's Toast.
package com.meizu.common.widget;

import android.content.Context;
import android.widget.Toast;

public class MzToast {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }
}
