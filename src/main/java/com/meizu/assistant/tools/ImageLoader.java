/*
 * Loads the image described by a MixedDrawableUri and hands it to an ImageCallback. The image can
 * be circle-cropped, corner-rounded, forced to a bitmap or recoloured, and can be cached. load()
 * first checks a static per-key LRU cache. On a miss it queues a Volley ImageRequest for
 * http/https main URIs, or runs an RxJava pipeline on WorkerScheduler.io for any other URI; both
 * fall back to the backup URI when the main one fails. Both paths end in cacheResult, which stores
 * non-placeholder results under cacheKey and then notifies the listener. Setters must be called
 * before load(), because the cache lookup and transform read them while loading.
 */
package com.meizu.assistant.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.ArrayMap;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 使用volley和rxjava来加载图片 可以实现部分功能
 * 1.cancel 取消加载 应该在列表销毁的时候取消所有的图片加载
 * 2.setCacheKey 设置key 这样会以key缓存图片，需要更换key的时候要主动removeCache
 */
@SuppressWarnings("unused")
public class ImageLoader {
    private final static String TAG = "ImageLoader";
    /**
     * Shared by all instances: one LruCache per cacheKey, each keyed by the full original Uri.
     * Loaders with different keys never see each other's entries, and entries stay until
     * removeCache drops the whole key.
     */
    private static ArrayMap<String, LruCache<Uri, CachedDrawable>> caches = new ArrayMap<>();
    private final Context context;
    private final MixedDrawableUri options;
    private final Uri uri;
    private ImageCallback listener;
    /**
     * request is set only for http/https loads and subscription only for the others, so cancel()
     * can stop whichever one is running.
     */
    private ImageRequest request;
    private Subscription subscription;
    /**
     * Initialised from options.isCircle(); in transform it selects cropCircle and takes precedence
     * over roundCorners.
     */
    private boolean blur;
    private boolean roundCorners;
    private boolean forceBitmap;
    /**
     * While null, load() neither reads from nor writes to the static cache.
     */
    private String cacheKey;
    /**
     * Read only when roundCorners is set; defaults to 0.
     */
    private float cornerRadius;

    /**
     * If fromUri yields null, both shape flags stay false and load() later returns without
     * notifying the listener.
     */
    public ImageLoader(Context context, Uri uri, ImageCallback listener) {
        this.context = context;
        this.options = MixedDrawableUri.fromUri(uri);
        this.uri = uri;
        this.listener = listener;
        this.roundCorners = (options != null && options.isRound());
        this.blur = (options != null && options.isCircle());
    }

    public void load() {
        // Returns silently, so the listener is never called when the URI can't be resolved.
        if (options == null || options.getResolvedUri() == null || options.getMainUri() == null) {
            return;
        }

        // 检查缓存
        LruCache<Uri, CachedDrawable> cache = null;
        if (cacheKey != null) {
            cache = caches.get(cacheKey);
        }

        // A cache hit is delivered synchronously on the caller's thread, and no request is made.
        if (cache != null) {
            CachedDrawable drawable = cache.get(uri);
            if (drawable != null) {
                notifyListener(uri, drawable);
                return;
            }
        }

        String originUrl = options.getMainUri().toString();
        if (originUrl.startsWith("http://") || originUrl.startsWith("https://")) {
            RequestQueue queue = VolleyRequestQueue.getQueue(context);
            // The bitmap is requested at the options' default width and height. The overrides
            // below run while the response is parsed, so transform work is done before
            // BitmapListener or ErrorListener receives the result.
            request = new ImageRequest(originUrl,
                    new BitmapListener(),
                    options.getDefaultWidth(), options.getDefaultHeight(),
                    ImageView.ScaleType.MATRIX,
                    Bitmap.Config.ARGB_8888,
                    new ErrorListener()) {

                @Override
                protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
                    Response<Bitmap> result = super.parseNetworkResponse(response);

                    // A parse failure with a backup URI becomes a CachedError carrying the
                    // transformed backup drawable, flagged as a placeholder. ErrorListener can
                    // then still show it, but it is never cached.
                    if (result != null && result.error != null && options.getBackupUri() != null) { // 失败并且有备用图
                        Drawable drawable = loadDrawable(options.getBackupUri());
                        drawable = transform(drawable);
                        return Response.error(new CachedError(result.error, new CachedDrawable(drawable, true)));
                    } else if (result != null && result.result != null) { // 成功
                        Drawable drawable = transform(new BitmapDrawable(context.getResources(), result.result));

                        // The success Response keeps Volley's cacheEntry but carries the
                        // transformed bitmap, so BitmapListener gets the already shaped image.
                        return Response.success(drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : result.result, result.cacheEntry);
                    }
                    return result;
                }

                @Override
                protected VolleyError parseNetworkError(VolleyError error) {
                    AssistantLog.debug(TAG, "parseNetworkError:" + error);
                    // Without a backup URI the error passes through unchanged, and ErrorListener
                    // later reports a null drawable.
                    if (options.getBackupUri() == null) {
                        return super.parseNetworkError(error);
                    }

                    Drawable drawable = loadDrawable(options.getBackupUri());
                    drawable = transform(drawable);
                    return new CachedError(error, new CachedDrawable(drawable, true));
                }
            };

            // Tagging the request with itself makes cancelAll(tag) in cancel() match this request
            // alone.
            request.setTag(request);
            queue.add(request);
            return;
        }

        // Non-http URIs are loaded on the io scheduler and delivered on the main thread. An
        // exception in the map step is only logged, so the listener is not called in that case.
        subscription = Observable.just(options)
                .map(new Func1<MixedDrawableUri, CachedDrawable>() {
                    @Override
                    public CachedDrawable call(MixedDrawableUri o) {
                        boolean isBackup = false;

                        // isBackup becomes true only when the main load returned null and a backup
                        // URI exists. If both loads return null, the result holds a null drawable;
                        // cacheResult does not cache it but still reports it.
                        Drawable drawable = loadDrawable(options.getMainUri());
                        if (drawable == null && options.getBackupUri() != null) {
                            drawable = loadDrawable(options.getBackupUri());
                            isBackup = true;
                        }

                        drawable = transform(drawable);
                        return new CachedDrawable(drawable, isBackup);
                    }
                })
                .subscribeOn(WorkerScheduler.io)
                .observeOn(WorkerScheduler.mainThread)
                .subscribe(new Action1<CachedDrawable>() {
                    @Override
                    public void call(CachedDrawable cachedDrawable) {
                        cacheResult(uri, cachedDrawable);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.w(TAG, "", throwable);
                    }
                });
    }

    /**
     * 取消加载
     */
    public void cancel() {
        // Cancelling marks the Volley request cancelled, so its response is not delivered to
        // BitmapListener or ErrorListener.
        if (request != null) {
            VolleyRequestQueue.getQueue(context)
                    .cancelAll(request.getTag());
            request.cancel();
            request = null;
        }

        if (subscription != null) {
            if (!subscription.isUnsubscribed()) {
                Log.d(TAG, "cancel previous load");
                subscription.unsubscribe();
            }
            subscription = null;
        }
    }

    /**
     * Must be set before load(). Changing the key later does not move entries already cached under
     * the old key.
     */
    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    /**
     * Drops every cached drawable for the key at once; the next load() with that key creates a
     * fresh cache.
     */
    public static void removeCache(String key) {
        caches.remove(key);
    }

    public void setBlur(boolean blur) {
        this.blur = blur;
    }

    public void setRoundCorners(boolean roundCorners) {
        this.roundCorners = roundCorners;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setForceBitmap(boolean forceBitmap) {
        this.forceBitmap = forceBitmap;
    }

    /**
     * Peeks into the cache without loading anything. Returns null for a null key, a miss, or a
     * cached drawable that is not a BitmapDrawable.
     */
    public static Bitmap getCachedBitmap(String cacheKey, Uri uri) {
        LruCache<Uri, CachedDrawable> cache = null;
        if (cacheKey != null) {
            cache = caches.get(cacheKey);
        }

        if (cache != null) {
            CachedDrawable drawable = cache.get(uri);
            if (drawable != null) {
                return drawable.drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable.drawable).getBitmap() : null;
            }
        }

        return null;
    }

    private void cacheResult(Uri uri, CachedDrawable cachedDrawable) {
        // Clearing the field marks the Rx load as finished, so a later cancel() has nothing to
        // unsubscribe.
        subscription = null;

        // put in cache
        if (cacheKey != null && cachedDrawable != null && cachedDrawable.drawable != null && !cachedDrawable.placeholder) {
            LruCache<Uri, CachedDrawable> cache = caches.get(cacheKey);
            if (cache == null) {
                // The limit of 50 counts entries, since sizeOf is not overridden.
                cache = new LruCache<>(50);
                caches.put(cacheKey, cache);
            }
            cache.put(uri, cachedDrawable);
        }

        // notify listener
        notifyListener(uri, cachedDrawable);
    }

    private void notifyListener(Uri uri, CachedDrawable cachedDrawable) {
        if (listener != null) {
            // A null result is reported as a null drawable with placeholder set to false.
            listener.onImageLoaded(uri, cachedDrawable != null ? cachedDrawable.drawable : null, cachedDrawable != null && cachedDrawable.placeholder);
        }
    }

    private Drawable loadDrawable(Uri uri) {
        return DrawableUtil.loadDrawable(context, uri);
    }

    /**
     * Steps run in a fixed order. First, an optional conversion to a bitmap at the default size;
     * then the shape (circle crop wins over rounded corners); then colour replacement from the
     * options' colour settings. The shape and colour steps touch only BitmapDrawables, so a
     * non-bitmap drawable passes through unchanged unless forceBitmap is set. Each step that runs
     * wraps its output in a new BitmapDrawable.
     */
    private Drawable transform(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (forceBitmap && !(drawable instanceof BitmapDrawable)) {
            Bitmap output = BitmapUtil.drawableToBitmap(drawable, options.getDefaultWidth(), options.getDefaultHeight());
            drawable = new BitmapDrawable(context.getResources(), output);
        }

        if (drawable instanceof BitmapDrawable) {
            Bitmap source = ((BitmapDrawable) drawable).getBitmap();
            if (blur) {
                Bitmap output = BitmapUtil.cropCircle(source);
                drawable = new BitmapDrawable(context.getResources(), output);
            } else if (roundCorners) {
                Bitmap output = BitmapUtil.roundCorners(source, cornerRadius);
                drawable = new BitmapDrawable(context.getResources(), output);
            }
        }

        if (options.isColorOverridden() && drawable instanceof BitmapDrawable) {
            Bitmap source = ((BitmapDrawable) drawable).getBitmap();
            Bitmap output = BitmapUtil.replaceColor(source, options.getNewColor(), options.getColorStart(), options.getColorEnd());
            drawable = new BitmapDrawable(context.getResources(), output);
        }

        return drawable;
    }

    public interface ImageCallback {
        void onImageLoaded(Uri uri, Drawable drawable, boolean placeholder);
    }

    private final class BitmapListener implements Response.Listener<Bitmap> {
        @Override
        public void onResponse(Bitmap response) {
            // The bitmap already went through transform in parseNetworkResponse, so here it is
            // only wrapped.
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), response);
            cacheResult(uri, new CachedDrawable(drawable, false));
        }
    }

    private final class ErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Only a CachedError carries a backup drawable; any other error yields null.
            CachedDrawable drawable = null;
            if (error instanceof CachedError) {
                CachedError cachedError = (CachedError) error;
                drawable = cachedError.drawableResult;
            }
            cacheResult(uri, drawable);
        }
    }

    /**
     * placeholder marks a backup image. It decides whether the result is cached and is the flag
     * passed on to ImageCallback.
     */
    private static class CachedDrawable {
        Drawable drawable;
        boolean placeholder;

        public CachedDrawable(Drawable d, boolean placeholder) {
            this.drawable = d;
            this.placeholder = placeholder;
        }
    }

    /**
     * Lets the backup drawable travel through Volley's error path; the message and cause are
     * copied from the original error.
     */
    private static class CachedError extends VolleyError {
        public final CachedDrawable drawableResult;

        public CachedError(VolleyError error, CachedDrawable drawable) {
            super(error.getMessage(), error.getCause());
            this.drawableResult = drawable;
        }
    }
}
