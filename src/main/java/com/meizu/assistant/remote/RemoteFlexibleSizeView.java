/*
 * An empty View whose width, height and layout weight can be set through RemoteViews. Each setter
 * changes the current layout params and reassigns them, which requests a new layout.
 */
package com.meizu.assistant.remote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

@RemoteViews.RemoteView
public class RemoteFlexibleSizeView extends View {

    public RemoteFlexibleSizeView(Context context) {
        this(context, null);
    }

    public RemoteFlexibleSizeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemoteFlexibleSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RemotableViewMethod
    public void setWidth(int width) {
        // The view must already have layout params from its parent; values are pixels or the
        // MATCH_PARENT and WRAP_CONTENT constants.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = width;
        setLayoutParams(layoutParams);
    }

    @RemotableViewMethod
    public void setHeight(int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    @RemotableViewMethod
    public void setWeight(float weight) {
        // Works only when the parent is a LinearLayout; for example, weight 1 with size 0 takes
        // the parent's remaining space.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        layoutParams.weight = weight;
        setLayoutParams(layoutParams);
    }
}
