/*
 * A TextView usable in RemoteViews that turns drawable names enclosed by MARKET_TAG markers into
 * inline image spans. setSpanText scans left to right, looks each enclosed name up as a drawable
 * in the app's package, and covers the whole marked run, markers included, with a CenterImageSpan
 * sized to the drawable plus its padding.
 */
package com.meizu.assistant.remote.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.RemoteViews;
import android.widget.TextView;

@RemoteViews.RemoteView
@SuppressLint("AppCompatCustomView")
public class ImageSpanTextView extends TextView {
    private static final String MARKET_TAG = "___";

    public ImageSpanTextView(Context context) {
        super(context);
    }

    public ImageSpanTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageSpanTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RemotableViewMethod
    @SuppressWarnings("unused")
    public void setSpanText(String text) {
        if (TextUtils.isEmpty(text)) {
            super.setText(text);
            return;
        }

        CenterImageSpan span;
        Drawable d;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int length = text.length();
        int start = 0;
        while (start < length) {
            int sIndex = text.indexOf(MARKET_TAG, start);
            // Scanning stops at the first unclosed marker or unknown name; the rest stays plain
            // text, while spans already added are kept.
            if (sIndex == -1) break;
            int eIndex = text.indexOf(MARKET_TAG, sIndex + MARKET_TAG.length());
            if (eIndex == -1) break;
            String resName = text.substring(sIndex + MARKET_TAG.length(), eIndex);
            int resId = getResources().getIdentifier(resName, "drawable", getContext().getPackageName());
            if (resId == 0) break;
            // Example: in "a___icon___b" the name runs from 4 to 8, so the span covers 1 to 11,
            // leaving only "a" and "b" as text.
            start = eIndex + MARKET_TAG.length();
            d = getResources().getDrawable(resId, null);
            Rect padding = new Rect();
            d.getPadding(padding);
            // The padding is added to the bounds so the span reserves room for it.
            d.setBounds(0, 0, padding.left + padding.right + d.getIntrinsicWidth(),
                    padding.top + padding.bottom + d.getIntrinsicHeight());
            span = new CenterImageSpan(d);
            builder.setSpan(span, sIndex, start, 0x11);
        }
        super.setText(builder);
    }
}
