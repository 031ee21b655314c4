/*
 * An image view whose picture is requested from NativeBridgeConnection by its uri, with the answer
 * delivered through a callback that holds the view only weakly.
 */
package com.meizu.assistant.remote;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.RemoteViews;

import java.lang.ref.WeakReference;

@RemoteViews.RemoteView
public class RemoteUriImageView extends BaseUriImageView {

    private WeakImageCallback listener;

    public RemoteUriImageView(Context context) {
        this(context, null);
    }

    public RemoteUriImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemoteUriImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initColorFilter() {
        // Each request gets a new callback. cancelRequest passes this same instance, so only the
        // latest request can be cancelled from here.
        listener = new WeakImageCallback(this);

        NativeBridgeConnection.requestRemoteImage(uri, listener, circle,
                false, 0.0F);
    }

    public void cancelRequest() {
        NativeBridgeConnection.cancelRequestRemoteImage(uri, listener);
    }

    protected static class WeakImageCallback implements NativeBridgeConnection.ImageCallback {
        private final WeakReference<RemoteUriImageView> viewRef;

        WeakImageCallback(RemoteUriImageView v) {
            viewRef = new WeakReference<RemoteUriImageView>(v);
        }

        @Override
        public void onImageFetched(Uri uri, Bitmap bitmap, boolean b) {
            RemoteUriImageView v = viewRef.get();
            // Drops the result when the view has been collected or its uri has changed since, so a
            // late answer for an old uri never replaces the current image.
            if (v == null || v.uri == null || !v.uri.equals(uri)) {
                return;
            }

            v.onBitmapLoaded(bitmap, b);
        }
    }
}
