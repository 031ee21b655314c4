/*
 * A LoadingTextView that swaps loading-text color, background and alpha between day values and
 * optional night values. Day values are captured in the constructor, with the loading color read
 * from the base class's private field by reflection; night values come from the NightTheme
 * attributes. The view binds its ThemeBinder while attached, and onThemeChanged applies one set or
 * the other. The setLoadingTextColor override keeps the saved day color in step with
 * ThemeManager's current mode.
 */
package com.meizu.flyme.quickcardsdk.widget.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.meizu.common.widget.LoadingTextView;
import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.theme.ThemeBinder;
import com.meizu.flyme.quickcardsdk.theme.ThemeManager;
import com.meizu.flyme.quickcardsdk.theme.ThemeMode;

import java.lang.reflect.Field;

public class ThemeLoadingTextView extends LoadingTextView implements ThemeChangeListener {

    private ThemeBinder themeHelper;

    /**
     * A nightLoadingTextColor of 0 means none was declared, so a night color of exactly 0 is never
     * applied.
     */
    private int dayLoadingTextColor;
    private int nightLoadingTextColor;

    private Drawable dayBackground;
    private float dayAlpha;

    private Drawable nightBackground;
    /**
     * -1 marks a missing nightAlpha; any value of 0 or more is applied in night mode.
     */
    private float nightAlpha = -1;

    public ThemeLoadingTextView(final Context context) {
        this(context, null);
    }

    public ThemeLoadingTextView(final Context context,
                                          final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeLoadingTextView(final Context context,
                                          final AttributeSet attrs,
                                          final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Runs after super, so the base class has already set its loading color. If reflection
        // fails, the current text color is used instead.
        dayLoadingTextColor = getDefaultLoadingTextColor();

        dayBackground = getBackground();
        dayAlpha = getAlpha();

        final TypedArray array = context.obtainStyledAttributes(
                attrs, R.styleable.NightTheme);
        nightLoadingTextColor = array.getColor(
                R.styleable.NightTheme_nightTextLoadingColor,
                0);
        nightBackground = array.getDrawable(
                R.styleable.NightTheme_nightBackground);
        nightAlpha = array.getFloat(
                R.styleable.NightTheme_nightAlpha, -1);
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
     * The saved day color changes only on calls made while ThemeManager reports day mode. The
     * night color applied by onThemeChanged is therefore never recorded as the day color, and a
     * color set during night mode is not kept for day mode.
     */
    @Override
    public void setLoadingTextColor(int textColor) {
        super.setLoadingTextColor(textColor);
        if (ThemeMode.DAY_MODE.equals(ThemeManager.getInstance().getMode())) {
            dayLoadingTextColor = textColor;
        }
    }

    // Sets the size on LoadingTextView's private text paint through reflection.
    public void setPaintTextSize(float size){
        // Any failure, such as a missing field or a null paint, is printed and ignored. This
        // method does not invalidate the view itself.
        try {
            Class loadingTextViewClass = Class.forName("com.meizu.common.widget.LoadingTextView");
            Field filed = loadingTextViewClass.getDeclaredField("mTextPaint");
            filed.setAccessible(true);
            Paint textPaint = (Paint) filed.get(this);
            textPaint.setTextSize(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onThemeChanged(ThemeMode mode) {

        // invalidate follows each color change so the text is redrawn. As with the color,
        // background and alpha are restored in day mode only when their night counterparts exist.
        if (ThemeMode.DAY_MODE.equals(mode)) {
            if (nightLoadingTextColor != 0) {
                setLoadingTextColor(dayLoadingTextColor);
                invalidate();
            }

            if (nightBackground != null) {
                setBackground(dayBackground);
            }

            if (nightAlpha >= 0) {
                setAlpha(dayAlpha);
            }
        } else if (ThemeMode.NIGHT_MODE.equals(mode)) {
            if (nightLoadingTextColor != 0) {
                setLoadingTextColor(nightLoadingTextColor);
                invalidate();
            }

            if (nightBackground != null) {
                setBackground(nightBackground);
            }

            if (nightAlpha >= 0) {
                setAlpha(nightAlpha);
            }
        }
    }

    // Reads LoadingTextView's private loading color, falling back to the current text color.
    private int getDefaultLoadingTextColor(){
        // The field value is a boxed Integer that the cast unboxes. A missing class or field, or a
        // value of another type, falls through to getCurrentTextColor.
        try {
            Class loadingTextViewClass = Class.forName("com.meizu.common.widget.LoadingTextView");
            Field filed = loadingTextViewClass.getDeclaredField("mLoadingTextColor");
            filed.setAccessible(true);
            return (int) filed.get(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getCurrentTextColor();
    }

    /**
     * Reads the color now set on the base class's private text paint, with the same fallback to
     * getCurrentTextColor.
     */
    private int getLoadingTextColor(){
        try {
            Class loadingTextViewClass = Class.forName("com.meizu.common.widget.LoadingTextView");
            Field filed = loadingTextViewClass.getDeclaredField("mTextPaint");
            filed.setAccessible(true);
            Paint textPaint = (Paint) filed.get(this);
            return textPaint.getColor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getCurrentTextColor();
    }
}
