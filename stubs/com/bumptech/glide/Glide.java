/*
 * Stand-in for Glide (the image loader library is not on the build): a plain loader that fetches the
 * image, decodes it with BitmapFactory off the main thread and sets it on the main thread. It keeps
 * no cache, so there is nothing for clearMemory/clearDiskCache to drop.
 */
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    private static final Glide INSTANCE = new Glide();

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }

    public static Glide get(Context context) {
        return INSTANCE;
    }

    public void clearMemory() {
    }

    public void clearDiskCache() {
    }
}
