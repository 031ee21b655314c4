/*
 * Movement method for a TextView that highlights the touchable span under the finger with a shared
 * background span and marks it pressed. On release it runs the normal link click unless the press
 * lasted longer than a configured timeout. Touches that no span consumes can be offered to each
 * ancestor ViewGroup in turn. The private constructor makes every caller share one instance, so
 * the pressed span, start time and highlighted text are shared state that clear() resets.
 */
package cn.com.xy.sms.sdk.ui.popu.util;

import android.annotation.SuppressLint;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import cn.com.xy.sms.sdk.util.DuoquUtils;

public class LinkTouchMovementMethod extends LinkMovementMethod {
    private TouchableSpan mPressedSpan;
    /**
     * Static highlight span shared by every text. It is attached over the pressed span on down and
     * removed on move-off, release or clear().
     */
    private static BackgroundHighlightSpan mBgSpan = new BackgroundHighlightSpan();
    private static LinkTouchMovementMethod sInstance;
    /**
     * Static, so the flag passed to getLinkTouchInstance(boolean) holds for the shared instance
     * until it is set again.
     */
    private static boolean mDistributeTouch = true;
    private Spannable mSpannable = null;
    /**
     * Time of the last ACTION_DOWN in milliseconds, read by isLongClick.
     */
    private long mStartTime = 0l;

    private LinkTouchMovementMethod() {}

    public static MovementMethod getLinkTouchInstance() {
        if (sInstance == null)
            sInstance = new LinkTouchMovementMethod();
        return sInstance;
    }

    public static MovementMethod getLinkTouchInstance(boolean distributeTouch) {
        mDistributeTouch = distributeTouch;
        if (sInstance == null)
            sInstance = new LinkTouchMovementMethod();
        return sInstance;
    }

    /**
     * Moves the touch point into text coordinates by subtracting padding and adding scroll. It
     * then maps the point to a line and a character offset and returns the first TouchableSpan
     * covering that offset, or null.
     */
    private static TouchableSpan getPressedSpan(TextView textView, Spannable spannable,
            MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        x -= textView.getTotalPaddingLeft();
        y -= textView.getTotalPaddingTop();
        x += textView.getScrollX();
        y += textView.getScrollY();
        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        TouchableSpan[] touchedSpans = spannable.getSpans(off, off, TouchableSpan.class);

        return (touchedSpans.length > 0 ? touchedSpans[0] : null);
    }

    @Override
    public boolean onKeyDown(TextView widget, Spannable buffer, int keyCode,
            KeyEvent event) {
        return super.onKeyDown(widget, buffer, keyCode, event);
    }

    @Override
    public boolean onKeyOther(TextView view, Spannable text, KeyEvent event) {
        return super.onKeyOther(view, text, event);
    }

    @Override
    public boolean onKeyUp(TextView widget, Spannable buffer, int keyCode,
            KeyEvent event) {
        return super.onKeyUp(widget, buffer, keyCode, event);
    }

    @Override
    public boolean onTrackballEvent(TextView widget, Spannable buffer,
            MotionEvent event) {
        return super.onTrackballEvent(widget, buffer, event);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onGenericMotionEvent(TextView widget, Spannable buffer, MotionEvent event) {
        return super.onGenericMotionEvent(widget, buffer, event);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable spannable, MotionEvent event) {
        boolean ret = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mStartTime = System.currentTimeMillis();
            mPressedSpan = getPressedSpan(widget, spannable, event);
            // When no span was hit, start and end come back as -1 and setTextLink skips the
            // highlight.
            int start = spannable.getSpanStart(mPressedSpan);
            int end = spannable.getSpanEnd(mPressedSpan);
            setTextLink(spannable, start, end);
            if (mPressedSpan != null) {
                mPressedSpan.setPressedState(true);
                ret = true;
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            TouchableSpan touchedSpan = getPressedSpan(widget, spannable, event);
            // Sliding off the pressed span cancels the press, so the later up event does not
            // click.
            if (mPressedSpan != null && touchedSpan != mPressedSpan) {
                mPressedSpan.setPressedState(false);
                mPressedSpan = null;
                removeTextLink(spannable);
                ret = true;
            } else if (mPressedSpan != null) {
                ret = true;
            }
        } else {
            // Up, cancel and every other action end the gesture here.
            removeTextLink(spannable);
            if (mPressedSpan != null) {
                mPressedSpan.setPressedState(false);
                removeTextLink(spannable);
                // LinkMovementMethod dispatches the click only for presses shorter than the
                // timeout; a long press is still reported as consumed.
                if (!isLongClick(event)) {
                    super.onTouchEvent(widget, spannable, event);
                }
                ret = true;
            }
            mPressedSpan = null;
        }

        // Hand unconsumed touches up the ancestor chain until one handles it
        if (!ret && mDistributeTouch) {
            removeTextLink(spannable);
            ViewParent viewGroup = widget.getParent();
            do {
                // The walk stops at the first parent that is not a ViewGroup.
                if (viewGroup instanceof ViewGroup) {
                    ret = ((ViewGroup) viewGroup).onTouchEvent(event);
                    if (ret) {
                        return ret;
                    }
                    viewGroup = viewGroup.getParent();
                    continue;
                } else {
                    break;
                }
            } while (viewGroup != null);
        }
        return ret;
    }

    private boolean isLongClick(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            long now = System.currentTimeMillis();
            // The timeout comes from the SDK config as a decimal string. With "500" and a 700 ms
            // press, 500 < 700 returns true. A null or unparsable value throws inside the try, and
            // the press counts as short.
            String timeout = DuoquUtils.getSdkDoAction().getConfig(2, null);
            try {
                long nt = Long.parseLong(timeout);
                if (nt < (now - mStartTime)) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    private void setTextLink(Spannable spannable, int start, int end) {
        if (spannable == null || start == -1 || end == -1) {
            return;
        }
        if (mBgSpan != null)
            spannable.setSpan(mBgSpan, start, end, 0);
        // Remembers the highlighted text so clear() can remove the highlight without being given
        // the text.
        mSpannable = spannable;
    }

    private void removeTextLink(Spannable spannable) {
        if (spannable == null) {
            return;
        }
        if (mBgSpan != null)
            spannable.removeSpan(mBgSpan);
        mSpannable = null;
    }

    /**
     * Drops any highlight and pressed state left over from an unfinished gesture.
     */
    public void clear() {
        removeTextLink(mSpannable);
        if (mPressedSpan != null) {
            mPressedSpan.setPressedState(false);
            mPressedSpan = null;
        }
        mSpannable = null;
    }
}
