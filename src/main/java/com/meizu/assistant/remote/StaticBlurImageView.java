/*
 * An ImageView that shows a bitmap under a fixed color tint. When rounding is on, it clips the
 * bitmap to a precomputed mask with rounded or square corners and a border. Settings come from raw
 * XML attribute names in the constructor or from remotable setters. onMeasure rebuilds the
 * geometry and the mask bitmap whenever the measured size changes. onDraw paints the drawable into
 * an offscreen layer and keeps only the pixels the mask covers. cornerPaint fills the mask and
 * also serves as the layer paint.
 */
package com.meizu.assistant.remote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.RemotableViewMethod;
import android.widget.ImageView;
import android.widget.RemoteViews;

@RemoteViews.RemoteView
@SuppressLint("AppCompatCustomView")
public class StaticBlurImageView extends ImageView {

    private boolean roundEnabled = false;
    // corner bits: 1 top left, 2 top right, 4 bottom left, 8 bottom right
    private int cornerType = 12;
    private float roundRadius;
    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private Paint cornerPaint;
    private Paint borderPaint;
    private Bitmap maskBitmap = null;
    private int lastWidth;
    private int lastHeight;
    private RectF insetRect = new RectF();
    private RectF bounds = new RectF();
    private final RectF clipRect = new RectF();

    protected int borderColor = 0x19000000;
    protected float borderWidth = 1;

    private RectF strokeRect = new RectF();
    private final RectF cornerRect = new RectF();

    public StaticBlurImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int count = 0;
        if (attrs != null) {
            count = attrs.getAttributeCount();
        }

        for (int i = 0; i < count; i++) {
            // Attributes are matched by plain name. An absent attribute keeps its field
            // initializer, so cornerType stays 12 and roundRadius stays 0.
            String name = attrs.getAttributeName(i);
            if ("isRound".equals(name)) {
                roundEnabled = attrs.getAttributeBooleanValue(i, false);
            } else if ("roundRadius".equals(name)) {
                roundRadius = attrs.getAttributeFloatValue(i, 12);
            } else if ("cornerType".equals(name)) {
                cornerType = attrs.getAttributeIntValue(i, 15);
            }else if ("borderColor".equals(name)) {
                borderColor = attrs.getAttributeIntValue(i, 0x19000000);
            }else if ("borderWidth".equals(name)) {
                borderWidth = attrs.getAttributeFloatValue(i, 1);
            }
        }

        // This must come after the attribute loop, because borderPaint copies borderColor and
        // borderWidth only here.
        initPaints(context);

        // ImageView.setColorFilter(int) uses SRC_ATOP, so this fixed color is laid over the
        // image's own pixels.
        setColorFilter(0xE5F5F3F0);
    }

    public StaticBlurImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaints(Context context) {
        cornerPaint = new Paint();
        cornerPaint.setColor(0xF2F9F9F9);
        cornerPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        Log.d("StaticBlurEffect","mBorderColor:" + Integer.toHexString(borderColor));
        borderPaint.setStrokeWidth(borderWidth);
    }

    @RemotableViewMethod
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return; // a null bitmap keeps the current image
        }
        super.setImageBitmap(bitmap);
    }

    @RemotableViewMethod
    public void setRound(boolean round) {
        // Only switches the path taken in onDraw; the mask itself is rebuilt only on size changes
        // in onMeasure.
        roundEnabled = round;
    }

    @RemotableViewMethod
    public void setRoundRadius(float radius) {
        // The radius is used by the next buildMask, which runs only when onMeasure sees a new
        // size.
        roundRadius = radius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (lastWidth != getMeasuredWidth() || lastHeight != getMeasuredHeight()) {
            bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            insetRect.set(bounds);
            // Insetting by half the border width keeps a stroke centred on this rect inside the
            // view. For 100x60 with width 1, the rect is (0.5, 0.5, 99.5, 59.5).
            insetRect.inset(borderWidth / 2, borderWidth / 2);
            strokeRect.set(insetRect);
            clipRect.set(insetRect);
            lastWidth = getMeasuredWidth();
            lastHeight = getMeasuredHeight();
            // The size is recorded even when it is zero, but a mask is only built for a positive
            // size. Until then onDraw draws nothing in round mode.
            if (lastWidth > 0 && lastHeight > 0) {
                buildMask(lastWidth, lastHeight);
            }
        }

    }

    private void buildMask(int maskWidth, int maskHeight) {
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        maskBitmap = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBitmap);
        // The mask starts fully transparent, so DST_IN clips away everything outside the shapes
        // drawn next.
        canvas.drawARGB(0, 0, 0, 0);

        //draw full round rect
        canvas.drawRoundRect(clipRect, roundRadius, roundRadius, cornerPaint);
        canvas.drawRoundRect(strokeRect, roundRadius, roundRadius, borderPaint);

        //square off the corners that are not rounded
        drawCornerFills(canvas);
        drawCornerBorders(canvas);
    }

    private void drawCornerFills(Canvas canvas) {
        float left = clipRect.left;
        float top = clipRect.top;
        float right = left + clipRect.width();
        float bottom = top + clipRect.height();
        float r = roundRadius;

        // Bits clear in cornerType are set in mask. With cornerType 12 the mask is 3, so only the
        // top-left and top-right corners are filled square.
        final int mask = 0xF ^ cornerType;

        if ((mask & 1) != 0) {
            // With clipRect (0.5, 0.5, 99.5, 59.5) and radius 12, this fills (0.5, 0.5, 12.5,
            // 12.5) and covers the rounded arc in that corner.
            cornerRect.set(left, top, left + r, top + r);
            canvas.drawRect(cornerRect, cornerPaint);
        }

        if ((mask & 2) != 0) {
            cornerRect.set(right - r, top, right, top + r);
            canvas.drawRect(cornerRect, cornerPaint);
        }

        if ((mask & 4) != 0) {
            cornerRect.set(left, bottom - r, left + r, bottom);
            canvas.drawRect(cornerRect, cornerPaint);
        }

        if ((mask & 8) != 0) {
            cornerRect.set(right - r, bottom - r, right, bottom);
            canvas.drawRect(cornerRect, cornerPaint);
        }
    }

    private void drawCornerBorders(Canvas canvas) {
        float left = clipRect.left;
        float top = clipRect.top;
        float right = left + clipRect.width();
        float bottom = top + clipRect.height();
        float r = roundRadius;
        float w = borderWidth / 2;

        final int mask = 0xF ^ cornerType;

        // For each square corner, a horizontal and a vertical line about one radius long redraw
        // the border along the two edges that the round-rect stroke left curved.
        if ((mask & 1) != 0) {
            canvas.drawLine(left - w, top, left + r, top, borderPaint);
            canvas.drawLine(left, top - w, left, top + r, borderPaint);
        }

        if ((mask & 2) != 0) {
            canvas.drawLine(right - r - w, top, right, top, borderPaint);
            canvas.drawLine(right, top - w, right, top + r, borderPaint);
        }

        if ((mask & 4) != 0) {
            canvas.drawLine(left - w, bottom, left + r, bottom, borderPaint);
            canvas.drawLine(left, bottom - r, left, bottom, borderPaint);
        }

        if ((mask & 8) != 0) {
            canvas.drawLine(right - r - w, bottom, right + w, bottom, borderPaint);
            canvas.drawLine(right, bottom - r, right, bottom, borderPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!roundEnabled) {
            super.onDraw(canvas);
        } else {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                return;
            }
            if (drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
                return;
            }

            if (maskBitmap == null) {
                return;
            }

            // cornerPaint has no transfer mode at this point and is the layer paint, so its alpha
            // applies to the layer.
            final int count = canvas.saveLayer(bounds, cornerPaint, Canvas.ALL_SAVE_FLAG);

            // The drawable draws at its own bounds, without the image matrix or padding that
            // super.onDraw would apply.
            drawable.draw(canvas);
            // DST_IN keeps the drawn image only where the mask has alpha, scaled by that alpha,
            // which gives the rounded shape.
            cornerPaint.setXfermode(xfermode);

            canvas.drawBitmap(maskBitmap, null, bounds, cornerPaint);

            cornerPaint.setXfermode(null);
            canvas.restoreToCount(count);
        }
    }
}
