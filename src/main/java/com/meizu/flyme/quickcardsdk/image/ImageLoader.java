/*
 * Wraps a Glide drawable request for one ImageView and holds the view weakly. of creates a loader
 * whose builder is bound to the view's context. loadWithPlaceholder sets the source, optionally
 * applies a placeholder and a bitmap transformation, and starts the load into an inner target.
 * That target forwards start, failure and ready events to the stored listener, if one is set,
 * before Glide's own handling updates the view. loadWithListener only stores the source string and
 * the listener and starts no load, so the listener hears events only from a load started by
 * loadWithPlaceholder on the same loader.
 */
package com.meizu.flyme.quickcardsdk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.lang.ref.WeakReference;

public class ImageLoader {

    public static ImageLoader of(ImageView imageView) {
        return new ImageLoader(imageView);
    }

    private WeakReference<ImageView> imageViewRef;
    private String imageUrl;
    private RequestBuilder<Drawable> requestBuilder;
    private RequestOptions requestOptions;
    private ImageLoadListener listener;

    private ImageLoader(ImageView imageView) {
        this.imageViewRef = new WeakReference<>(imageView);
        // The builder is created once, from the view's context, and each load call below replaces
        // it with the configured request.
        requestBuilder = Glide.with(getContext()).asDrawable();
        requestOptions = new RequestOptions();
    }

    public ImageView getImageView() {
        if (imageViewRef != null) {
            return imageViewRef.get();
        }
        return null;
    }

    public Context getContext() {
        if (getImageView() != null) {
            return getImageView().getContext();
        }
        return null;
    }

    /**
     * A String source is also kept as imageUrl. The returned builder must be reassigned by the
     * caller because it carries the source.
     */
    protected RequestBuilder<Drawable> load(Object obj) {
        if (obj instanceof String) {
            imageUrl = (String) obj;
        }
        return requestBuilder.load(obj);
    }

    public ImageLoader loadWithPlaceholder(Object obj, @DrawableRes int placeholder, Transformation<Bitmap> transformation) {
        requestBuilder = load(obj);
        // A resource id of 0 means no placeholder is applied.
        if (placeholder != 0) {
            requestBuilder = requestBuilder.apply(requestOptions.placeholder(placeholder));
        }
        if (transformation != null) {
            requestBuilder = requestBuilder.apply(requestOptions.transform(transformation));
        }
        // The view is read from the weak reference when the load starts, not when the loader was
        // created.
        requestBuilder.into(new ImageTarget(getImageView()));
        return this;
    }

    public ImageLoader loadWithListener(Object obj, ImageLoadListener listener) {
        if (obj instanceof String) {
            imageUrl = (String) obj;
        }
        this.listener = listener;
        return this;
    }

    /**
     * Glide view target whose callbacks read the loader's listener field at the moment each event
     * fires. The listener is always notified before the superclass sets the drawable on the view.
     */
    private class ImageTarget extends DrawableImageViewTarget {

        ImageTarget(ImageView view) {
            super(view);
        }

        @Override
        public void onLoadStarted(Drawable drawable) {
            if (listener != null) {
                listener.onImageStarted(drawable);
            }
            super.onLoadStarted(drawable);
        }

        @Override
        public void onLoadFailed(@Nullable Drawable drawable) {
            if (listener != null) {
                listener.onImageFailed(drawable);
            }
            super.onLoadFailed(drawable);
        }

        @Override
        public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
            if (listener != null) {
                listener.onImageReady(drawable);
            }
            super.onResourceReady(drawable, transition);
        }
    }


}
