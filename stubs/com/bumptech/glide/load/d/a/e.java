/*
 * Stand-in for the obfuscated name of Glide's BitmapTransformation: subclasses implement
 * a(pool, bitmap, w, h) (transform) and a(MessageDigest) (the cache key); a is the key charset.
 */
package com.bumptech.glide.load.d.a;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public abstract class e implements Transformation<Bitmap> {
    protected static final Charset a = Charset.forName("UTF-8");

    protected abstract Bitmap a(com.bumptech.glide.load.b.a.e pool, Bitmap toTransform, int outWidth, int outHeight);

    public abstract void a(MessageDigest messageDigest);

    @Override
    public Bitmap transform(Context context, Bitmap resource, int outWidth, int outHeight) {
        return a(new com.bumptech.glide.load.b.a.e(), resource, outWidth, outHeight);
    }
}
