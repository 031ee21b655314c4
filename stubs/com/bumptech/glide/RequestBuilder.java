/*
 * Stand-in for Glide's RequestBuilder: shows the placeholder, then reads the model (a URL or a file
 * path), decodes it, applies the transformation and hands the drawable to the target on the main
 * thread. A failed load gives the target the placeholder.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestBuilder<T> {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "image-loader");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private Object model;
    private int placeholderId;
    private Transformation<Bitmap> transformation;

    RequestBuilder(Context context) {
        this.context = context;
    }

    public RequestBuilder<T> load(Object model) {
        this.model = model;
        return this;
    }

    public RequestBuilder<T> apply(RequestOptions options) {
        if (options.placeholderId != 0) {
            placeholderId = options.placeholderId;
        }
        if (options.transformation != null) {
            transformation = options.transformation;
        }
        return this;
    }

    public void into(ImageView view) {
        into(new DrawableImageViewTarget(view));
    }

    public void into(final DrawableImageViewTarget target) {
        final Drawable placeholder = placeholderId != 0 ? context.getDrawable(placeholderId) : null;
        target.onLoadStarted(placeholder);
        final Object source = model;
        final Transformation<Bitmap> transform = transformation;
        final int width = target.getView().getWidth();
        final int height = target.getView().getHeight();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = decode(source);
                    if (bitmap != null && transform != null) {
                        bitmap = transform.transform(context, bitmap,
                                width > 0 ? width : bitmap.getWidth(), height > 0 ? height : bitmap.getHeight());
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
                final Drawable drawable = bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (drawable != null) {
                            target.onResourceReady(drawable, null);
                        } else {
                            target.onLoadFailed(placeholder);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(Object source) throws Exception {
        if (!(source instanceof String) || ((String) source).isEmpty()) {
            return null;
        }
        String path = (String) source;
        InputStream in = path.startsWith("/") ? new FileInputStream(new File(path)) : new URL(path).openStream();
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }
}
