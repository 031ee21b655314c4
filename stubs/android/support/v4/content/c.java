/*
 * Stand-in for the obfuscated name of android.support.v4.content.ContextCompat (support 28.0.0):
 * b(context, permission) is checkSelfPermission.
 */
package android.support.v4.content;

import android.content.Context;

public class c extends ContextCompat {

    public static int b(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }
}
