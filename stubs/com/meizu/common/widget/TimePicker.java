// Stand-in for the device maker's TimePicker (com.meizu.common.widget): the framework's TimePicker.
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TimePicker extends android.widget.TimePicker {

    public TimePicker(Context context) {
        super(context);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
