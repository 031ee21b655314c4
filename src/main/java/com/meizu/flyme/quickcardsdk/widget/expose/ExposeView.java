/*
 * Contract for a view whose on-screen rectangle and window visibility are checked for exposure,
 * with a timer whose ticks arrive through TimerHandler.Listener.
 */
package com.meizu.flyme.quickcardsdk.widget.expose;

import android.graphics.Rect;

import com.meizu.flyme.quickcardsdk.internal.TimerHandler;

/**
 * 曝光接口
 *
 */

public interface ExposeView extends TimerHandler.Listener {
    Rect getRect();
    boolean isWindowVisible();

    void startExposeTimer();
    void stopExposeTimer();
    boolean isNormalExposed();
    boolean isCoreExposed();
    void checkNormalExposure();
}
