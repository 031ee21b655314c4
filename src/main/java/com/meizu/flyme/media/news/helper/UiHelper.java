/*
 * Collects static UI helpers: an interpolator factory that uses the platform PathInterpolator from
 * API 21 on, a single-toast manager, screen-geometry and touch-area helpers, and a cached
 * application context. Toast state is one weakly held ToastWindow in toastRef. showToast reuses
 * that window while it is still reachable, and cancelToast dismisses it and forgets it. The lazily
 * created main-looper Handler lets cancelToast drop any queued hideToastTask.
 */
package com.meizu.flyme.media.news.helper;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.meizu.common.animation.CubicBezierInterpolator;
import com.meizu.common.toast.ToastWindow;
import com.meizu.common.widget.ContentToastLayout;
import com.meizu.flyme.sdk.SdkContextHelper;

import java.lang.ref.WeakReference;

public final class UiHelper {

    private static Handler mainHandler;
    /**
     * Held weakly so the cached toast window can be collected once nothing else references it;
     * getToast then yields null.
     */
    private static WeakReference<ToastWindow> toastRef;

    private static Runnable hideToastTask = new Runnable() {
        @Override
        public void run() {
            cancelToast();
        }
    };

    public static Interpolator createInterpolator(float x1, float y1, float x2, float y2) {
        if (Build.VERSION.SDK_INT >= 21) {
            return new PathInterpolator(x1, y1, x2, y2);
        }
        return new CubicBezierInterpolator(x1, y1, x2, y2);
    }

    /**
     * Hides a toast that is still showing and reuses the same window with a fresh layout, creating
     * a window only when none is reachable; a duration of zero or less keeps the window's own
     * default.
     */
    public static void showToast(Context context, String text, int duration) {
        if (context == null) {
            return;
        }
        ToastWindow toast = getToast(UiHelper.toastRef);
        if (toast != null && toast.isShowing()) {
            toast.hide();
        }
        if (toast == null) {
            toast = new ToastWindow(context);
        }
        ContentToastLayout layout = new ContentToastLayout(context);
        layout.setToastType(2);
        layout.setText(text);
        toast.setView(layout);
        if (duration > 0) {
            toast.setDuration(duration);
        }
        toast.show(false);
        UiHelper.toastRef = new WeakReference<>(toast);
    }

    public static boolean cancelToast() {
        ToastWindow toast = getToast(UiHelper.toastRef);
        UiHelper.toastRef = null;
        if (toast != null) {
            // Drops a queued hide so it cannot later dismiss a toast shown after this call.
            getHandler().removeCallbacks(hideToastTask);
            toast.dismiss();
            return true;
        } else {
            return false;
        }
    }

    private static ToastWindow getToast(WeakReference<ToastWindow> reference) {
        return reference != null ? reference.get() : null;
    }

    private static Handler getHandler() {
        // Created lazily on first use and always bound to the main looper, whatever thread asks
        // for it.
        if (UiHelper.mainHandler == null) {
            UiHelper.mainHandler = new Handler(Looper.getMainLooper());
        }
        return UiHelper.mainHandler;
    }

    /**
     * view下方高度
     */
    public static int getBottomOffset(Context context, View view) {
        // Pixels between the view's bottom edge and the bottom of the full physical display,
        // because getRealSize includes system bars; e.g. screen height 2000, view top at 1500 and
        // height 300 gives 200. A null view yields 0, and context is only used when view is
        // non-null.
        if (view != null) {
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display defaultDisplay = manager.getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getRealSize(point);
            int screenHeight = point.y;
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            return screenHeight - (location[1] + view.getHeight());
        }
        return 0;
    }

    public static void expandTouchArea(final View target, final int top, final int bottom,
                                       final int left, final int right, final int maxDepth) {
        if (target == null) {
            return;
        }
        // Posting defers the walk until the target has been laid out, so its width and height are
        // real.
        target.post(new Runnable() {
            @Override
            public void run() {
                // Walks up from the target and installs a TouchDelegate on the first ancestor
                // whose own area contains the target bounds grown by the margins; it gives up
                // after checking maxDepth + 1 ancestors or at a non-View parent.
                View itemView = target;
                Rect bounds = new Rect(0, 0, target.getWidth(), target.getHeight());
                int currentDepth = 0;
                while (true) {
                    ViewParent parent = itemView.getParent();
                    if (!(parent instanceof View)) {
                        break;
                    }
                    final View parentView = (View) parent;
                    Rect itemViewRect = new Rect();
                    itemView.getHitRect(itemViewRect);
                    Rect parentViewRect = new Rect(0, 0, parentView.getWidth(), parentView.getHeight());
                    // Hit rects are in the parent's coordinates, so offsets accumulate per level;
                    // e.g. a 40x40 target at (10,20) inside a parent at (5,5) gives bounds
                    // (15,25)-(55,65) in the grandparent.
                    bounds.offset(itemViewRect.left, itemViewRect.top);
                    Rect expandBounds = new Rect(bounds.left - left, bounds.top - top,
                            bounds.right + right, bounds.bottom + bottom);
                    //如果这个parent的bounds包含了我们需要的expandBounds，说明我们已经找到合格的parent
                    if (parentViewRect.contains(expandBounds)) {
                        // Replaces any delegate the ancestor already had; enabling it matters
                        // because a disabled view does not consult its TouchDelegate.
                        parentView.setTouchDelegate(new TouchDelegate(expandBounds, target));
                        parentView.setEnabled(true);
                        break;
                    }
                    itemView = parentView;
                    currentDepth++;
                    if (currentDepth > maxDepth || itemView == null) {
                        break;
                    }
                }
            }
        });
    }

    public static Context appContext;

    /**
     * Wraps only the first context passed in; later calls ignore their argument until
     * clearAppContext resets the cache.
     */
    public static Context getAppContext(Context context) {
        if (appContext == null) {
            appContext = SdkContextHelper.wrapContext(context, true, false);
        }
        return appContext;
    }

    public static void clearAppContext() {
        if (appContext != null) {
            appContext = null;
        }
    }
}
