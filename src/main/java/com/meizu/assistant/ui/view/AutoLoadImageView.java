/*
 * Image view that starts an ImageLoader load when the base class calls initColorFilter, passing
 * the base class's uri, cache key and shape settings. Setting an image directly, by resource or by
 * drawable, cancels any pending load so that load cannot overwrite the new image later. Results
 * come back through a callback that holds the view only weakly.
 */
package com.meizu.assistant.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.meizu.assistant.remote.BaseUriImageView;
import com.meizu.assistant.tools.ImageLoader;

import java.lang.ref.WeakReference;

public class AutoLoadImageView extends BaseUriImageView {
  private ImageLoader loader;

  public AutoLoadImageView(Context context) {
    super(context);
  }

  public AutoLoadImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AutoLoadImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void initColorFilter() {
    // Uses the application context so the loader holds no activity context; the circle flag is
    // passed as the blur setting.
    loader = new ImageLoader(getApplicationContext(), uri, new LoaderCallback(this));
    loader.setCacheKey(cacheKey);
    loader.setBlur(circle);
    loader.setRoundCorners(round);
    loader.setCornerRadius(radius);
    loader.load();
  }

  public void releaseLoader() {
    if (loader != null) {
      loader.cancel();
      loader = null;
    }
  }

  private Context getApplicationContext() {
    Context context = getContext().getApplicationContext();
    // Falls back to the view's own context when no application context is available.
    return context != null ? context : getContext();
  }

  @Override
  public void setImageResource(int resId) {
    super.setImageResource(resId);
    releaseLoader();
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    releaseLoader();
  }

  public static void clearCache(String uri) {
    ImageLoader.removeCache(uri);
  }

  private static class LoaderCallback implements ImageLoader.ImageCallback {
    private final WeakReference<AutoLoadImageView> viewRef;

    public LoaderCallback(AutoLoadImageView view) {
      viewRef = new WeakReference<>(view);
    }

    @Override
    public void onImageLoaded(Uri uri, Drawable drawable, boolean success) {
      AutoLoadImageView view = viewRef.get();
      // Drops the result if the view was collected or its uri no longer matches, so a slow earlier
      // load cannot replace a newer image. Only BitmapDrawable results are delivered to the view.
      if (view == null || view.uri == null || !view.uri.equals(uri)) {
        return;
      }
      if (drawable instanceof BitmapDrawable) {
        view.onBitmapLoaded(((BitmapDrawable) drawable).getBitmap(), success);
      }
    }
  }
}
