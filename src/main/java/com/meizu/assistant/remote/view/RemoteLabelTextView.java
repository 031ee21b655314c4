/*
 * A TextView for RemoteViews whose background is one rounded drawable it owns; the corner radius
 * and colour setters change that drawable and redraw.
 */
package com.meizu.assistant.remote.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RemoteViews;
import android.widget.TextView;

/**
 * A text label on a rounded background of a settable colour.
 */
@SuppressLint("AppCompatCustomView")
@RemoteViews.RemoteView
public class RemoteLabelTextView extends TextView {
    /**
     * Owned by this view alone; both setters change it in place rather than swapping backgrounds.
     */
    private final GradientDrawable background = new GradientDrawable();

    public RemoteLabelTextView(Context context) {
        this(context, null);
    }

    public RemoteLabelTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemoteLabelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Installed in the three-argument constructor, which the other two reach, so every
        // instance starts with the rounded background.
        setBackground(background);
    }

    public void setCornorRadius(float radius) {
        background.setCornerRadius(radius);
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }
}
