/*
 * Stand-in for the obfuscated name of Glide's BitmapPool: a(w, h, config) hands out a new bitmap
 * (nothing is pooled).
 */
package com.bumptech.glide.load.b.a;

import android.graphics.Bitmap;

public class e {
    public Bitmap a(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }
}
