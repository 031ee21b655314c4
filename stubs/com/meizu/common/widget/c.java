// Stand-in for the device maker's toast under its short name (com.meizu.common.widget.c): a(context, text, duration)
// = makeText, giving the framework's Toast.
package com.meizu.common.widget;

import android.content.Context;
import android.widget.Toast;

public class c {

    public static Toast a(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    public static Toast a(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
