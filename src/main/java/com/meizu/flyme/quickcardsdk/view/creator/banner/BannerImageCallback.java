/*
 * Relays image-load events to a banner item view held through a weak reference, so a pending load
 * does not keep the view alive. Only the started event does work: it converts the drawable to a
 * bitmap and hands it to the view.
 */
package com.meizu.flyme.quickcardsdk.view.creator.banner;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.meizu.flyme.quickcardsdk.internal.BlurUtils;
import com.meizu.flyme.quickcardsdk.image.ImageLoadListener;
import com.meizu.flyme.quickcardsdk.widget.expose.ExposedBannerItemView;

import java.lang.ref.WeakReference;

public class BannerImageCallback implements ImageLoadListener {

    private WeakReference<ExposedBannerItemView> bannerView;

    public BannerImageCallback(ExposedBannerItemView bannerView) {
        this.bannerView = new WeakReference<>(bannerView);
    }

    @Override
    public void onImageReady(Drawable drawable) {
    }

    @Override
    public void onImageStarted(Drawable drawable) {
        // Does nothing if the view has been collected or no drawable was supplied.
        if (bannerView.get() != null && drawable != null) {
            Bitmap bitmap = BlurUtils.drawableToBitmap(drawable);
            bannerView.get().setBitmap(bitmap, false);
        }
    }

    @Override
    public void onImageFailed(Drawable drawable) {

    }
}
