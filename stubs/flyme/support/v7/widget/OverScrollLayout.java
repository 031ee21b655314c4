// Stand-in for the device maker's OverScrollLayout (flyme.support.v7.widget): the frame around a list that lets it
// be pulled past its ends; in this plain form a FrameLayout. While an item is dragged
// (setItemInDragState(true)) it leaves touches to the item.
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class OverScrollLayout extends FrameLayout {

    private boolean itemInDragState;

    public OverScrollLayout(Context context) {
        super(context);
    }

    public OverScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItemInDragState(boolean inDrag) {
        itemInDragState = inDrag;
        if (inDrag) {
            requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !itemInDragState && super.onInterceptTouchEvent(event);
    }
}
