/*
 * A view that draws a growing filled circle, a ring bitmap and a thumb bitmap chosen by
 * hasThumbsUp, all around the measured centre. It animates them for 450 ms when startThumbsUp is
 * called. Sizes come from the bitmaps: onMeasure sets the target rectangles, and each animation
 * frame scales the draw rectangles from them and updates the paint alphas and circle radius. When
 * the animation ends or is cancelled, the intent from setEndIntent, if one was set, is sent
 * through LocalBroadcastManager.
 */
package com.meizu.assistant.remote;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.Log;
import android.view.View;

public class ThumbsUpView extends View {

    private Bitmap thumbsUpBitmap;
    private Bitmap nonThumbsUpBitmap;
    private Bitmap ringBitmap;

    private Rect sourceRect;
    private Rect targetRect;
    private Rect drawRect;

    private Paint bitmapPaint;
    private Paint circlePaint;
    private float radius;

    private int circleColor;
    private int bitmapWidth;
    private int bitmapHeight;
    private int centerX;
    private int centerY;

    private boolean hasThumbsUp = false;

    private int iconWidth;
    private int iconHeight;
    private Rect iconSourceRect;
    private Rect iconBounds;
    private Rect iconDrawRect;
    private Paint iconPaint;

    /**
     * Cubic bezier easing is applied to the animator, so the animated value and every size and
     * alpha derived from it follow this curve.
     */
    private TimeInterpolator interpolator = PathInterpolatorCompat.create(0.33f, 0.0f, 0.3f, 1.0f);
    private Intent endIntent;

    public ThumbsUpView(Context context, Boolean hasThumbsUp, Bitmap thumbsUpbitmap, Bitmap nonThumbsUpbitmap, Bitmap ringBitmap) {
        super(context);
        // hasThumbsUp is unboxed here, so a null Boolean throws.
        this.hasThumbsUp = hasThumbsUp;
        thumbsUpBitmap = thumbsUpbitmap;
        nonThumbsUpBitmap = nonThumbsUpbitmap;
        this.ringBitmap = ringBitmap;
        // Reads sizes from thumbsUpBitmap and ringBitmap, so both must be non-null.
        // nonThumbsUpBitmap is drawn with the same source rect.
        initRects();
    }

    public void setCircleColor(int color) {
        circleColor = color;
        // circlePaint already exists from initRects. The animation overwrites this color's alpha
        // on every frame.
        circlePaint.setColor(circleColor);
    }

    public void startThumbsUp() {
        Log.d("ThumbsUpView", "startThumbsUp");
        runAnimation();
    }

    private void initRects() {
        bitmapWidth = thumbsUpBitmap.getWidth();
        bitmapHeight = thumbsUpBitmap.getHeight();

        iconWidth = ringBitmap.getWidth();
        iconHeight = ringBitmap.getHeight();

        sourceRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        targetRect = new Rect();
        drawRect = new Rect();

        iconSourceRect = new Rect(0, 0, iconWidth, iconHeight);
        iconBounds = new Rect();

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(circleColor);
        circlePaint.setStyle(Paint.Style.FILL);

        iconDrawRect = new Rect();
        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconPaint.setColor(Color.TRANSPARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view asks for the width of the wider bitmap and both heights stacked, then clamps to
        // the spec sizes. For example, a thumb of 80x80 and a ring of 120x40 with no padding give
        // 120x120.
        int w = getPaddingLeft() + getPaddingRight() + Math.max(bitmapWidth, iconWidth);
        int h = getPaddingBottom() + getPaddingTop() + bitmapHeight + iconHeight;
        setMeasuredDimension(Math.min(w, MeasureSpec.getSize(widthMeasureSpec)), Math.min(h, MeasureSpec.getSize(heightMeasureSpec)));

        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;

        // With that 120x120 size, the centre is (60, 60) and the thumb target is (20, 20, 100,
        // 100).
        targetRect.left = centerX - bitmapWidth / 2;
        targetRect.top = centerY - bitmapHeight / 2;
        targetRect.right = centerX + bitmapWidth / 2;
        targetRect.bottom = centerY + bitmapHeight / 2;

        // drawRect starts at full size, but iconDrawRect stays empty until the first animation
        // frame, so the ring is not drawn before then.
        drawRect.left = targetRect.left;
        drawRect.top = targetRect.top;
        drawRect.right = targetRect.right;
        drawRect.bottom = targetRect.bottom;

        // The ring is centred on the thumb's top edge, which here gives (0, 0, 120, 40).
        iconBounds.left = centerX - iconWidth / 2;
        iconBounds.top = targetRect.top - iconHeight / 2;
        iconBounds.right = centerX + iconWidth / 2;
        iconBounds.bottom = targetRect.top + iconHeight / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // radius is 0 until an animation runs, so no circle shows at first.
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
        canvas.drawBitmap(ringBitmap, iconSourceRect, iconDrawRect, iconPaint);
        Bitmap drawBitmap = hasThumbsUp ? thumbsUpBitmap : nonThumbsUpBitmap;
        canvas.drawBitmap(drawBitmap, sourceRect, drawRect, bitmapPaint);
        canvas.restore();
    }

    private void runAnimation() {
        // Each call builds and starts a new animator running from 0 to 450.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 450);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentValue = (Integer) valueAnimator.getAnimatedValue();
                // factor runs from 0 to 1, so the circle grows to a radius of 109 px at the end.
                float factor = (float) currentValue / 450;
                radius = 109 * factor;
                // Up to 100 the ring fades in as 255 * v / 100, for example 114 at v = 45. It
                // stays opaque until 200, then fades to 0 at 450 through 255 * (1 - (v - 200) /
                // 250).
                if (currentValue <= 90) {
                    circlePaint.setAlpha(255);
                    iconPaint.setAlpha((int) ((255 * currentValue) / 100f));
                } else if (currentValue > 90 && currentValue <= 100) {
                    // From 90 the circle fades linearly: (v - 90) / 360 reaches 1 at 450, which
                    // gives alpha 127 at v = 270.
                    circlePaint.setAlpha((int) (255 * (1 - (float) (currentValue - 90) / (float) 360)));
                    iconPaint.setAlpha((int) ((255 * currentValue) / 100f));
                } else if (currentValue > 100 && currentValue <= 200) {
                    circlePaint.setAlpha((int) (255 * (1 - (float) (currentValue - 90) / (float) 360)));
                    iconPaint.setAlpha(255);
                } else {
                    circlePaint.setAlpha((int) (255 * (1 - (float) (currentValue - 90) / (float) 360)));
                    iconPaint.setAlpha((int) (255 * (1 - (float) (currentValue - 200) / (float) 250)));
                }

                // The scale runs from 0 to 1.1, so the bitmaps start collapsed at the centre and
                // end 10% larger than their targets.
                updateRects(factor * 1.1f);
                postInvalidate();
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);

                ThumbsUpView.this.postInvalidate();
                sendEndBroadcast();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                ThumbsUpView.this.postInvalidate();
                sendEndBroadcast();
            }
        });
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.setDuration(450);
        valueAnimator.start();
    }

    private void updateRects(float factor) {
        // A negative difference makes the rect grow. At factor 1.1 on an 80 px wide target from 20
        // to 100, widthDiff is -8 and the rect spans 16 to 104.
        float widthDiff = targetRect.width() - targetRect.width() * factor;
        float heightDiff = targetRect.height() - targetRect.height() * factor;

        drawRect.left = (int) (targetRect.left + widthDiff / 2);
        drawRect.top = (int) (targetRect.top + heightDiff / 2);
        drawRect.right = (int) (targetRect.right - widthDiff / 2);
        drawRect.bottom = (int) (targetRect.bottom - heightDiff / 2);

        widthDiff = iconBounds.width() - iconBounds.width() * factor;
        heightDiff = iconBounds.height() - iconBounds.height() * factor;
        iconDrawRect.left = (int) (iconBounds.left + widthDiff / 2);
        iconDrawRect.top = (int) (iconBounds.top + heightDiff / 2);
        iconDrawRect.right = (int) (iconBounds.right - widthDiff / 2);
        iconDrawRect.bottom = (int) (iconBounds.bottom - heightDiff / 2);
    }

    private void sendEndBroadcast() {
        // Nothing is sent until setEndIntent has been called.
        if (endIntent != null) {
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(endIntent);
        }
    }

    public void setEndIntent(String action) {
        // The string becomes the intent's action, and the intent is also given a fixed package.
        endIntent = new Intent(action);
        endIntent.setPackage("com.meizu.assistant");
    }
}
