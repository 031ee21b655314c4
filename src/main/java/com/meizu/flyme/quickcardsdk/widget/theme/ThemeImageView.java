/*
 * Switches an image view's alpha between a day value and a night value when ThemeBinder reports a
 * theme change. It binds on attach and unbinds on detach, so only attached views follow the theme.
 * A view without a night alpha ignores theme changes.
 */
package com.meizu.flyme.quickcardsdk.widget.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.theme.ThemeBinder;
import com.meizu.flyme.quickcardsdk.theme.ThemeMode;

/**
 * ImageView that dims to its night alpha in night mode and back in day mode.
 */
public class ThemeImageView extends AppCompatImageView implements ThemeChangeListener {

    private ThemeBinder themeHelper;

    private float dayAlpha;
    private float nightAlpha = -1;

    public ThemeImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read after super(), so it holds the alpha set by the layout attributes. In day mode, any
        // later setAlpha by others is overwritten with this value.
        dayAlpha = getAlpha();
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NightTheme);
        // -1 when the attribute is absent; any negative value turns theme switching off.
        nightAlpha = array.getFloat(R.styleable.NightTheme_nightAlpha, -1);
        array.recycle();
        themeHelper = ThemeBinder.create(this);
    }

    public void setNightAlpha(float nightAlpha) {
        // Takes effect at the next theme change, not immediately. A negative value turns switching
        // off.
        this.nightAlpha = nightAlpha;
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

    @Override
    public void onThemeChanged(ThemeMode mode) {
        if (nightAlpha < 0) {
            return;
        }
        // Modes other than day and night leave the alpha unchanged.
        if (ThemeMode.DAY_MODE.equals(mode)) {
            setAlpha(dayAlpha);
        } else if (ThemeMode.NIGHT_MODE.equals(mode)) {
            setAlpha(nightAlpha);
        }
    }
}
