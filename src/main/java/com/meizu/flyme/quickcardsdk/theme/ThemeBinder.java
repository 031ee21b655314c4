/*
 * Ties a theme listener to bus theme events while holding it weakly. create returns a binder only
 * in night mode and null otherwise, so callers must check for null. bind pushes the current mode
 * at once and then subscribes; unbind disposes of the subscription.
 */
package com.meizu.flyme.quickcardsdk.theme;

import android.support.annotation.NonNull;

import com.meizu.flyme.quickcardsdk.widget.theme.ThemeChangeListener;

import java.lang.ref.WeakReference;

public class ThemeBinder {
    /**
     * The weak reference lets the listener be collected while still subscribed; later events for
     * it are then dropped.
     */
    private WeakReference<ThemeChangeListener> viewRef;
    private io.reactivex.disposables.Disposable subscription;

    public ThemeBinder(@NonNull ThemeChangeListener view) {
        this.viewRef = new WeakReference<>(view);
    }

    public static ThemeBinder create(@NonNull ThemeChangeListener view) {
        if (ThemeManager.getInstance().getNightMode()) {
            return new ThemeBinder(view);
        }

        return null;
    }

    public void bind(@NonNull ThemeChangeListener view) {
        // The first update goes to the view passed here, while bus events go to the view given to
        // the constructor.
        view.onThemeChanged(ThemeManager.getInstance().getMode());
        subscription = RxBus.getInstance().subscribe(ThemeMode.class, new io.reactivex.functions.Consumer<ThemeMode>() {
            @Override
            public void accept(ThemeMode themeMode) throws Exception {
                ThemeChangeListener view = viewRef.get();
                if (view != null) {
                    view.onThemeChanged(themeMode);
                }
            }
        });
    }

    public void unbind() {
        // Safe to call repeatedly; the null check and the reset make extra calls do nothing.
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }
}
