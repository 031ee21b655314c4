/*
 * Stand-in for Glide's BitmapPool: get(w, h, config) hands out a new bitmap (nothing is pooled).
 */
package com.bumptech.glide.load.engine.bitmap_recycle;

import android.graphics.Bitmap;

public class BitmapPool {
    public Bitmap get(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }
}
