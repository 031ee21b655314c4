/*
 * An ExposedRelativeLayout whose background follows the theme: the inflated background serves for
 * day mode and an optional nightBackground attribute for night mode. The constructor captures
 * both, the ThemeBinder made from this view is bound while the view is attached to a window, and
 * onThemeChanged sets the drawable that matches the mode passed in.
 */
package com.meizu.flyme.quickcardsdk.widget.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.theme.ThemeBinder;
import com.meizu.flyme.quickcardsdk.theme.ThemeMode;
import com.meizu.flyme.quickcardsdk.widget.expose.ExposedRelativeLayout;

public class ThemeExposedRelativeLayout extends ExposedRelativeLayout implements ThemeChangeListener {

    private ThemeBinder themeHelper;

    private Drawable dayBackground;

    /**
     * Stays null when the XML declares no nightBackground, and then night mode leaves the
     * background alone.
     */
    private Drawable nightBackground;

    public ThemeExposedRelativeLayout(final Context context) {
        this(context, null);
    }

    public ThemeExposedRelativeLayout(final Context context,
                                           @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeExposedRelativeLayout(final Context context,
                                           @Nullable final AttributeSet attrs,
                                           final int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * All other constructors delegate here. The day background is read after super has applied XML
     * and style. The NightTheme lookup uses only the AttributeSet, so styles passed as
     * defStyleAttr or defStyleRes do not provide nightBackground.
     */
    public ThemeExposedRelativeLayout(final Context context,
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
     * In day mode the saved background is reapplied unconditionally, so a background set in code
     * after construction is replaced by the inflated one. In night mode it is replaced only if a
     * night drawable exists, and other modes are ignored.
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
