/*
 * An ImageView that keeps its own scale type, border and corner settings and pushes them into
 * RoundCornerDrawable instances, descending into LayerDrawable layers. For most scale types the
 * platform view itself is set to FIT_XY. When the touch effect is enabled, pressing tints the
 * current drawable with a fixed color filter and releasing clears it.
 */
package com.meizu.assistant.remote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class RoundImageView extends ImageView {

    public static final Shader.TileMode DEFAULT_TILE_MODE = Shader.TileMode.CLAMP;

    protected Drawable drawable;

    protected ImageView.ScaleType scaleType;

    protected PorterDuffColorFilter colorFilter;

    /**
     * Four radii passed to RoundCornerDrawable.setCornerRadius in array order; a null array skips
     * that call.
     */
    protected float[] cornerRadii = {6, 6, 6, 6};
    protected ColorStateList borderColorList = ColorStateList.valueOf(0x19000000);
    protected float borderWidth = 1;

    private final Shader.TileMode tileModeX = DEFAULT_TILE_MODE;
    private final Shader.TileMode tileModeY = DEFAULT_TILE_MODE;

    protected boolean touchEffectEnabled = false;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);

        initColorFilter();
    }

    protected void updateDrawable() {
        applyToDrawable(drawable, scaleType);
    }

    /**
     * A null drawable, or one of any type other than these two, is left unchanged.
     */
    protected void applyToDrawable(Drawable drawable, ImageView.ScaleType type) {
        if (drawable == null) {
            return;
        }

        if (drawable instanceof RoundCornerDrawable) {
            RoundCornerDrawable roundDrawable = (RoundCornerDrawable) drawable;
            roundDrawable.setScaleType(type).setBorderWidth(borderWidth).setBorderColor(borderColorList)
                    .setTileModeX(tileModeX).setTileModeY(tileModeY);

            if (cornerRadii != null) {
                roundDrawable.setCornerRadius(cornerRadii[0], cornerRadii[1], cornerRadii[2], cornerRadii[3]);
            }

        } else if (drawable instanceof LayerDrawable) {
            // loop through layers and set drawable parameters
            LayerDrawable ld = (LayerDrawable) drawable;
            for (int i = 0, layers = ld.getNumberOfLayers(); i < layers; i++) {
                applyToDrawable(ld.getDrawable(i), type);
            }
        }
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // The assert runs only with assertions enabled. Otherwise a null type that differs from
        // the stored one fails in the switch.
        assert scaleType != null;

        // Setting the same type again does nothing, so there is no redraw.
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;

            // The requested type is stored and passed to the drawable, while super gets FIT_XY for
            // these seven types. The remaining type, MATRIX, goes to super unchanged.
            switch (scaleType) {
                case CENTER:
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                case FIT_XY:
                case CENTER_INSIDE:
                case CENTER_CROP:
                    super.setScaleType(ImageView.ScaleType.FIT_XY);
                    break;
                default:
                    super.setScaleType(scaleType);
                    break;
            }

            // Applies the new type to the stored drawable field, not to getDrawable(), then
            // redraws.
            updateDrawable();
            invalidate();
        }
    }

    private void initColorFilter() {
        // SRC_ATOP paints the color only over the drawable's existing pixels, so transparent areas
        // stay clear while pressed.
        colorFilter = new PorterDuffColorFilter(0x19000000, PorterDuff.Mode.SRC_ATOP);
    }


    @Override
    public void setPressed(boolean pressed) {
        applyPressedEffect(pressed);
        super.setPressed(pressed);
    }

    private void applyPressedEffect(boolean pressed) {
        if (!touchEffectEnabled) {
            return;
        }
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        // Pressing sets the shared filter on the drawable. Releasing clears any filter on it,
        // including one set elsewhere.
        if (pressed) {
            drawable.setColorFilter(this.colorFilter);
        } else {
            drawable.setColorFilter(null);
        }
    }

    public void setTouchEffectEnable(boolean enable) {
        this.touchEffectEnabled = enable;
    }
}
