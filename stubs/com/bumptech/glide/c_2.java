/*
 * Stand-in for the obfuscated name of Glide: b(context) is with.
 */
package com.bumptech.glide;

import android.content.Context;

public class c_2 extends Glide {

    public static RequestManager b(Context context) {
        return with(context);
    }
}
