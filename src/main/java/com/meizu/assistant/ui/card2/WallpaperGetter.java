/*
 * Builds a blurred, color-boosted and shaded copy of the system wallpaper for card backgrounds and
 * pushes it to registered listeners. The singleton runs in one of two modes. In skip mode nothing
 * is loaded and each listener just gets the plain card color. Otherwise it calls reloadWallpaper,
 * which runs initResources and generateBlurredWallpaper on the IO worker and hands the result to
 * notifyListeners on the main thread. A wallpaper-changed broadcast, a change to one system
 * setting and a screen density change each start a fresh reload, and the last drawable is cached
 * so later listeners get it at once.
 */
package com.meizu.assistant.ui.card2;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.meizu.assistant.R;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.module.CardIcon;
import com.meizu.assistant.ui.util.LauncherSupportManager;
import com.meizu.assistant.ui.appsuggestion.WidgetColorManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Wallpaper loader
 * This is singleton.
 */
public class WallpaperGetter {
    private static final String TAG = "WallpaperGetter";
    /**
     * Fallback scale factor: getDrawable bitmaps are shrunk to this fraction per side, and the
     * solid-color fallback is sized from it, e.g. a 1080x2340 screen gives a 108x234 bitmap.
     */
    private static final float SCALE = 0.1f;
    private static final int BLUR_SCALE = 60;

    /**
     * The static singleton keeps only the application context taken in the constructor, not the
     * caller's context.
     */
    @SuppressLint("StaticFieldLeak")
    private static WallpaperGetter instance;

    /**
     * Shared paint whose color filter is set once in initResources; generateBlurredWallpaper draws
     * the blurred bitmap through it.
     */
    private final Paint paint = new Paint();
    /**
     * Iterated by notifyListeners on the main thread after each reload; addListener keeps
     * duplicates out.
     */
    private final List<WallpaperListener> listeners = new ArrayList<>();

    private Context appContext;
    private BroadcastReceiver wallpaperReceiver;
    private WallpaperManager wallpaperManager;
    private ContentObserver navBarObserver;
    private int densityDpi;
    /**
     * Decided once in the constructor; when true no receiver or observer is registered and
     * addListener never stores listeners.
     */
    private boolean skipWallpaper;

    //Set up lazily on the worker thread
    private Drawable blurDrawable;
    private CardIcon.IconKind shadeMask;
    private int screenWidth;
    private int screenHeight;
    private int shadeColor;


    private WallpaperGetter(Context context) {
        long time=SystemClock.uptimeMillis();
        appContext = context.getApplicationContext();
        skipWallpaper = LauncherSupportManager.getInstance(context).isSupported();
        // Returning here skips the first load and both registrations; onConfigurationChanged also
        // returns early in this mode.
        if (skipWallpaper) {
            return;
        }
        reloadWallpaper();
        registerWallpaperReceiver();
        registerNavBarObserver();
        Log.d(TAG,"init time = "+(SystemClock.uptimeMillis()-time));
    }

    /**
     * Creates the instance on the first call; later calls ignore the context argument.
     */
    public static WallpaperGetter getInstance(Context context) {
        if (instance == null) {
            instance = new WallpaperGetter(context);
        }
        return instance;
    }

    /**
     * One-time setup gated on wallpaperManager being null; it returns true only on the call that
     * did the setup, which reloadWallpaper uses to seed the widget colors once.
     */
    private boolean initResources(){
        if(wallpaperManager!=null){
            //already init
            return false;
        }

        long time=SystemClock.uptimeMillis();
        Resources res = appContext.getResources();
        densityDpi = res.getConfiguration().densityDpi;

        wallpaperManager = WallpaperManager.getInstance(appContext);
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // The real display size is kept only to size the solid-color fallback bitmap.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(1.2f);

        ColorMatrix sc = new ColorMatrix();
        sc.setScale(1.05f, 1.05f, 1.05f, 1);

        ColorMatrix cm2 = new ColorMatrix();
        // setConcat(cm, sc) yields cm times sc, so a color gets the 1.05 brightness scale first
        // and the 1.2 saturation after; a gray of 100 becomes 105 and stays gray, since saturation
        // leaves grays alone.
        cm2.setConcat(cm, sc);
        ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(cm2);
        paint.setColorFilter(colorMatrixFilter);

        // Drawn over the whole blurred bitmap by drawColor, so its alpha sets how strongly the
        // card background is tinted.
        shadeColor = res.getColor(R.color.shade_color);

        Log.d(TAG,"initRemainingIfNeed time = "+(SystemClock.uptimeMillis()-time));
        return true;
    }

    private void reloadWallpaper() {
        // The emitted 1 is only a trigger; map runs on the IO worker and the subscriber on the
        // main thread. Any exception is logged and listeners keep their previous background.
        Observable.just(1).map(new Func1<Integer, CardIcon>() {
            @Override
            public CardIcon call(Integer integer) {
                long time=SystemClock.uptimeMillis();
                boolean firstInitResources=initResources();
                CardIcon icon =generateBlurredWallpaper();
                // Only the first load feeds the icon's bitmap to WidgetColorManager; later
                // reloads, such as after a wallpaper change, do not update it.
                if(firstInitResources) {
                    WidgetColorManager.getInstance(appContext).initWallpaperColor(icon.getBitmap());
                }
                Log.d(TAG,"generate blur drawable time = "+(SystemClock.uptimeMillis()-time));
                return icon;
            }
        }).subscribeOn(WorkerScheduler.io).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CardIcon>() {
                    @Override
                    public void call(CardIcon cardIcon) {
                        notifyListeners(cardIcon);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.w(TAG,"",throwable);
                    }
                });
    }

    /**
     * Tries three sources in order: on API 24 and up the wallpaper file decoded with inSampleSize
     * 10, then the BitmapDrawable from getDrawable scaled by SCALE, then a bitmap filled with the
     * card background color. A decode exception is only logged and falls through to the next
     * source.
     */
    @SuppressLint("MissingPermission")
    private CardIcon generateBlurredWallpaper() {
        Bitmap wallpaper = null;
        long start=SystemClock.uptimeMillis();
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            ParcelFileDescriptor fd=null;
            try{
                fd=wallpaperManager.getWallpaperFile(WallpaperManager.FLAG_SYSTEM);
                if(fd!=null){
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 10;
                    wallpaper=BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(),null, options);
                }
            }catch (Exception e){
                Log.w(TAG,"Can't decode file:"+e.getMessage());
            }finally {
                // Closed in finally so the descriptor is released even when decoding throws.
                if(fd!=null){
                    try{
                        fd.close();
                    }catch (Exception e){
                        Log.w(TAG,"",e);
                    }
                }
            }
        }
        if(wallpaper==null) {
            Drawable drawable = wallpaperManager.getDrawable();
            // Only bitmap wallpapers are used here; any other drawable type leaves wallpaper null
            // and ends in the solid-color fallback.
            if (drawable != null && drawable instanceof BitmapDrawable) {
                wallpaper = com.meizu.common.renderer.BlurUtils.scale(((BitmapDrawable) drawable).getBitmap(), SCALE);
            }
        }
        if(wallpaper==null){
            wallpaper = Bitmap.createBitmap((int) (screenWidth * SCALE),
                    (int) (screenHeight * SCALE), Bitmap.Config.ARGB_8888);
            wallpaper.eraseColor(appContext.getResources()
                    .getColor(R.color.common_card_background_color));
        }
        final long costTime = SystemClock.uptimeMillis() - start;
        // Timing stops before the blur, so costTime covers only getting the source bitmap.
        final Bitmap bitmap = com.meizu.common.renderer.BlurUtils.blur(wallpaper, BLUR_SCALE);
        //draw shade on the bitmap
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Copies the blurred bitmap through the color-filter paint, then lays shadeColor over
        // every pixel.
        final Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.drawColor(shadeColor);
        // Written on the worker thread and read by addListener for listeners that join after this
        // load.
        blurDrawable = new BitmapDrawable(appContext.getResources(), result);
        // Lets WallpaperManager drop its cached copy of the full-size wallpaper that getDrawable
        // may have loaded.
        wallpaperManager.forgetLoadedWallpaper();
        AssistantLog.debug(TAG, "time spend, getWallpaper=" + costTime);
        return new CardIcon(wallpaper, blurDrawable, shadeMask);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged");
        //we need to refresh the wallpaper when the density of screen changes
        if(skipWallpaper){
            return;
        }
        // densityDpi holds 0 until initResources runs on the worker, so a call before that with
        // any non-zero density also reloads.
        if (newConfig != null && newConfig.densityDpi != densityDpi) {
            densityDpi = newConfig.densityDpi;
            reloadWallpaper();
        }
    }

    public void addListener(WallpaperListener listener) {
        if (listener == null) {
            return;
        }
        // In skip mode the listener is not stored, so it gets this color once and no later
        // updates.
        if (skipWallpaper) {
            //No wallpaper, use the plain card background color
            listener.setBackground(new ColorDrawable(appContext.getResources().getColor(R.color.common_card_background_color)));
            return;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Replays the cached results so a listener added after a load does not wait for the next
        // reload.
        if (blurDrawable != null) {
            listener.setBackground(blurDrawable);
        }
        if (shadeMask != null) {
            listener.setShadeMask(shadeMask);
        }
    }

    /**
     * The singleton keeps listeners in its list until they are removed here.
     */
    public void removeListener(WallpaperListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public interface WallpaperListener {
        void setBackground(Drawable drawable);

        void setShadeMask(CardIcon.IconKind kind);
    }

    /**
     * Pushes both the drawable and the icon kind to each listener, in registration order.
     */
    private void notifyListeners(CardIcon icon) {
        for (WallpaperListener l : listeners) {
            l.setBackground(icon.getDrawable());
            l.setShadeMask(icon.getKind());
        }
    }


    private void registerWallpaperReceiver() {
        // The null check makes a repeated call a no-op, so the receiver is registered at most
        // once.
        if (wallpaperReceiver == null) {
            wallpaperReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(TAG, "ACTION_WALLPAPER_CHANGED");
                    reloadWallpaper();
                }
            };
            appContext.registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        }
    }

    private void registerNavBarObserver() {
        if (navBarObserver == null) {
            // The handler posts onChange to the main thread; reloadWallpaper still moves the
            // decoding to the worker.
            navBarObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    Log.d(TAG, "show navigationBar");
                    reloadWallpaper();
                }
            };
            // Watches one system setting, including descendant URIs; any change to it starts a
            // full reload.
            appContext.getContentResolver().registerContentObserver(Settings.System.getUriFor(
                    "mz_show_navigation_bar"), true, navBarObserver);
        }
    }
}
