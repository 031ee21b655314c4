/*
 * An EditText that shows a clear icon at the line's end (left in right-to-left layouts, right
 * otherwise) whenever it holds text, and empties the field when a touch is released over that
 * icon. Every constructor calls init, which loads the drawable, reads the layout direction once
 * and adds a TextWatcher that refreshes the icon after each edit.
 */
package com.meizu.textinputlayout;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class EditTextWithClearIcon extends EditText {
    Drawable clearDrawable;
    boolean isRtl;

    public EditTextWithClearIcon(Context context) {
        super(context);
        init(context);
    }

    public EditTextWithClearIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditTextWithClearIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        clearDrawable = context.getResources().getDrawable(R.drawable.mz_text_input_layout_ic_clear_normal);
        // The direction is read only here, so a later configuration change does not move the icon.
        isRtl = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        // Sets the initial icon state for any text already present.
        updateClearIcon();
    }

    private void updateClearIcon() {
        if (length() > 0) {
            if (isRtl) {
                setCompoundDrawablesWithIntrinsicBounds(clearDrawable, null, null, null);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
            }
        } else {
            // An empty field clears all four compound drawables, not just the icon.
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable drawable;
        if (isRtl) {
            // getCompoundDrawables returns left, top, right, bottom, so index 0 is left and 2 is
            // right.
            drawable = getCompoundDrawables()[0];
        } else {
            drawable = getCompoundDrawables()[2];
        }
        if (event.getAction() == MotionEvent.ACTION_UP && drawable != null) {
            final Rect bounds = new Rect();
            // The global rectangle is in screen coordinates, which is why it is matched against
            // the raw event coordinates below.
            getGlobalVisibleRect(bounds);

            // The icon's hit box is centred vertically. For example, a 100 px tall view with a 40
            // px icon gives 30 px trimmed top and bottom.
            final int extraSpacing = (bounds.bottom - bounds.top - drawable.getIntrinsicHeight()) / 2;

            if (isRtl) {
                bounds.right = bounds.left + drawable.getIntrinsicWidth();
            } else {
                bounds.left = bounds.right - drawable.getIntrinsicWidth();
            }
            bounds.top += extraSpacing;
            bounds.bottom -= extraSpacing;

            if (bounds.contains((int) event.getRawX(), (int) event.getRawY())) {
                setText("");
            }

        }

        // The event still reaches the normal EditText handling, including after a clear.
        return super.onTouchEvent(event);
    }
}
