/*
 * A plain View whose background swaps between the drawable it was inflated with and an optional
 * nightBackground attribute as the theme mode changes. It binds its ThemeBinder while attached to
 * a window.
 */
package com.meizu.flyme.quickcardsdk.widget.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.theme.ThemeBinder;
import com.meizu.flyme.quickcardsdk.theme.ThemeMode;

/**
 * Description : view with theme mode change listening
 */

public class ThemeView extends View implements ThemeChangeListener {

    private ThemeBinder themeHelper;

    /**
     * dayBackground is captured once in the constructor. nightBackground is null when the XML
     * declares none.
     */
    private Drawable dayBackground;
    private Drawable nightBackground;

    public ThemeView(final Context context) {
        this(context, null);
    }

    public ThemeView(final Context context,
                              @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeView(final Context context,
                              @Nullable final AttributeSet attrs,
                              final int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every other constructor ends here. The day background is read after super has applied XML
     * and style, and only the AttributeSet supplies nightBackground.
     */
    public ThemeView(final Context context,
                              @Nullable final AttributeSet attrs,
                              final int defStyleAttr,
                              final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        dayBackground = getBackground();

        final TypedArray array = context.obtainStyledAttributes(
                attrs, R.styleable.NightTheme);
        nightBackground = array.getDrawable(
                R.styleable.NightTheme_nightBackground);
        array.recycle();

        themeHelper = ThemeBinder.create(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (themeHelper != null) {
            themeHelper.bind(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (themeHelper != null) {
            themeHelper.unbind();
        }
    }

    /**
     * Day mode always reapplies the saved background, even a null one, replacing any set in code
     * since. Night mode acts only if a night drawable exists.
     */
    @Override
    public void onThemeChanged(ThemeMode mode) {

        if (ThemeMode.DAY_MODE.equals(mode)) {
            setBackground(dayBackground);
        } else if (ThemeMode.NIGHT_MODE.equals(mode) && nightBackground != null) {
            setBackground(nightBackground);
        }
    }
}
