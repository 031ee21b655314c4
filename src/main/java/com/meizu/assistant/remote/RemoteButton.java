/*
 * A Button for RemoteViews that darkens its background while pressed. It applies a mostly
 * transparent black colour filter on press and removes it on release, unless setTouchEffectEnable
 * turned the effect off.
 */
package com.meizu.assistant.remote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.Button;
import android.widget.RemoteViews;

@SuppressLint("AppCompatCustomView")
@RemoteViews.RemoteView
public class RemoteButton extends Button {
    protected PorterDuffColorFilter tintFilter;
    private boolean touchEffectEnabled = true;

    public RemoteButton(Context cxt, AttributeSet attrs, int defStyle) {
        super(cxt, attrs, defStyle);
        initTintFilter();
    }

    public RemoteButton(Context cxt, AttributeSet attrs) {
        this(cxt, attrs, 0);
    }

    private void initTintFilter() {
        // SRC_ATOP paints the tint only over the background's existing pixels, so its shape and
        // transparent areas are kept.
        tintFilter = new PorterDuffColorFilter(0x19000000, PorterDuff.Mode.SRC_ATOP);
    }

    @RemotableViewMethod
    public void setTouchEffectEnable(boolean enabled) {
        touchEffectEnabled = enabled;
    }

    @Override
    public void setPressed(boolean pressed) {
        // The tint follows every pressed-state change, including ones the framework makes during
        // touch handling.
        applyPressedTint(pressed);
        super.setPressed(pressed);
    }

    @RemotableViewMethod
    public void setButtonEnabled(boolean enabled) {
        // Exposes setEnabled as a method that RemoteViews can call.
        setEnabled(enabled);
    }

    private void applyPressedTint(boolean pressed) {
        if (!touchEffectEnabled) {
            return;
        }
        Drawable background = getBackground();
        // A button without a background gets no press effect.
        if (background == null) {
            return;
        }
        if (pressed) {
            background.setColorFilter(tintFilter);
        } else {
            background.setColorFilter(null);
        }
    }
}
