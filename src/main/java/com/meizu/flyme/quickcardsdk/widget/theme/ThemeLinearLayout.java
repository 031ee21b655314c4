/*
 * A LinearLayout that switches its background and alpha between day values and optional night
 * values from the NightTheme attributes. The constructor saves the inflated background and alpha
 * as the day values and reads the night ones. The ThemeBinder is bound while the view is attached,
 * and onThemeChanged applies one set or the other.
 */
package com.meizu.flyme.quickcardsdk.widget.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.theme.ThemeBinder;
import com.meizu.flyme.quickcardsdk.theme.ThemeMode;

public class ThemeLinearLayout extends LinearLayout implements ThemeChangeListener {

    private ThemeBinder themeHelper;

    private Drawable dayBackground;
    private float dayAlpha;

    private Drawable nightBackground;
    /**
     * -1 means no nightAlpha was declared. The constructor overwrites this with the attribute
     * value, or with -1 again when it is absent.
     */
    private float nightAlpha = -1;

    /**
     * Shorter constructors delegate here. Day values are read after super so they reflect XML and
     * style. Only the AttributeSet feeds the NightTheme lookup.
     */
    public ThemeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        dayBackground = getBackground();
        dayAlpha = getAlpha();

        final TypedArray array = context.obtainStyledAttributes(
                attrs, R.styleable.NightTheme);
        nightBackground = array.getDrawable(
                R.styleable.NightTheme_nightBackground);
        nightAlpha = array.getFloat(R.styleable.NightTheme_nightAlpha, -1);
        array.recycle();

        themeHelper = ThemeBinder.create(this);
    }

    public ThemeLinearLayout(final Context context) {
        this(context, null);
    }

    public ThemeLinearLayout(final Context context,
                                          @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeLinearLayout(final Context context,
                                          @Nullable final AttributeSet attrs,
                                          final int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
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
     * Each property is touched in either mode only when its night value exists, so a layout
     * without nightBackground keeps whatever background code gives it. Example: with nightAlpha
     * 0.5 and inflated alpha 1.0, night mode sets 0.5 and day mode sets 1.0 back. If nightAlpha is
     * missing (-1), alpha is never changed.
     */
    @Override
    public void onThemeChanged(ThemeMode mode) {

        if (ThemeMode.DAY_MODE.equals(mode)) {
            if (nightBackground != null) {
                setBackground(dayBackground);
            }

            if (nightAlpha >= 0) {
                setAlpha(dayAlpha);
            }
        } else if (ThemeMode.NIGHT_MODE.equals(mode)) {
            if (nightBackground != null) {
                setBackground(nightBackground);
            }

            if (nightAlpha >= 0) {
                setAlpha(nightAlpha);
            }
        }
    }
}
