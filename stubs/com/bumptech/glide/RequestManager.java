/*
 * Stand-in for Glide's RequestManager: starts requests for one context.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class RequestManager {
    private final Context context;
    private com.bumptech.glide.e.e defaultOptions;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestManager applyDefaultRequestOptions(com.bumptech.glide.e.e options) {
        defaultOptions = options;
        return this;
    }

    public i<Drawable> asDrawable() {
        i<Drawable> builder = new i<>(context);
        if (defaultOptions != null) {
            builder.apply(defaultOptions);
        }
        return builder;
    }

    public RequestBuilder<Drawable> load(Object model) {
        return asDrawable().load(model);
    }
}
