/*
 * A FrameLayout that detects a long press anywhere over itself, even when children would handle
 * the touches. On ACTION_DOWN it posts a runnable delayed by the system long-press timeout, and
 * only UP or CANCEL removes that runnable. If the runnable's performLongClick succeeds, a flag
 * makes the view swallow the rest of the gesture, and children get a synthetic CANCEL. The next
 * DOWN clears the flag.
 */
package com.meizu.assistant.remote;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class CardGroupView extends FrameLayout {
    private LongPressRunnable longPressRunnable;
    /**
     * Set once a long click has been handled; it is cleared on the next ACTION_DOWN through
     * postLongPress.
     */
    private boolean longPressTriggered;
    private long downTime;
    private float downX;
    private float downY;

    public CardGroupView(Context context) {
        super(context);
    }

    public CardGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Down time and position are saved so the synthetic CANCEL matches the gesture the
                // children saw start.
                downTime = ev.getDownTime();
                downX = ev.getX();
                downY = ev.getY();
                postLongPress(0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelLongPressRunnable();
                break;
            default:
                break;
        }

        // After a long press, every remaining event in the gesture is consumed here and never
        // reaches children.
        if (longPressTriggered) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FrameLayout.LayoutParams(getContext(), attrs);
    }

    private void cancelLongPressRunnable() {
        if (longPressRunnable != null) {
            removeCallbacks(longPressRunnable);
        }
    }

    private void postLongPress(int delay) {
        longPressTriggered = false;
        // When the view is not long-clickable nothing is posted, the flag stays false, and all
        // events pass through.
        if (isLongClickable()) {
            if (longPressRunnable == null) {
                longPressRunnable = new LongPressRunnable();
            }
            // The delay is subtracted from the timeout; with 0 the runnable waits the full system
            // long-press timeout.
            postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout() - delay);
        }
    }

    private void sendCancelEvent() {
        MotionEvent cancel = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_CANCEL, downX, downY, 0);
        cancel.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        // Calls super directly because this class's own dispatch would return early once the flag
        // is set, so children would never get the cancel.
        super.dispatchTouchEvent(cancel);
    }

    private final class LongPressRunnable implements Runnable {
        @Override
        public void run() {
            // Runs only while the view is attached; the flag is set only when a long-click
            // listener consumed the click.
            if (getParent() != null && performLongClick()) {
                longPressTriggered = true;
                sendCancelEvent();
            }
        }
    }
}
