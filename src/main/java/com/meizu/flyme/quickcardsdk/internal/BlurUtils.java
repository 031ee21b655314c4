/*
 * Adds two helpers to the inherited blur: blurWithContext ignores its context and calls blur
 * directly, and drawableToBitmap turns any drawable into a bitmap that can be blurred.
 */
package com.meizu.flyme.quickcardsdk.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * The card SDK's blur helpers over the device's BlurUtils: blur(bitmap, radius) as there, the
 * context variant the same blur, and a drawable drawn into a bitmap.
 */
public class BlurUtils extends com.meizu.common.renderer.BlurUtils {

    public static Bitmap blurWithContext(Context context, Bitmap bitmap, int radius) {
        return blur(bitmap, radius);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A bitmap drawable's own bitmap is returned directly and nothing is drawn.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, so each side is clamped to at least 1; a
        // color drawable becomes a 1x1 bitmap of that color. setBounds leaves the drawable with
        // these bounds afterward.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
