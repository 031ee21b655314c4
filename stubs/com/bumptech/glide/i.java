/*
 * Stand-in for the obfuscated name of Glide's RequestBuilder: a(model) is load, a(options) is apply,
 * a(target) is into.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.e.a.c;

public class i<T> extends RequestBuilder<T> {

    i(Context context) {
        super(context);
    }

    public i<T> a(Object model) {
        load(model);
        return this;
    }

    public i<T> a(com.bumptech.glide.e.e options) {
        apply(options);
        return this;
    }

    public void a(c target) {
        into(target);
    }
}
