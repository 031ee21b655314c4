/*
 * Glide bitmap transformation that redraws a bitmap at its own size into a pooled ARGB_8888
 * bitmap, clipped to a rounded rectangle with the given corner radius. The source is painted
 * through a clamped BitmapShader, so the rounded rect fills with the image and the pixels outside
 * the corners stay transparent. Equality compares only the radius, while the hash and the disk
 * cache key combine the class name with the radius.
 */
package com.meizu.flyme.quickcardsdk.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.security.MessageDigest;

public class RoundedCornersTransformation extends BitmapTransformation {
    /**
     * The runtime class name is used, so a subclass gets its own hash and cache key.
     */
    private final String id = getClass().getName();
    private int radius;

    public RoundedCornersTransformation(Context context, int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // The bitmap is marked as having alpha so that the transparent corners are kept when it is
        // drawn.
        bitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        RectF rect = new RectF(0, 0, width, height);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The same radius is used for x and y, and a radius of 0 gives square corners.
        canvas.drawRoundRect(rect, radius, radius, paint);

        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RoundedCornersTransformation) {
            RoundedCornersTransformation other = (RoundedCornersTransformation) o;
            return radius == other.radius;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(id.hashCode(), Util.hashCode(radius));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // For example, a radius of 12 gives the class name followed by "12".
        String text = id + radius;
        messageDigest.update(text.getBytes(CHARSET));
    }
}
