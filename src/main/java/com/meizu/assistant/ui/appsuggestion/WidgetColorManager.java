/*
 * Keeps one text color for the suggestion widgets and pushes it to a single ColorChangeListener
 * whenever it changes. The color comes from three sources: an analysis of a wallpaper bitmap, a
 * launcher broadcast carrying a default color, or a theme bundle fetched from the launcher's bound
 * service. The broadcast, service and wallpaper paths all move onto WorkerScheduler.single before
 * calling notifyColorChange, which drops repeats of the current value. The broadcast handler
 * decides per event whether to use the extra directly or to bind to or query the service, so
 * bindColorService and updateColorFromLauncher chain through the connection callback.
 */
package com.meizu.assistant.ui.appsuggestion;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.meizu.assistant.tools.BitmapBrightnessAnalyzer;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.flyme.launcher.IExternalService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class WidgetColorManager {
    @SuppressLint("StaticFieldLeak")
    private static WidgetColorManager instance;
    /**
     * The context from the first getInstance call is kept for the singleton's lifetime and is used
     * to register the receiver and to query and bind the service.
     */
    private Context context;
    private ColorChangeListener listener;

    /**
     * 0 means no color has been delivered yet; initWallpaperColor only runs while it is 0, and
     * notifyColorChange compares against it to skip repeats.
     */
    private int textColor;
    /**
     * Set once any color has reached notifyColorChange; setListener uses it to decide whether a
     * new listener still needs the initial white.
     */
    private boolean colorChanged;
    /**
     * True from the start of a bind request until the connection reports connected or
     * disconnected, so repeated bindColorService calls do not bind again.
     */
    private boolean binding;
    /**
     * Blocks a second wallpaper analysis while one is in flight; cleared when its result is
     * delivered.
     */
    private boolean initializing = false;

    /**
     * Non-null exactly while connected; isServiceBound is just this null check.
     */
    private IExternalService launcherService;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override public void onServiceDisconnected(ComponentName name) {
            Log.d("WidgetColorManager", "onServiceDisconnected " + name);
            launcherService = null;
            binding = false;
        }

        @Override public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d("WidgetColorManager", "onServiceConnected " + name + ", " + binder);
            launcherService = IExternalService.Stub.asInterface(binder);
            binding = false;
            // Pulls the theme as soon as the connection is up, so a bind started from a broadcast
            // ends with a color update.
            updateColorFromLauncher();
        }
    };
    private BroadcastReceiver wallpaperReceiver;


    private WidgetColorManager(Context context) {
        this.context = context;
        wallpaperReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getAction() == null) {
                    return;
                }
                switch (intent.getAction()) {
                    case "com.meizu.launcher.WALLPAPER_COLOR_CHANGE":
                        handleColorExtras(intent.getExtras());
                        break;
                    default: break;
                }
            }
        };
        // Registered in the constructor, so color broadcasts are handled from the first
        // getInstance call on.
        this.context.registerReceiver(wallpaperReceiver, new IntentFilter("com.meizu.launcher.WALLPAPER_COLOR_CHANGE"));
    }

    /**
     * Synchronized lazy singleton; contexts passed on later calls are ignored.
     */
    public static synchronized WidgetColorManager getInstance(Context context) {
        if (instance == null) {
            instance = new WidgetColorManager(context);
        }
        return instance;
    }

    /**
     * Only one listener is held; a new call replaces the previous one.
     */
    public void setListener(ColorChangeListener listener) {
        this.listener = listener;
        if(!colorChanged) {
            //white text first
            notifyColorChange(-1);
        }
    }

    /**
     * When the launcher service cannot be resolved, the broadcast's "default_color" extra is used
     * (a missing key reads as 0); otherwise the extra is ignored and the color comes from the
     * service, binding first if needed.
     */
    private void handleColorExtras(Bundle bundle) {
        Observable.just(bundle)
            .observeOn(WorkerScheduler.single)
            .subscribe(new Action1<Bundle>() {
                @Override
                public void call(Bundle bundle) {
                    if (!isLauncherServiceAvailable(context)) {
                        if (bundle != null) {
                            int textColor = bundle.getInt("default_color");
                            Log.d("WidgetColorManager", "extras,textColor = " + textColor);
                            notifyColorChange(textColor);
                        }
                    } else {
                        if (!isServiceBound()) {
                            bindColorService(context);
                        }else {
                            updateColorFromLauncher();
                        }
                    }
                }
            });
    }

    /**
     * Runs at most once until a color is known: the analysis runs on the io scheduler and the
     * result is delivered on the single scheduler, where initializing is cleared.
     */
    public void initWallpaperColor(final Bitmap bitmap) {
        if (textColor != 0 || initializing) {
            return;
        }
        initializing = true;
        Log.d("WidgetColorManager","mInitWallPaperColorLight,wallpager is " + (bitmap != null));
        Observable.just("")
            .map(new Func1<String, Integer>() {
                @Override public Integer call(String s) {
                    Map<String, Object> wallpaperResult = analyzeWallpaper(bitmap);
                    // analyzeWallpaper always puts both keys, so these unboxing casts see the
                    // expected types.
                    int color = (int) wallpaperResult.get("color");
                    Log.d("WidgetColorManager", "color:" + Integer.toHexString(color));
                    boolean isLight = (boolean) wallpaperResult.get("isLight");

                    return color;
                }
            })
            .subscribeOn(WorkerScheduler.io)
            .observeOn(WorkerScheduler.single)
            .subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer color) {
                    initializing = false;
                    notifyColorChange(color);
                }
            });
    }

    /**
     * If the analyzer throws, the defaults are returned instead: color -1 and isLight false. A
     * brightness level of 3 or more counts as light; for example, level 2 gives false and level 3
     * gives true.
     */
    private static Map<String, Object> analyzeWallpaper(@NotNull Bitmap bitmap) {
        Map<String, Object> result = new HashMap<>();
        long start = SystemClock.uptimeMillis();
        int textColor = -1;
        boolean isLight =false;
        try {
            BitmapBrightnessAnalyzer analyzer = new BitmapBrightnessAnalyzer(bitmap);
            textColor = analyzer.getPaletteLevel();
            isLight = analyzer.getLevel() >= 3;
        } catch (Exception e) {
            Log.w("WidgetColorManager", "", e);
        }
        result.put("isLight", isLight);
        result.put("color", textColor);
        Log.d("WidgetColorManager", "getWallpaperColorLight,time:" + (SystemClock.uptimeMillis() - start));
        Log.d("WidgetColorManager", "textColor = " + textColor + ", isLight=" + isLight);
        return result;
    }

    private boolean isServiceBound() {
        return launcherService != null;
    }

    /**
     * The binding flag is set before the bound check, and the bind uses an explicit component with
     * BIND_AUTO_CREATE, so the service is created if it is not running; the logged boolean is
     * bindService's result.
     */
    public void bindColorService(Context context) {
        if (binding) {
            return;
        }
        binding = true;
        if (isServiceBound()) {
            return;
        }

        Intent intent = new Intent();
        intent.setPackage("com.meizu.flyme.launcher");
        ComponentName componentName = new ComponentName("com.meizu.flyme.launcher",
            "com.meizu.flyme.launcher.ExternalService");
        intent.setComponent(componentName);
        try {
            Log.d("WidgetColorManager", "bindService success:" +
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE));
        } catch (Exception e) {
            Log.w("WidgetColorManager", "bindService error", e);
        }
    }

    /**
     * Only acts while connected; the finally block clears the reference even if unbindService
     * throws, so isServiceBound reports false afterwards.
     */
    public void unbindColorService(Context context) {
        if (launcherService != null) {
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                Log.w("WidgetColorManager", "unbindService error", e);
            } finally {
                launcherService = null;
            }
        }
    }

    /**
     * Runs on the single scheduler and checks the connection again there, because the service may
     * disconnect between scheduling and execution; a null theme bundle leaves the color unchanged.
     */
    private void updateColorFromLauncher() {
        Observable.just("")
            .observeOn(WorkerScheduler.single)
            .subscribe(new Action1<String>() {
                @Override public void call(String s) {
                    if (!isServiceBound()) {
                        return;
                    }

                    Bundle bundle = getLauncherTheme();
                    if (bundle != null) {
                        int textColor = bundle.getInt("textViewColor");
                        Log.d("WidgetColorManager", "getLauncherTheme:" + textColor);
                        notifyColorChange(textColor);
                    }
                }
            }, new Action1<Throwable>() {
                @Override public void call(Throwable e) {
                    Log.w("WidgetColorManager", "updateColorIfNeed e:" + e.getMessage());
                }
            });
    }

    /**
     * Repeats are dropped: with textColor already -1, a second notifyColorChange(-1) neither logs
     * nor calls the listener.
     */
    private void notifyColorChange(int color) {
        if (textColor != color) {
            Log.d("WidgetColorManager", "notifyColorChange,textColor = " + color);
            textColor = color;
            colorChanged = true;
            if (listener != null) {
                listener.onColorChanged(textColor);
            }
        }
    }

    /**
     * A remote call on the launcher service; any exception, including a remote failure, is logged
     * and turned into null.
     */
    @WorkerThread private Bundle getLauncherTheme() {
        try {
            return launcherService.getLauncherTheme();
        } catch (Exception e) {
            Log.d("WidgetColorManager", "getLauncherTheme:" + e.getMessage());
            return null;
        }
    }

    /**
     * Only asks PackageManager whether the explicit launcher service component resolves; it does
     * not bind. It is true when at least one ResolveInfo comes back.
     */
    public boolean isLauncherServiceAvailable(Context context) {
        Intent intent = new Intent();
        intent.setPackage("com.meizu.flyme.launcher");
        ComponentName componentName = new ComponentName("com.meizu.flyme.launcher",
            "com.meizu.flyme.launcher.ExternalService");
        intent.setComponent(componentName);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveList = packageManager.queryIntentServices(intent, 0);
        if (resolveList != null && resolveList.size() > 0) {
            return true;
        }
        return false;
    }

    public interface ColorChangeListener {
        void onColorChanged(int color);
    }
}
