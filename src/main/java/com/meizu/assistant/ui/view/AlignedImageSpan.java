/*
 * Image span that paints its drawable at one of three vertical positions in the line and, when
 * measured, rewrites the line's font metrics to fit the drawable.
 */
package com.meizu.assistant.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class AlignedImageSpan extends ImageSpan {

    public AlignedImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // By default transY puts the drawable's bottom on the line bottom; save and restore keep
        // the translation out of later drawing.
        Drawable b = getDrawable();
        canvas.save();
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        int transY = bottom - b.getBounds().bottom;
        // Baseline alignment lifts the drawable by the descent; value 2 uses the midpoint of
        // y+ascent and y+descent: y 50, ascent -40 and descent 10 give 35, so a 20-px-tall
        // drawable starts at 25.
        if (mVerticalAlignment == ALIGN_BASELINE) {
            transY -= fontMetricsInt.descent;
        } else if (mVerticalAlignment == 2) {
            // Center the drawable on the text line
            transY = (y + fontMetricsInt.descent + y + fontMetricsInt.ascent) / 2 - b.getBounds().bottom / 2;
        }

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        // Half the drawable height plus a quarter of the font height sets the line: font height 40
        // and drawable 30 give ascent and top -25, descent and bottom 5; the width returned is the
        // bounds' right edge.
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            int halfDrawableHeigit = drHeight / 2;
            int quarterFontHeight = fontHeight / 4;
            int bottom = halfDrawableHeigit - quarterFontHeight;
            int top = -(halfDrawableHeigit + quarterFontHeight);
            fm.ascent = top;
            fm.top = top;
            fm.bottom = bottom;
            fm.descent = bottom;
        }
        return rect.right;
    }
}
