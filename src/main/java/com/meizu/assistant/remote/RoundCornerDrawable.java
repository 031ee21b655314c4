/*
 * Paints a bitmap through a BitmapShader inside a rounded-rectangle path that fills the bounds, so
 * only pixels inside the path show. Setters can be chained and each one invalidates. On every
 * draw, the shader, its matrix and the path are rebuilt from the current bounds and settings. The
 * border strokes the same path in the color for the current drawable state.
 */
package com.meizu.assistant.remote;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Draws a bitmap with rounded corners (top-left, top-right, bottom-right, bottom-left) and an
 * optional border, scaled by the image view's scale type.
 */
public class RoundCornerDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds eight values in the layout Path.addRoundRect expects: an x and a y radius for each
     * corner, clockwise from top-left. setCornerRadius makes each pair equal, so every corner is a
     * circular arc.
     */
    private final float[] radii = new float[8];
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private Shader.TileMode tileModeX = Shader.TileMode.CLAMP;
    private Shader.TileMode tileModeY = Shader.TileMode.CLAMP;
    /**
     * The default is a single transparent color, which also keeps the drawable non-stateful.
     */
    private ColorStateList borderColor = ColorStateList.valueOf(0);
    private float borderWidth;

    public RoundCornerDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The stroke style lets the border reuse the fill path. A stroke is centered on the path,
        // so half the border width falls outside the bounds.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public static RoundCornerDrawable fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new RoundCornerDrawable(bitmap);
    }

    /**
     * A drawable without a size of its own is handed back unchanged.
     */
    public static Drawable fromDrawable(Drawable drawable) {
        if (drawable == null || drawable instanceof RoundCornerDrawable) {
            return drawable;
        }
        // The BitmapDrawable's bitmap is reused directly, so its bounds and gravity play no part
        // here.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return new RoundCornerDrawable(((BitmapDrawable) drawable).getBitmap());
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            return drawable;
        }
        // Other drawables are rendered once at their intrinsic size, so a 48x48 drawable becomes a
        // 48x48 bitmap. setBounds also changes the source drawable's own bounds.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return new RoundCornerDrawable(bitmap);
    }

    public RoundCornerDrawable setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType != null) {
            this.scaleType = scaleType;
        }
        invalidateSelf();
        return this;
    }

    public RoundCornerDrawable setBorderWidth(float width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidateSelf();
        return this;
    }

    public RoundCornerDrawable setBorderColor(ColorStateList colors) {
        borderColor = colors != null ? colors : ColorStateList.valueOf(0);
        invalidateSelf();
        return this;
    }

    public RoundCornerDrawable setTileModeX(Shader.TileMode mode) {
        tileModeX = mode;
        invalidateSelf();
        return this;
    }

    public RoundCornerDrawable setTileModeY(Shader.TileMode mode) {
        tileModeY = mode;
        invalidateSelf();
        return this;
    }

    public RoundCornerDrawable setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;
        invalidateSelf();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        // Tile modes matter only where the mapped bitmap leaves part of the bounds uncovered, such
        // as the letterbox area of a fitted image. CLAMP repeats the edge pixels there.
        BitmapShader shader = new BitmapShader(bitmap, tileModeX, tileModeY);
        shader.setLocalMatrix(buildMatrix(bounds));
        bitmapPaint.setShader(shader);
        Path path = new Path();
        path.addRoundRect(new RectF(bounds), radii, Path.Direction.CW);
        canvas.drawPath(path, bitmapPaint);
        // A zero or negative width skips the border. The color is chosen for the current state and
        // falls back to the list's default.
        if (borderWidth > 0) {
            borderPaint.setColor(borderColor.getColorForState(getState(), borderColor.getDefaultColor()));
            canvas.drawPath(path, borderPaint);
        }
    }

    private Matrix buildMatrix(Rect bounds) {
        Matrix matrix = new Matrix();
        RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dst = new RectF(bounds);
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            // Takes the larger ratio so the bitmap covers both sides, and the path cuts off the
            // centered overflow. For example, a 200x100 bitmap in 100x100 bounds scales by 1 and
            // shifts by (100 - 200) / 2 = -50 on x.
            float scale = Math.max(dst.width() / src.width(), dst.height() / src.height());
            matrix.setScale(scale, scale);
            matrix.postTranslate(dst.left + (dst.width() - src.width() * scale) / 2,
                    dst.top + (dst.height() - src.height() * scale) / 2);
        } else if (scaleType == ImageView.ScaleType.FIT_XY) {
            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
        } else {
            // Every other scale type, including CENTER and FIT_START, lands here. It fits the
            // whole bitmap centered and keeps its aspect ratio.
            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        return matrix;
    }

    @Override
    public boolean isStateful() {
        return borderColor.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Returns true whenever the border colors depend on state. draw reads the color for the
        // new state, so no color is cached here.
        return borderColor.isStateful();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always translucent, because the rounded corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
