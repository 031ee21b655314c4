/*
 * Stand-in for the obfuscated name of Glide's DrawableImageViewTarget: b() is onLoadStarted,
 * c() is onLoadFailed, a(drawable, transition) is onResourceReady; each sets the drawable on the view.
 */
package com.bumptech.glide.e.a;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class c {
    private final ImageView view;

    public c(ImageView view) {
        this.view = view;
    }

    public ImageView getView() {
        return view;
    }

    public void b(Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }

    public void c(Drawable errorDrawable) {
        view.setImageDrawable(errorDrawable);
    }

    public void a(Drawable resource, com.bumptech.glide.e.b.b<? super Drawable> transition) {
        view.setImageDrawable(resource);
    }
}
