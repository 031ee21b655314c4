// Stand-in for the device maker's older date picker dialog (com.meizu.common.widget.DatePickerDialog): the same dialog
// as CustomDatePickerDialog.
package com.meizu.common.widget;

import android.content.Context;

public class DatePickerDialog extends CustomDatePickerDialog {

    public interface OnDateSetListener extends CustomDatePickerDialog.OnDateSetListener {
    }

    public DatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, listener, year, monthOfYear, dayOfMonth);
    }
}
