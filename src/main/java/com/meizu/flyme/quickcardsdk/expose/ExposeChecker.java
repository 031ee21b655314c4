/*
 * Decides whether a view that also implements ExposeView shows enough of its measured height or
 * width on screen to count as exposed. Each check scales the measured size by a ratio capped at
 * the full size, then compares it with the local visible rectangle written into the caller's
 * reusable Rect. The cast throws if the view is not an ExposeView.
 */
package com.meizu.flyme.quickcardsdk.expose;

import android.graphics.Rect;
import android.view.View;

import com.meizu.flyme.quickcardsdk.widget.expose.ExposeView;

public class ExposeChecker {
    public static boolean isHeightExposed(View binderView, Rect tempRect, float exposeRatio) {
        int height = binderView.getMeasuredHeight();
        if (height == 0) {
            return false;
        }
        // A ratio of 0.5 on a height of 200 needs 100 visible pixels. A ratio of 1 or more needs
        // all 200.
        int currentRatio = exposeRatio >= 1 ? height : (int) (height * exposeRatio);
        if (((ExposeView)binderView).canExpose() && binderView.getLocalVisibleRect(tempRect)) {
            return (tempRect.bottom - tempRect.top >= currentRatio) ? true : false;
        }
        return false;
    }

    public static boolean isWidthExposed(View binderView, Rect tempRect, float exposeRatio) {
        int width = binderView.getMeasuredWidth();
        if (width == 0) {
            return false;
        }
        int currentRatio = exposeRatio >= 1 ? width : (int) (width * exposeRatio);
        if (((ExposeView)binderView).canExpose() && binderView.getLocalVisibleRect(tempRect)) {
            return (tempRect.right - tempRect.left >= currentRatio) ? true : false;
        }
        return false;
    }
}
