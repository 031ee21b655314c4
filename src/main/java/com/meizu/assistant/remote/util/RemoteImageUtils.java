/*
 * Wraps RemoteViews operations for the card host: applying and reapplying views with an optional
 * click handler, merging partial updates, and setting image and state values that RemoteViews
 * invokes by method name on the target views.
 */
package com.meizu.assistant.remote.util;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

/**
 * Applies RemoteViews with the card's click handler and merges partial updates.
 */
public final class RemoteImageUtils {

    private RemoteImageUtils() {
    }

    /**
     * The handler is a RemoteViews.InteractionHandler (see RemoteClickListener.Wrapper); any other
     * object, or null, applies the views without one.
     */
    public static View apply(RemoteViews views, Context context, ViewGroup parent, Object handler) {
        // Inflates new views under parent; reapply instead updates views already built from a
        // compatible layout.
        return views.apply(context, parent, asInteractionHandler(handler));
    }

    public static void reapply(RemoteViews views, Context context, View view, Object handler) {
        views.reapply(context, view, asInteractionHandler(handler));
    }

    public static void mergeRemoteViews(RemoteViews target, RemoteViews delta) {
        // The actions of delta are merged into target, so later applies of target include them.
        target.mergeRemoteViews(delta);
    }

    public static Rect getBoundsOnScreen(View view) {
        Rect rect = new Rect();
        // Fills a new Rect with the view's on-screen bounds on every call.
        view.getBoundsOnScreen(rect);
        return rect;
    }

    /**
     * Rounds the corners of a RemoteUriImageView in the views.
     */
    public static void setRoundedCorners(RemoteViews views, int viewId, boolean round, float radius) {
        // RemoteViews calls these setters by name on the view, so the target must be a view that
        // declares setRadiusEnable and setRadiusValue with these argument types.
        views.setBoolean(viewId, "setRadiusEnable", round);
        views.setFloat(viewId, "setRadiusValue", radius);
    }

    /**
     * Shows the placeholder in a RemoteUriImageView until the image at uri is loaded.
     */
    public static void setImageUriWithPlaceholder(RemoteViews views, int viewId, int placeholderResId, Uri uri) {
        Bundle bundle = new Bundle();
        // The resId and uri keys are what setUriWithPlaceHolder receives in its bundle, so both
        // sides must use the same keys.
        bundle.putInt("resId", placeholderResId);
        bundle.putParcelable("uri", uri);
        views.setBundle(viewId, "setUriWithPlaceHolder", bundle);
    }

    public static void setViewEnabled(RemoteViews views, int viewId, boolean enabled) {
        views.setBoolean(viewId, "setEnabled", enabled);
    }

    private static RemoteViews.InteractionHandler asInteractionHandler(Object handler) {
        // Any object that isn't an InteractionHandler, null included, yields no handler.
        return handler instanceof RemoteViews.InteractionHandler ? (RemoteViews.InteractionHandler) handler : null;
    }
}
