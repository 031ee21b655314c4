/*
 * A FrameLayout root that hides its subtree from the normal id lookup. findViewTraversal returns
 * null, so findViewById on this view finds nothing, and findViewRecursive is how children are
 * reached by id. It also stops instance state from being saved or restored for the whole tree.
 */
package com.meizu.assistant.remote;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.IdRes;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.meizu.assistant.remote.util.DeviceUtil;

public class RootLinearLayout extends FrameLayout {
    public RootLinearLayout(Context context) {
        this(context, null);
    }

    public RootLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RootLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DeviceUtil.configureView(this, 1);
    }

    /**
     * Finds a view by id in this layout or in the subtrees of its children.
     */
    public <T extends View> T findViewRecursive(@IdRes int viewId) {
        // Checks its own id first, then searches each child's subtree in child order and returns
        // the first match, or null.
        if (viewId == getId()) {
            return (T) this;
        }
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // A child that is itself a RootLinearLayout returns null here, because its
            // findViewTraversal is overridden as well.
            View v = getChildAt(i).findViewById(viewId);
            if (v != null) {
                return (T) v;
            }
        }
        return null;
    }

    @Keep
    @Override
    public <T extends View> T findViewTraversal(@IdRes int viewId) {
        return null;
    }

    // Instance state of the children is neither saved nor restored.
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
    }
}
