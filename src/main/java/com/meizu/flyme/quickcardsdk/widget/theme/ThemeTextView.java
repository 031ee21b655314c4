/*
 * An AppCompatTextView that switches text color, background and alpha between day values and
 * optional night values. The constructor records the inflated color, background and alpha as day
 * values and reads the night ones from NightTheme attributes. The ThemeBinder is bound while
 * attached, and onThemeChanged applies a set. Both setTextColor overrides update the saved day
 * color, but only while ThemeManager reports day mode.
 */
package com.meizu.flyme.quickcardsdk.widget.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.theme.ThemeBinder;
import com.meizu.flyme.quickcardsdk.theme.ThemeManager;
import com.meizu.flyme.quickcardsdk.theme.ThemeMode;

public class ThemeTextView extends AppCompatTextView implements ThemeChangeListener{

    private ThemeBinder themeHelper;

    /**
     * nightTextColor is 0 when the attribute is absent, and 0 then means the color is left alone
     * in both modes.
     */
    private int dayTextColor;
    private int nightTextColor;

    private Drawable dayBackground;
    private float dayAlpha;

    private Drawable nightBackground;
    private float nightAlpha = -1;

    /**
     * Shorter constructors delegate here. dayTextColor is read after super, so it holds the color
     * from XML or style. Only the AttributeSet feeds the NightTheme lookup.
     */
    public ThemeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        dayTextColor = getCurrentTextColor();

        dayBackground = getBackground();
        dayAlpha = getAlpha();

        final TypedArray array = context.obtainStyledAttributes(
                attrs, R.styleable.NightTheme);
        nightTextColor = array.getColor(
                R.styleable.NightTheme_nightTextColor, 0);
        nightBackground = array.getDrawable(
                R.styleable.NightTheme_nightBackground);
        nightAlpha = array.getFloat(
                R.styleable.NightTheme_nightAlpha, -1);
        array.recycle();

        themeHelper = ThemeBinder.create(this);
    }

    public ThemeTextView(final Context context) {
        this(context, null);
    }

    public ThemeTextView(final Context context,
                                  @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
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
     * Both overloads store getCurrentTextColor only in day mode. The night color set from
     * onThemeChanged therefore does not overwrite the saved day color.
     */
    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        if (ThemeMode.DAY_MODE.equals(ThemeManager.getInstance().getMode())) {
            dayTextColor = getCurrentTextColor();
        }
    }

    @Override
    public void setTextColor(ColorStateList colorStateList) {
        super.setTextColor(colorStateList);
        if (ThemeMode.DAY_MODE.equals(ThemeManager.getInstance().getMode())) {
            dayTextColor = getCurrentTextColor();
        }
    }

    /**
     * Example: with inflated text black and nightTextColor white, night mode calls
     * setTextColor(white), which leaves dayTextColor alone while ThemeManager reports night mode.
     * Day mode then calls setTextColor(black).
     */
    @Override
    public void onThemeChanged(ThemeMode mode) {
        if (ThemeMode.DAY_MODE.equals(mode)) {
            if (nightTextColor != 0) {
                setTextColor(dayTextColor);
            }

            if (nightBackground != null) {
                setBackground(dayBackground);
            }

            if (nightAlpha >= 0) {
                setAlpha(dayAlpha);
            }
        } else if (ThemeMode.NIGHT_MODE.equals(mode)) {
            if (nightTextColor != 0) {
                setTextColor(nightTextColor);
            }

            if (nightBackground != null) {
                setBackground(nightBackground);
            }

            if (nightAlpha >= 0) {
                setAlpha(nightAlpha);
            }
        }
    }
}
