// Stand-in for the device maker's LoadingTextView (com.meizu.common.widget): a text view that draws, centred, its
// loading text (setLoadText) or an error text (setErrorStatus) with its own paint in the loading colour; stopLoading()
// ends the loading state. Callers read mTextPaint and mLoadingTextColor by name, so those fields keep these names.
package com.meizu.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class LoadingTextView extends TextView {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mLoadingTextColor = Color.GRAY;
    private CharSequence loadText = "";
    private CharSequence errorText;
    private boolean loading = true;
    private int errorBitmapType;

    public LoadingTextView(Context context) {
        this(context, null);
    }

    public LoadingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(getTextSize());
        mTextPaint.setColor(mLoadingTextColor);
    }

    public void setLoadingTextColor(int color) {
        mLoadingTextColor = color;
        mTextPaint.setColor(color);
        invalidate();
    }

    public void setLoadText(CharSequence text) {
        loadText = text == null ? "" : text;
        errorText = null;
        loading = true;
        requestLayout();
        invalidate();
    }

    public void setErrorStatus(CharSequence text) {
        errorText = text;
        loading = false;
        requestLayout();
        invalidate();
    }

    public void setErrorBitmapType(int type) {
        errorBitmapType = type;
    }

    /** Ends the loading state; the text stays. */
    public void stopLoading() {
        loading = false;
        invalidate();
    }

    private String shownText() {
        return String.valueOf(errorText != null ? errorText : loadText);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        int width = (int) mTextPaint.measureText(shownText()) + getPaddingLeft() + getPaddingRight();
        int height = (int) (metrics.descent - metrics.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        float y = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(shownText(), getWidth() / 2f, y, mTextPaint);
    }
}
