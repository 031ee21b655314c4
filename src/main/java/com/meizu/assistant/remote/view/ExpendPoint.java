/*
 * Draws a pull indicator made of dots whose look is driven by a percent value. In point-shown mode
 * it grows one centre dot and then splits it into three. Otherwise it fades out three spread dots.
 * setPercent redraws on change, while setPointShow only records the mode, which takes effect on
 * the next draw.
 */
package com.meizu.assistant.remote.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RemoteViews;

@RemoteViews.RemoteView
public class ExpendPoint extends View {
  private float mPercent;
  private Paint mPaint = new Paint();
  private float mSpace = 20;
  private float mRadius;
  private boolean mPointShow;

  public ExpendPoint(Context context) {
    this(context, null);
  }

  public ExpendPoint(Context context, AttributeSet attributeSet) {
    this(context, attributeSet, 0);
  }

  public ExpendPoint(Context context, AttributeSet attributeSet, int defStyle) {
    super(context, attributeSet, defStyle);
    mPaint.setAntiAlias(true);
    mPaint.setColor(0xFFFFFF);
  }

  public void setPointShow(boolean pointShow) {
    if (pointShow != mPointShow) {
      mPointShow = pointShow;
    }
  }

  public void setPercent(float percent) {
    if (percent != mPercent) {
      mPercent = percent;
      invalidate();
    }
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // mRadius is recomputed as half the current view height on every draw.
    mRadius = getHeight() / 2f;
    float x = (float) getWidth() / 2;
    float y = (float) getHeight() / 2;
    if (mPointShow) {
      // First half: one dot grows to 0.85 of mRadius while its alpha rises to a quarter of full.
      // For example, percent 0.25 gives alpha 31 and a radius of 0.425 times mRadius.
      if (mPercent <= 0.5f) {
        mPaint.setAlpha((int) (0.25f * (255 * (mPercent / 0.5f))));
        float radius = 1.7f * mPercent * mRadius;
        canvas.drawCircle(x, y, radius, mPaint);
      } else {
        // Second half: mDstPercent rescales 0.5..1 to 0..1. The centre dot shrinks from mRadius to
        // half of it, and two half-radius side dots move from 1.5 times mRadius out by a further
        // mSpace. Alpha keeps whatever was last set.
        float mDstPercent = (mPercent - 0.5f) / 0.5f;
        float radius = mRadius - mRadius / 2 * mDstPercent;
        canvas.drawCircle(x, y, radius, mPaint);
        canvas.drawCircle(x - mSpace * mDstPercent - mRadius * 1.5f, y, mRadius / 2, mPaint);
        canvas.drawCircle(x + mSpace * mDstPercent + mRadius * 1.5f, y, mRadius / 2, mPaint);
      }
    } else {
      // Fade-out: alpha drops from a quarter of full at percent 0 to 0 at 1, so 0.5 gives 31. The
      // three half-radius dots stay at their fully spread positions.
      mPaint.setAlpha((int) (255 * (0.25f * (1 - mPercent))));
      canvas.drawCircle(x, y, mRadius / 2, mPaint);
      canvas.drawCircle(x - mSpace - mRadius * 1.5f, y, mRadius / 2, mPaint);
      canvas.drawCircle(x + mSpace + mRadius * 1.5f, y, mRadius / 2, mPaint);
    }
  }
}
