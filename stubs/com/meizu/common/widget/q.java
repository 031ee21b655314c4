// Stand-in for the device maker's time picker dialog (com.meizu.common.widget.q): a dialog holding a TimePicker whose
// OK button hands the time to the listener (q.b).
package com.meizu.common.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class q extends AlertDialog {

    public interface b {
        void a(TimePicker view, int hourOfDay, int minute);
    }

    public q(Context context, final b listener, int hourOfDay, int minute, boolean is24Hour) {
        super(context);
        final TimePicker picker = new TimePicker(context);
        picker.setIs24HourView(is24Hour);
        picker.setHour(hourOfDay);
        picker.setMinute(minute);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.a(picker, picker.getHour(), picker.getMinute());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
    }
}
