/*
 * Reads and watches a global system setting for night mode, and applies night-mode flags to views
 * through reflection. Each reflective method is looked up on first use and then kept in a static
 * field. Lookup or invocation failures only print a stack trace. Registering stores a single
 * observer in a static field, and unregistering removes that same instance.
 */
package com.meizu.flyme.media.news.helper;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.flyme.media.news.lite.NewsFullManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NightModeHelper {

    private static Method viewNightModeMethod;
    private static Method groupNightModeMethod;
    private static ContentObserver nightModeObserver;

    public static boolean isNightModeEnabled(Context context) {
        // A missing setting defaults to 0, so only an explicit value of 1 counts as enabled.
        int nightMode = Settings.Global.getInt(context.getApplicationContext().getContentResolver(), "flymelab_flyme_night_mode", 0);
        return nightMode == 1;
    }

    public static void setViewNightMode(View view, int mode) {
        try {
            if (viewNightModeMethod == null) {
                // getDeclaredMethod finds the method only if View itself declares it. While it is
                // missing, the field stays null, so each call repeats the lookup and prints a
                // stack trace.
                viewNightModeMethod = View.class.getDeclaredMethod("actInMzNightMode",
                        int.class);
            }
            viewNightModeMethod.invoke(view, mode);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void setGroupNightMode(View view, int mode, boolean z) {
        try {

            if (groupNightModeMethod == null) {
                groupNightModeMethod = ViewGroup.class.getDeclaredMethod("actInMzNightMode",
                        int.class, boolean.class);

            }
            // The view must be a ViewGroup, because the method was taken from ViewGroup. For any
            // other View, invoke throws IllegalArgumentException, which none of these catch blocks
            // handles.
            groupNightModeMethod.invoke(view, mode, z);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void registerNightModeObserver(Context context) {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, and onChange is delivered on that thread.
        nightModeObserver = new ContentObserver(
                new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                Uri nightModeUri = Settings.Global.getUriFor("flymelab_flyme_night_mode");
                // Only the exact night-mode URI dismisses the feedback layout. Descendant URIs are
                // also delivered because notifyForDescendants is true, but they fail this equality
                // check.
                if (uri.equals(nightModeUri)) {
                    NewsLog.logDebug("NewsNightModeHelper", "flyme_night_mode is changed");
                    NewsFullManager.getInstance().dismissFeedBackLayout();
                }
            }
        };
        Uri uri = Settings.Global.getUriFor("flymelab_flyme_night_mode");
        context.getApplicationContext().getContentResolver().registerContentObserver(uri, true, nightModeObserver);
    }

    public static void unregisterNightModeObserver(Context context) {
        if (nightModeObserver != null) {
            context.getApplicationContext().getContentResolver().unregisterContentObserver(nightModeObserver);
        }
    }
}
