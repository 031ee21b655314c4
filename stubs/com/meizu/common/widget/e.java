// Stand-in for the device maker's older date picker dialog (com.meizu.common.widget.e): the same dialog as d.
package com.meizu.common.widget;

import android.content.Context;

public class e extends d {

    public interface a_2 extends d.a_2 {
    }

    public e(Context context, a_2 listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, listener, year, monthOfYear, dayOfMonth);
    }
}
