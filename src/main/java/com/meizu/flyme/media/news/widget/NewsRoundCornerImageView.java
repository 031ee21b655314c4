/*
 * Draws an image clipped to a rounded rectangle. The constructor turns the corner attributes into
 * an eight-value radii array for a RoundRectShape, and onLayout resizes that shape to the view.
 * onDraw paints the image, then an optional border, then a mask bitmap of the shape with DST_IN,
 * so only pixels inside the rounded shape remain. The mask sits behind a weak reference and is
 * rebuilt once it has been collected or recycled. getDrawingCache returns a copy clipped the same
 * way.
 */
package com.meizu.flyme.media.news.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.flyme.media.news.lite.R;

import java.lang.ref.WeakReference;

public class NewsRoundCornerImageView extends AppCompatImageView {

    /**
     * DST_IN keeps the destination pixels only where the mask is opaque.
     */
    private static final Xfermode xferModeDstIn = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    /**
     * Weak, so the mask bitmap can be garbage collected; onDraw creates a new one whenever get()
     * returns null.
     */
    private WeakReference<Bitmap> cachedBitmap;
    /**
     * 边界线宽
     */
    private float borderWidth;

    /**
     * 边界线颜色
     */
    private int borderColor;
    /**
     * 圆角半径
     */
    private float cornerRadius;
    /**
     * 用于裁剪的形状
     */
    private Shape cornerShape;

    /**
     * Image区域
     */
    private RectF bounds;
    /**
     * 用作遮罩的Paint
     */
    private Paint bitmapPaint;
    /**
     * 边界Paint
     */
    private Paint borderPaint;

    public NewsRoundCornerImageView(Context context) {
        this(context, null);
    }

    public NewsRoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsRoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NewsRoundedCornerImageView, defStyle, 0);
        // Two entries per corner, the x and the y radius, in the order top-left, top-right,
        // bottom-right, bottom-left, as RoundRectShape expects.
        float[] cornerRadiis = new float[8];
        // -1 marks an attribute that was not set.
        float commonCornerRadius = typedArray.getDimensionPixelSize(R.styleable.NewsRoundedCornerImageView_corner_radius, -1);
        float topLeftRadius = typedArray.getDimensionPixelSize(R.styleable.NewsRoundedCornerImageView_corner_radius_top_left, -1);
        cornerRadiis[0] = topLeftRadius;
        cornerRadiis[1] = topLeftRadius;
        float topRightRadius = typedArray.getDimensionPixelSize(R.styleable.NewsRoundedCornerImageView_corner_radius_top_right, -1);
        cornerRadiis[2] = topRightRadius;
        cornerRadiis[3] = topRightRadius;
        float bottomRightRadius = typedArray.getDimensionPixelSize(R.styleable.NewsRoundedCornerImageView_corner_radius_bottom_right, -1);
        cornerRadiis[4] = bottomRightRadius;
        cornerRadiis[5] = bottomRightRadius;
        float bottomLeftRadius = typedArray.getDimensionPixelSize(R.styleable.NewsRoundedCornerImageView_corner_radius_bottom_left, -1);
        cornerRadiis[6] = bottomLeftRadius;
        cornerRadiis[7] = bottomLeftRadius;

        borderColor = getResources().getColor(R.color.transparent);
        // The stroke width is twice the attribute, so 2px gives a 4px stroke.
        borderWidth = (int) (typedArray.getDimensionPixelSize(R.styleable.NewsRoundedCornerImageView_image_border_width, 0) * 2);

        boolean hasCustomRadius = false;

        // Any single per-corner attribute counts as custom: unset corners become 0 and the common
        // radius is ignored. Only top-left at 8px gives radii 8,8,0,0,0,0,0,0.
        for (int i = 0; i < cornerRadiis.length; i++) {
            if (cornerRadiis[i] < 0) {
                cornerRadiis[i] = 0;
            } else {
                hasCustomRadius = true;
            }
        }

        // Without per-corner values, the common radius, or 0 when it is unset, fills all eight
        // entries and is kept in cornerRadius.
        if (!hasCustomRadius) {
            commonCornerRadius = commonCornerRadius < 0 ? 0 : commonCornerRadius;
            for (int i = 0; i < cornerRadiis.length; i++) {
                cornerRadiis[i] = commonCornerRadius;
            }
            cornerRadius = commonCornerRadius;
        }

        // A hardware layer gives the DST_IN mask an offscreen buffer, so the mask clears only this
        // view's pixels and not the window behind them.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        cornerShape = new RoundRectShape(cornerRadiis, null, null);

        bounds = new RectF();

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        bitmapPaint.setColor(Color.BLACK);
        bitmapPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);

        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The count is taken before save, so restoreToCount pops everything saved in this method.
        int saveCount = canvas.getSaveCount();
        canvas.save();

        super.onDraw(canvas);

        if (borderWidth > 0 && borderColor != 0) {
            borderPaint.setColor(borderColor);
            cornerShape.draw(canvas, borderPaint);
        }

        Bitmap newMask = cachedBitmap != null ? cachedBitmap.get() : null;
        if (newMask == null || newMask.isRecycled()) {
            // The mask is sized from the width and height of bounds as set by onLayout.
            newMask = createMaskBitmap((int) bounds.width(), (int) bounds.height());
            cachedBitmap = new WeakReference<>(newMask);
        }

        bitmapPaint.setXfermode(xferModeDstIn);
        canvas.drawBitmap(newMask, 0, 0, bitmapPaint);

        canvas.restoreToCount(saveCount);
    }

    private Bitmap createMaskBitmap(int width, int height) {
        Bitmap newMask;
        newMask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newMask);

        // The xfermode is cleared first because onDraw leaves DST_IN on this shared paint; the
        // shape is then filled opaque black on a transparent bitmap.
        bitmapPaint.setXfermode(null);
        cornerShape.draw(canvas, bitmapPaint);
        return newMask;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Only a layout change resizes the shape and bounds. bounds take the parent-relative
        // edges, and only their width and height are read.
        if (changed) {
            cornerShape.resize(getMeasuredWidth(), getMeasuredHeight());
            bounds.set(left, top, right, bottom);
        }
    }

    @Override
    public Bitmap getDrawingCache() {
        Bitmap bitmap = super.getDrawingCache();
        // Returns null unchanged when the view has no cache.
        if (bitmap == null) return bitmap;
        // The copy uses RGB_565, which has no alpha channel.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(newBitmap);

        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setAntiAlias(true);

        // The shape is drawn first, then the cache is drawn over it with SRC_IN and scaled to the
        // full rect.
        cornerShape.draw(canvas, p);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rect, p);
        return newBitmap;
    }
}
