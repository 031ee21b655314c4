/*
 * Glide bitmap transformation that draws a bitmap downsampled by sampleSize into a pooled
 * ARGB_8888 bitmap, then blurs it with BlurUtils. It uses the context-based blur on API 17 and up
 * and the plain blur below that. The hash and disk cache key combine id, radius and sampleSize,
 * while equality compares only radius and sampleSize.
 */
package com.meizu.flyme.quickcardsdk.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;
import com.meizu.flyme.quickcardsdk.internal.BlurUtils;

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {
    /**
     * A sampling of 1 keeps the source size, and 25 is the default blur radius passed to
     * BlurUtils.
     */
    private static int DEFAULT_SAMPLING = 1;
    private static int DEFAULT_RADIUS = 25;

    private int sampleSize = DEFAULT_SAMPLING;
    private int radius = DEFAULT_RADIUS;
    private String id;
    private Context context;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Integer division: with a sampleSize of 2, a 101x51 source becomes 50x25. outWidth and
        // outHeight play no part in the result size.
        int scaledWidth = width / sampleSize;
        int scaledHeight = height / sampleSize;
        Bitmap bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/sampleSize fits the whole source into the smaller bitmap, and
        // the filter flag smooths the downscale.
        canvas.scale(1 / (float) sampleSize, 1 / (float) sampleSize);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return BlurUtils.blurWithContext(context, bitmap, radius);
        } else {
            return BlurUtils.blur(bitmap, radius);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BlurTransformation) {
            BlurTransformation other = (BlurTransformation) o;
            return radius == other.radius && sampleSize == other.sampleSize;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Nests the hashes of id, radius and sampleSize so that each of them affects the result.
        return Util.hashCode(String.valueOf(id).hashCode(), Util.hashCode(radius, Util.hashCode(sampleSize)));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The sum is appended as a number, not as separate digits. Radius 25 and sampleSize 1
        // append "250" and then "1" after id.
        String text = id + radius * 10 + sampleSize;
        messageDigest.update(text.getBytes(CHARSET));
    }
}
