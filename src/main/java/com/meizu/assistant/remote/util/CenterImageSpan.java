/*
 * Image span that centres its drawable vertically on the text line. getSize resets the line's font
 * metrics around the drawable's height, and draw then moves the canvas so the drawable sits midway
 * between the line's top and bottom.
 */
package com.meizu.assistant.remote.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenterImageSpan extends ImageSpan {
  CenterImageSpan(Drawable drawable) {
    super(drawable, ALIGN_BOTTOM);
  }

  @Override public int getSize(Paint paint, CharSequence text, int start, int end,
      Paint.FontMetricsInt fm) {
    Drawable d = getDrawable();
    Rect rect = d.getBounds();
    // With no metrics to adjust, only the width is reported. rect.right serves as the width, which
    // assumes the bounds start at x 0.
    if (fm == null) {
      return rect.right;
    }

    Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
    int fontHeight = pfm.bottom - pfm.top;
    int drHeight = rect.bottom - rect.top;
    int centerY = drHeight / 2;
    int top = -(centerY + (fontHeight / 4));
    // Example: a 40px drawable and a 40px font give centerY 20 and fontHeight/4 10, so ascent and
    // top become -30 while descent and bottom become 10, lifting the box by a quarter of the font
    // height.
    int bottom = (drHeight / 2) - (fontHeight / 4);

    fm.ascent = top;
    fm.bottom = bottom;
    fm.top = top;
    fm.descent = bottom;

    return rect.right;
  }

  @Override public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
      int y, int bottom, Paint paint) {
    Drawable d = getDrawable();
    canvas.save();
    int transY = (bottom - top - d.getBounds().bottom) / 2 + top;//计算y方向的位移
    canvas.translate(x, transY);//绘制图片位移一段距离
    d.draw(canvas);
    canvas.restore();
  }
}
