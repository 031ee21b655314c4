/*
 * Detects a long press from raw touch events. ACTION_DOWN records the position and posts a task on
 * a main-thread Handler. Up, cancel, a second pointer or movement past the touch slop removes that
 * task. If the task runs, it calls onLongPress with the pressed view; only one task is pending per
 * listener.
 */
package com.meizu.assistant.ui.listener;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;

/**
 * 长按监听器
 * <p/>
 * 按下后延时 {@link #delayMillis} 毫秒触发 {@link #onLongPress(View)}；抬起、取消或移动超过触摸阈值时取消回调。
 * <p/>
 * 如果onTouch事件发生过程中发生ACTION_POINTER_DOWN，则会取消长按回调。
 * <p/>
 * onTouch 的返回值为 {@link #consumeEvent}。
 */
@SuppressLint("ClickableViewAccessibility")
public abstract class LongPressTouchListener implements View.OnTouchListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final boolean consumeEvent;
    private int downX;
    private int downY;

    private LongPressTask pendingTask;
    /**
     * Static, so it is computed once from the first view's context and shared by every instance;
     * zero means not yet computed.
     */
    private static int touchSlopSquared;

    private int delayMillis;

    public LongPressTouchListener(int delayMillis, boolean consumeEvent) {
        this.delayMillis = delayMillis;
        this.consumeEvent = consumeEvent;
    }

    public LongPressTouchListener(boolean consumeEvent) {
        // Uses a default delay of 200 ms.
        this(200, consumeEvent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        if (e == null) {
            return false;
        }
        // Comparing squared distances avoids a square root. Example: with a slop of 8 the
        // threshold is 64. A move of dx 5, dy 6 gives 61 and keeps the task; dx 6, dy 6 gives 72
        // and cancels it.
        if (touchSlopSquared == 0) {
            int touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
            touchSlopSquared = touchSlop * touchSlop;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) e.getX();
                downY = (int) e.getY();
                // Clears any earlier task first, so a new down never leaves two long presses
                // pending.
                cancelPending();
                schedulePending(v);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // multi touch
                cancelPending();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                cancelPending();
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) e.getX() - downX;
                int dy = (int) e.getY() - downY;
                if (dx * dx + dy * dy > touchSlopSquared) {
                    // not a long press
                    cancelPending();
                }
                break;
        }

        return consumeEvent;
    }

    /**
     * Cancel waiting task.
     */
    private void cancelPending() {
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
            pendingTask = null;
        }
    }

    /**
     * Schedule a task waiting after a delay time.
     */
    private void schedulePending(View view) {
        pendingTask = new LongPressTask(this, view);
        handler.postDelayed(pendingTask, delayMillis);
    }

    /**
     * 长按监听
     */
    protected abstract void onLongPress(View vew);

    private static final class LongPressTask implements Runnable {
        /**
         * Weak references keep a queued task from holding the listener or view alive. If either
         * has been collected when the task runs, nothing happens.
         */
        final WeakReference<LongPressTouchListener> ownerRef;
        final WeakReference<View> viewRef;

        LongPressTask(LongPressTouchListener listener, View view) {
            ownerRef = new WeakReference<>(listener);
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            LongPressTouchListener owner = ownerRef.get();
            View view = viewRef.get();
            if (owner != null && view != null) {
                owner.onLongPress(view);
            }
        }
    }
}
