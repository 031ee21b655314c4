/*
 * Stateless static bitmap helpers that each return a new or existing Bitmap, or null for a null
 * source. The crop helpers all end in roundCorners, which paints the source through a clamped
 * shader into a fresh ARGB_8888 bitmap. Decoding reads the bounds first to pick a sample size and
 * then decodes, and failures in decoding or saving are logged under TAG and returned as null.
 */
package com.meizu.assistant.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

/**
 * Bitmap helpers: drawing drawables into bitmaps, scaling, circle and round-corner crops, colour
 * replacement, sampled decoding and saving.
 */
public final class BitmapUtil {
    private static final String TAG = "BitmapUtil";

    private BitmapUtil() {
    }

    /**
     * With resize false, a BitmapDrawable that holds a bitmap comes back as that bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        return drawableToBitmap(drawable, width, height, false);
    }

    /**
     * A BitmapDrawable hands back its own bitmap unless resize is set; other drawables are drawn at
     * their intrinsic size, or at width x height when they have none or resize is set.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height, boolean resize) {
        if (drawable == null) {
            return null;
        }
        if (!resize && drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A size of zero or below means the drawable has no intrinsic size, as with a
        // ColorDrawable reporting -1, so the caller's width and height are used instead.
        int w = resize || drawable.getIntrinsicWidth() <= 0 ? width : drawable.getIntrinsicWidth();
        int h = resize || drawable.getIntrinsicHeight() <= 0 ? height : drawable.getIntrinsicHeight();
        // Math.max keeps zero or negative sizes away from createBitmap, which throws on them; 0 x
        // 0 yields a 1 x 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw; matching them to the canvas stretches the drawable to
        // fill the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap drawableToBitmapResized(Drawable drawable, int width, int height, boolean resize) {
        return drawableToBitmap(drawable, width, height, resize);
    }

    /**
     * Filtering is on for smoother scaling; width and height must be positive, because
     * createScaledBitmap throws otherwise.
     */
    public static Bitmap scaleBitmap(Bitmap source, int width, int height) {
        if (source == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    /**
     * Cuts the largest centred circle out of the bitmap.
     */
    public static Bitmap cropCircle(Bitmap source) {
        if (source == null) {
            return null;
        }
        // Example: 300 x 200 gives size 200, a crop starting at x 50 and y 0, and radius 100, so
        // the rounded square becomes a full circle.
        int size = Math.min(source.getWidth(), source.getHeight());
        return roundCorners(Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2, size, size), size / 2f);
    }

    /**
     * Rounds the corners of the whole bitmap with the given radius.
     */
    public static Bitmap cropCircle(Bitmap source, float radius) {
        return roundCorners(source, radius);
    }

    public static Bitmap roundCorners(Bitmap source, float radius) {
        if (source == null) {
            return null;
        }
        // A new ARGB_8888 bitmap starts fully transparent, so everything outside the rounded
        // rectangle stays clear; a radius of half the shorter side or more gives a circle or pill.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return output;
    }

    /**
     * Paints every pixel whose red, green and blue lie between those of colorStart and colorEnd
     * with newColor, keeping the pixel's alpha.
     */
    public static Bitmap replaceColor(Bitmap source, int newColor, int colorStart, int colorEnd) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        // Copies every pixel into one int array, row by row with a stride equal to the width.
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Bounds are inclusive and may be given in either order, because inRange takes the min
            // and max; colorStart 0x303030 and colorEnd 0x101010 both match a pixel 0x202020.
            if (inRange(Color.red(p), Color.red(colorStart), Color.red(colorEnd))
                    && inRange(Color.green(p), Color.green(colorStart), Color.green(colorEnd))
                    && inRange(Color.blue(p), Color.blue(colorStart), Color.blue(colorEnd))) {
                // Example: pixel 0x80202020 with newColor 0xFFFF0000 becomes 0x80FF0000, so
                // newColor's alpha is dropped.
                pixels[i] = (p & 0xFF000000) | (newColor & 0x00FFFFFF);
            }
        }
        // The result goes into a new bitmap, so the source is left unchanged and may be immutable.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }

    private static boolean inRange(int value, int a, int b) {
        return value >= Math.min(a, b) && value <= Math.max(a, b);
    }

    /**
     * Decodes the image with the largest power-of-two sample size that keeps it at least
     * reqWidth x reqHeight (atLeast) or at most that size (otherwise).
     */
    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri uri, boolean atLeast, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight and allocates no pixel memory.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            // When either target size is zero or below, the sample stays 1 and the image decodes
            // at full size.
            if (reqWidth > 0 && reqHeight > 0) {
                // Example with a 4000 x 3000 image and a 1000 x 1000 target: atLeast stops at
                // sample 2 and gives 2000 x 1500, while the other branch climbs to 4 and gives
                // 1000 x 750.
                while (atLeast ? options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight
                        : options.outWidth / sample > reqWidth || options.outHeight / sample > reqHeight) {
                    sample *= 2;
                }
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            // The bounds pass consumed the first stream, so a fresh one is opened for the real
            // decode.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            Log.w(TAG, "decodeSampledBitmapFromUri:" + e.getMessage());
            return null;
        }
    }

    /**
     * Saves the bitmap as dir/name (PNG for a .png name, JPEG otherwise) and returns its file URI,
     * or null when it cannot be written.
     */
    public static URI saveBitmap(Bitmap bitmap, String dir, String name) {
        if (bitmap == null) {
            return null;
        }
        File folder = new File(dir);
        // If the folder does not exist and mkdirs fails, the save stops; a folder that already
        // exists is used as it is.
        if (!folder.exists() && !folder.mkdirs()) {
            Log.w(TAG, "saveBitmap: cannot create " + dir);
            return null;
        }
        File file = new File(folder, name);
        // The extension test ignores case, so A.PNG is saved as PNG, while any other name, even
        // one with no extension, becomes JPEG.
        Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        // FileOutputStream replaces a file of the same name, and try-with-resources closes it on
        // every path.
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 matters only for JPEG; PNG is lossless and ignores it.
            bitmap.compress(format, 100, out);
            return file.toURI();
        } catch (Exception e) {
            Log.w(TAG, "saveBitmap:" + e.getMessage());
            return null;
        }
    }
}
