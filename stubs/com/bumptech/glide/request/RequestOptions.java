/*
 * Stand-in for Glide's RequestOptions: placeholder(resId) and transform(transformation).
 */
package com.bumptech.glide.request;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

public class RequestOptions {
    public int placeholderId;
    public Transformation<Bitmap> transformation;

    public RequestOptions placeholder(int placeholderId) {
        this.placeholderId = placeholderId;
        return this;
    }

    public RequestOptions transform(Transformation<Bitmap> transformation) {
        this.transformation = transformation;
        return this;
    }
}
