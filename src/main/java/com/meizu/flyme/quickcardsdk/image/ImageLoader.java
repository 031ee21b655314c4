package com.meizu.flyme.quickcardsdk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.e.a.c;
import com.bumptech.glide.e.e;
import com.bumptech.glide.i;
import com.bumptech.glide.load.Transformation;

import java.lang.ref.WeakReference;

/**
 * Fluent helper that loads an image into one ImageView.
 */
public class ImageLoader {

    public static ImageLoader of(ImageView imageView) {
        return new ImageLoader(imageView);
    }

    /**
     * Held weakly so a pending load does not keep the view alive. Once it is collected,
     * getImageView and getContext return null.
     */
    private WeakReference<ImageView> imageViewRef;
    private String imageUrl;
    private i<Drawable> requestBuilder;
    private e requestOptions;
    private ImageLoadListener listener;

    private ImageLoader(ImageView imageView) {
        this.imageViewRef = new WeakReference<>(imageView);
        // The context comes from the view, so the view must still be reachable here.
        requestBuilder = c_2.b(getContext()).asDrawable();
        requestOptions = new e();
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
     * The source is remembered only when it is a String.
     */
    protected i<Drawable> load(Object obj) {
        if (obj instanceof String) {
            imageUrl = (String) obj;
        }
        return requestBuilder.a(obj);
    }

    public ImageLoader loadWithPlaceholder(Object obj, @DrawableRes int placeholder, Transformation<Bitmap> transformation) {
        requestBuilder = load(obj);
        // 0 means no placeholder.
        if (placeholder != 0) {
            requestBuilder = requestBuilder.a(requestOptions.a(placeholder));
        }
        // Null means no transformation.
        if (transformation != null) {
            requestBuilder = requestBuilder.a(requestOptions.a(transformation));
        }
        // The listener field is read when each stage fires, so a listener set later still gets the
        // later stages.
        requestBuilder.a(new ImageTarget(getImageView()));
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
     * Passes each load stage to the listener, if any, before the default handling.
     */
    private class ImageTarget extends c {

        ImageTarget(ImageView view) {
            super(view);
        }

        @Override
        public void b(Drawable drawable) {
            if (listener != null) {
                listener.onImageStarted(drawable);
            }
            super.b(drawable);
        }

        @Override
        public void c(@Nullable Drawable drawable) {
            if (listener != null) {
                listener.onImageFailed(drawable);
            }
            super.c(drawable);
        }

        @Override
        public void a(@NonNull Drawable drawable, @Nullable com.bumptech.glide.e.b.b<? super Drawable> transition) {
            if (listener != null) {
                listener.onImageReady(drawable);
            }
            super.a(drawable, transition);
        }
    }


}
