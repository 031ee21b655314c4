/*
 * Stand-in for the obfuscated name of Glide's RequestOptions: a(resId) is placeholder,
 * a(transformation) is transform.
 */
package com.bumptech.glide.e;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

public class e {
    public int placeholderId;
    public Transformation<Bitmap> transformation;

    public e a(int placeholderId) {
        this.placeholderId = placeholderId;
        return this;
    }

    public e a(Transformation<Bitmap> transformation) {
        this.transformation = transformation;
        return this;
    }
}
