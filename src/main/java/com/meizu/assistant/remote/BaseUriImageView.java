/*
 * Abstract image view for RemoteViews that shows an image given by Uri. setUri clears the view,
 * then either shows a bitmap from a shared LRU cache, or shows an optional placeholder, marks
 * loading and calls the subclass's initColorFilter. Loaded bitmaps arrive through onBitmapLoaded.
 * Small ones are shown at once. Larger ones are scaled to the measured size by a background
 * BitmapDecodeTask, or parked until onMeasure. A decoded result is applied only while the view's
 * uri still equals the one it was decoded for.
 */
package com.meizu.assistant.remote;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.RemotableViewMethod;
import android.widget.RemoteViews;

import com.meizu.assistant.remote.util.AsyncRunner;
import com.meizu.assistant.remote.util.BitmapScaler;
import com.meizu.assistant.remote.util.CrossFadeDrawable;
import com.meizu.assistant.remote.util.Reporter;

import java.lang.ref.WeakReference;

@RemoteViews.RemoteView
public abstract class BaseUriImageView extends RoundImageView {
    public static int defaultDuration = 0;
    /**
     * Cross-fade duration for images shown without waiting, such as a cache hit, a repeat of the
     * same uri or setImageDrawable; at the default 0, no TransitionDrawable is made.
     */
    protected int syncDuration = 0;
    /**
     * Cross-fade duration in ms for bitmaps that arrive after loading.
     */
    protected int asyncDuration = 200;
    /**
     * Shared by every instance. An LruCache without a sizeOf override counts entries, so it holds
     * up to 20 bitmaps whatever their size.
     */
    protected static final LruCache<Uri, Bitmap> bitmapCache = new LruCache<Uri, Bitmap>(20);
    /**
     * Per-view switch for both reading from and writing to bitmapCache.
     */
    protected boolean uriBitmapCache;
    protected Uri uri;
    protected String cacheKey;
    /**
     * True from setUri until a bitmap is applied or parked, or the load returns null. While true,
     * the same-uri shortcut in setUri is not taken.
     */
    protected boolean loading;
    /**
     * Set by each onMeasure and never cleared in this class, so later large bitmaps go straight to
     * BitmapDecodeTask.
     */
    protected boolean measured;
    /**
     * A large bitmap that arrived before measuring, together with its animate flag. onMeasure
     * decodes it, while setUri and the setImage methods drop it.
     */
    protected Bitmap pendingBitmap;
    protected boolean pendingAnimate;

    // layout attributes
    protected int topAnimation;
    protected int bottomAnimation;
    protected int topAnimationDelay;
    protected int bottomAnimationDelay;
    protected boolean circle = false;
    protected boolean round = false;
    protected float radius = 0;
    /**
     * Set by the last onBitmapLoaded; a failed uri is loaded again even when it matches the
     * current one.
     */
    protected boolean requestFailed = false;//当前请求是否失败
    /**
     * Set when setUri shows a placeholder, so a failed load keeps it on screen instead of leaving
     * the view empty.
     */
    private boolean hasPlaceHolder = false;//是否展示占位图

    public BaseUriImageView(Context context) {
        this(context, null);
    }

    public BaseUriImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseUriImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are matched by name only, and unknown names are ignored.
        int count = attrs == null ? 0 : attrs.getAttributeCount();
        for (int i = 0; i < count; ++i) {
            String attrName = attrs.getAttributeName(i);
            if ("imageSyncAnimationDuration".equals(attrName)) {
                syncDuration = attrs.getAttributeIntValue(i, syncDuration);
            } else if ("imageASyncAnimationDuration".equals(attrName)) {
                asyncDuration = attrs.getAttributeIntValue(i, asyncDuration);
            } else if ("cacheUriBitmap".equals(attrName)) {
                uriBitmapCache = attrs.getAttributeBooleanValue(i, false);
            } else if ("topAnimation".equals(attrName)) {
                topAnimation = parseResourceAttr(attrs, i);
            } else if ("bottomAnimation".equals(attrName)) {
                bottomAnimation = parseResourceAttr(attrs, i);
            } else if ("topAnimationDelay".equals(attrName)) {
                topAnimationDelay = parseResourceAttr(attrs, i);
            } else if ("bottomAnimationDelay".equals(attrName)) {
                bottomAnimationDelay = parseResourceAttr(attrs, i);
            } else if ("isRound".equals(attrName)) {
                round = attrs.getAttributeBooleanValue(i, false);
            } else if ("roundRadius".equals(attrName)) {
                radius = attrs.getAttributeFloatValue(i, 6);
                cornerRadii = new float[] {radius, radius, radius, radius};
            } else if ("isCircle".equals(attrName)) {
                circle = attrs.getAttributeBooleanValue(i, false);
            } else if ("isTouchEffectEnable".equals(attrName)) {
                touchEffectEnabled = attrs.getAttributeBooleanValue(i, false);
            } else if ("borderColor".equals(attrName)) {
                borderColorList = ColorStateList.valueOf(attrs.getAttributeIntValue(i, 0x19000000));
            } else if ("borderWidth".equals(attrName)) {
                borderWidth = attrs.getAttributeFloatValue(i, 1);
            }
        }
    }

    private static int parseResourceAttr(AttributeSet attrs, int index) {
        String stringValue = attrs.getAttributeValue(index);
        if (stringValue != null && stringValue.startsWith("@")) {
            stringValue = stringValue.substring(1);
        }
        return Integer.parseInt(stringValue);
    }


    @RemotableViewMethod
    @Override
    public void setTouchEffectEnable(boolean mTouchEffectEnabled) {
        touchEffectEnabled = mTouchEffectEnabled;
    }

    @RemotableViewMethod
    public void setCircle(boolean mIsCircle) {
        this.circle = mIsCircle;
    }

    @RemotableViewMethod
    public void setRound(boolean mIsRound) {
        this.round = mIsRound;
    }

    @RemotableViewMethod
    public void setBorderColor(int color) {
        borderColorList = ColorStateList.valueOf(color);
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
    }

    @RemotableViewMethod
    public void setRadiusEnable(boolean radiusEnable) {
        this.round = radiusEnable;
    }

    @RemotableViewMethod
    public void setRadiusValue(float radius) {
        this.radius = radius;
        cornerRadii = new float[] {this.radius, this.radius, this.radius, this.radius};
    }

    @RemotableViewMethod
    public void setUriBitmapCache(boolean enable) {
        this.uriBitmapCache = enable;
    }

    @RemotableViewMethod
    public void setImageSyncAnimationDuration(int duration) {
        syncDuration = duration;
    }

    @RemotableViewMethod
    public void setImageASyncAnimationDuration(int duration) {
        this.asyncDuration = duration;
    }

    @Override
    @RemotableViewMethod
    public void setImageURI(Uri uri) {
        setUri(uri, 0);
    }

    /**
     * The Bundle keys are "resId" for the placeholder and "uri"; a missing resId reads as 0,
     * meaning no placeholder.
     */
    @RemotableViewMethod
    public void setUriWithPlaceHolder(Bundle b) {
        int placeHolder = b.getInt("resId", 0);
        Uri uri = b.getParcelable("uri");
        setUri(uri, placeHolder);
    }

    public void setUri(Uri uri, int placeHolder) {
        // With no uri and no placeholder, the method only clears the image and the stored uri.
        if (uri == null && placeHolder == 0) {
            this.uri = null;
            super.setImageDrawable(null);
            return;
        }
        // 是否和当前显示的相同
        if (this.uri != null && this.uri.equals(uri) && !loading && getDrawable() != null && !requestFailed) {
            Reporter.report("BaseUriImageView", "setUriWithPlaceHolder animatedSetImageDrawable");
            setDrawableAnimated(unwrapDrawable(getDrawable()), syncDuration);
            return;
        }
        this.uri = uri;
        Reporter.report("BaseUriImageView", "setUriWithPlaceHolder uri:" + uri + " ,-->mIsCircle:" + circle);

        Bitmap cached = null;
        pendingBitmap = null;
        // Clearing first means a cache hit, or a bitmap loaded without a placeholder, fades in
        // from a transparent ColorDrawable, because unwrapDrawable maps a null old drawable to
        // one.
        super.setImageDrawable(null);
        if (uriBitmapCache && uri != null) {
            cached = bitmapCache.get(uri);
        }
        if (cached == null) {
            if (placeHolder != 0) {
                Drawable mDrawable = getContext().getResources().getDrawable(placeHolder);
                hasPlaceHolder = true;
                setDrawableInternal(mDrawable, 0, false);
            }

            loading = true;
            requestFailed = false;
            // With only a placeholder, the placeholder stays shown and loading stays true, since
            // there is nothing to fetch.
            if (uri == null) {
                return;
            }

            // Abstract subclass hook, called for each fresh uri that misses the cache.
            initColorFilter();

        } else {
            // On a cache hit the bitmap is shown at once with syncDuration, and initColorFilter is
            // not called.
            setDrawableAnimated(new BitmapDrawable(getResources(), cached), syncDuration);
        }
    }

    protected abstract void initColorFilter();

    @Override
    @RemotableViewMethod
    public void setImageResource(int resId) {
        setDrawableInternal(getContext().getResources().getDrawable(resId), 0, false);
        // Clearing uri makes a BitmapDecodeTask still running for the old uri drop its result;
        // setImageDrawable and setImageBitmap do the same.
        uri = null;
        pendingBitmap = null;
    }

    @Override
    @RemotableViewMethod
    public void setImageDrawable(Drawable drawable) {
        setDrawableAnimated(drawable, syncDuration);
        uri = null;
        pendingBitmap = null;
    }

    @Override
    @RemotableViewMethod
    public void setImageBitmap(Bitmap bitmap) {
        Drawable old = getDrawable();
        // Round images wrap the bitmap in RoundCornerDrawable and cross-fade with syncDuration;
        // others use ImageView's plain setImageBitmap, with no fade.
        if (round) {
            drawable = RoundCornerDrawable.fromBitmap(bitmap);
            updateDrawable();
            super.setImageDrawable(drawable);
            crossFadeDrawable(drawable, old, syncDuration);
        } else {
            super.setImageBitmap(bitmap);
        }
        uri = null;
        pendingBitmap = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measured = true;

        // Decoding waits until now because BitmapDecodeTask reads the measured size in its
        // constructor. The bitmap is cleared so that later measures do not decode it again.
        if (pendingBitmap != null) {
            new BitmapDecodeTask(this, uri, pendingBitmap, pendingAnimate).execute();
            pendingBitmap = null;
        }
    }

    /**
     * Scales a bitmap down to the view size on a background thread. Width and height are captured
     * on the calling thread when the task is built.
     */
    protected static class BitmapDecodeTask extends AsyncRunner {
        private final WeakReference<BaseUriImageView> viewRef;
        private final Uri uri;
        private final Bitmap bitmap;
        private final int width;
        private final int height;
        private final boolean animate;

        BitmapDecodeTask(BaseUriImageView v, Uri uri, Bitmap bitmap, boolean animate) {
            this.viewRef = new WeakReference<BaseUriImageView>(v);
            this.uri = uri;
            this.bitmap = bitmap;
            this.width = v.getMeasuredWidth();
            this.height = v.getMeasuredHeight();
            this.animate = animate;
        }

        @Override
        protected Object doInBackground() {
            return decodeBitmap();
        }

        protected Bitmap decodeBitmap() {
            return BitmapScaler.scaleDown(bitmap, width, height);
        }

        @Override
        protected void onPostExecute(Object obj) {
            applyBitmap((Bitmap) obj);
        }

        protected void applyBitmap(Bitmap result) {
            BaseUriImageView view = viewRef.get();
            // The result is dropped if the view is gone, or now shows another uri or none.
            if (view == null || view.uri == null || !view.uri.equals(uri)) {
                return;
            }

            view.applyLoadedBitmap(result, animate);
        }
    }

    /**
     * Ends loading, caches the scaled bitmap when allowed and cross-fades it in with
     * asyncDuration.
     */
    private void applyLoadedBitmap(Bitmap result, boolean animate) {
        loading = false;
        cacheBitmap(result, animate);
        setDrawableAnimated(new BitmapDrawable(getResources(), result), asyncDuration);
    }

    protected void cacheBitmap(Bitmap result, boolean animate) {
        // Nothing is cached unless the view opted in, and bitmaps flagged animate are never
        // cached.
        if(!uriBitmapCache || animate){
            return;
        }
        if (uri == null || result == null) {
            return;
        }
        bitmapCache.put(uri, result);
    }

    /**
     * The cache flag only decides whether to cross-fade from the old drawable; false just swaps.
     * old is read before the swap so the fade has an image to start from.
     */
    private void setDrawableInternal(Drawable source, int duration, boolean cache) {
        Drawable old = getDrawable();
        if (round) {
            drawable = RoundCornerDrawable.fromDrawable(source);
            updateDrawable();
        } else {
            drawable = source;
        }
        super.setImageDrawable(drawable);
        if (cache) {
            crossFadeDrawable(drawable, old, duration);
        }
    }

    protected void setDrawableAnimated(Drawable source, int duration) {
        setDrawableInternal(source, duration, true);
    }

    /**
     * A LayerDrawable, including a TransitionDrawable left by an earlier cross-fade, yields its
     * second layer (the newer image) or else its only layer. null or an empty LayerDrawable
     * becomes a transparent ColorDrawable, so the fade array never holds null.
     */
    private Drawable unwrapDrawable(Drawable source) {
        Drawable target = source;
        if (target instanceof LayerDrawable) {
            LayerDrawable ld = (LayerDrawable) target;
            if (ld.getNumberOfLayers() > 1) {
                target = ld.getDrawable(1);
            } else if (ld.getNumberOfLayers() > 0) {
                target = ld.getDrawable(0);
            } else {
                target = null;
            }
        }
        if (target == null) {
            return new ColorDrawable(0);
        }
        return target;
    }

    private void crossFadeDrawable(Drawable drawable, Drawable old, int duration) {

        if (drawable == null) {
            return;
        }
        Drawable[] drawables = {unwrapDrawable(old), drawable};
        // A top or bottom animation takes precedence over duration. With neither, and a duration
        // of 0, the drawable set by the caller stays, with no fade.
        if (topAnimation != 0 || bottomAnimation != 0) {
            CrossFadeDrawable result = new CrossFadeDrawable(drawables, getContext(), topAnimation,
                    bottomAnimation);
            super.setImageDrawable(result);
            result.startAnimation(topAnimationDelay, bottomAnimationDelay);
        } else if (duration > 0) {
            TransitionDrawable result = new TransitionDrawable(drawables);
            result.setCrossFadeEnabled(true);
            result.startTransition(duration);
            super.setImageDrawable(result);
        }
    }

    /**
     * Static, so it empties the cache for every instance.
     */
    public static void clearCache() {
        bitmapCache.evictAll();
    }

    public void setCacheEnable(String key) {
        cacheKey = key;
    }

    protected void onBitmapLoaded(Bitmap bitmap, boolean animate) {
        // A null bitmap marks the request as failed for the same-uri check in setUri.
        requestFailed = bitmap == null;
        Reporter.report("BaseUriImageView", "mIsRequestFailed:" + requestFailed + ",mHasPlaceHolderIcon:" + hasPlaceHolder);
        // With a placeholder, a failed load stops here so that the placeholder stays visible.
        if (requestFailed && hasPlaceHolder) {//防止设置的占位图被置为空
            loading = false;
            pendingAnimate = false;
            pendingBitmap = bitmap;
            return;
        }

        if (bitmap == null) {
            loading = false;
            pendingAnimate = false;
            pendingBitmap = null;
            return;
        }

        // The bitmap is used directly if it has fewer pixels than the view area times 1.21. For a
        // 100x100 view, 100x120 (12000) is used as is, while 120x120 (14400) is scaled. Before
        // layout getWidth() is 0, so every bitmap takes the later branches.
        if ((bitmap.getWidth() * bitmap.getHeight()) < (getWidth() * getHeight()) * 1.1F * 1.1F) {
            loading = false;
            cacheBitmap(bitmap, animate);
            setDrawableAnimated(new BitmapDrawable(getResources(), bitmap), asyncDuration);
        } else if (measured) {
            new BitmapDecodeTask(this, uri, bitmap, animate).execute();
        } else {
            // Not yet measured, so the bitmap is parked for onMeasure.
            loading = false;
            pendingAnimate = animate;
            pendingBitmap = bitmap;
        }
    }
}
