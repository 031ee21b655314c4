/*
 * Stand-in for Glide's RequestManager: starts requests for one context.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.RequestOptions;

public class RequestManager {
    private final Context context;
    private RequestOptions defaultOptions;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestManager applyDefaultRequestOptions(RequestOptions options) {
        defaultOptions = options;
        return this;
    }

    public RequestBuilder<Drawable> asDrawable() {
        RequestBuilder<Drawable> builder = new RequestBuilder<>(context);
        if (defaultOptions != null) {
            builder.apply(defaultOptions);
        }
        return builder;
    }

    public RequestBuilder<Drawable> load(Object model) {
        return asDrawable().load(model);
    }
}
