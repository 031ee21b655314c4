// Stand-in for the device maker's DatePicker (com.meizu.common.widget): the framework's DatePicker, always showing
// solar dates (isLunar() is never true here).
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;

public class DatePicker extends android.widget.DatePicker {

    public DatePicker(Context context) {
        super(context);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isLunar() {
        return false;
    }
}
