/*
 * A vertical LinearLayout that creates a red TextView on the first setError call and adds it after
 * any existing children. Each later call only changes that view's text and visibility.
 */
package com.meizu.textinputlayout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds an input field and shows an error line under it; the label is not drawn.
 */
public class TextInputLayout extends LinearLayout {
    /**
     * Null until setError is first called, so a layout that never shows an error holds only its
     * own children.
     */
    private TextView errorView;

    public TextInputLayout(Context context) {
        this(context, null);
    }

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setLabelEnable(boolean enable) {
    }

    /** The error line shows whenever an error text is set, so this needs no state. */
    public void setErrorEnabled(boolean enabled) {
    }

    /** The error text is shown under the field while it is non-empty. */
    public void setError(CharSequence error) {
        if (errorView == null) {
            errorView = new TextView(getContext());
            errorView.setTextColor(Color.RED);
            // Added last, so the error line sits below any field added before the first error; a
            // child added afterwards would appear under it.
            addView(errorView);
        }
        errorView.setText(error);
        // GONE rather than INVISIBLE, so an empty or null error takes up no space in the layout.
        errorView.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
    }
}
