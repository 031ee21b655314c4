package com.meizu.flyme.quickcardsdk.image;

import android.graphics.drawable.Drawable;

/**
 * Callbacks for the start, success and failure stages of an image load, each receiving that
 * stage's drawable.
 */
public interface ImageLoadListener {
    void onImageStarted(Drawable currentDrawable);
    void onImageReady(Drawable drawable);
    void onImageFailed(Drawable errorDrawable);
}
