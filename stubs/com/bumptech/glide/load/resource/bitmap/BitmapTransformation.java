/*
 * Stand-in for Glide's BitmapTransformation: subclasses implement transform(pool, bitmap, w, h) and
 * updateDiskCacheKey(MessageDigest) (the cache key); CHARSET is the key charset.
 */
package com.bumptech.glide.load.resource.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public abstract class BitmapTransformation implements Transformation<Bitmap> {
    protected static final Charset CHARSET = Charset.forName("UTF-8");

    protected abstract Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight);

    public abstract void updateDiskCacheKey(MessageDigest messageDigest);

    @Override
    public Bitmap transform(Context context, Bitmap resource, int outWidth, int outHeight) {
        return transform(new BitmapPool(), resource, outWidth, outHeight);
    }
}
