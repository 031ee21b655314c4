// Stand-in for the device maker's date formatting helper (com.meizu.common.util.DateTimeUtils): formatTime(context, time,
// style) gives the time of day for today, month and day within this year, else the full date (the framework's DateUtils).
package com.meizu.common.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;

public class DateTimeUtils {

    public static String formatTime(Context context, long time, int style) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        int flags;
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE;
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_NUMERIC_DATE;
        } else {
            flags = DateUtils.FORMAT_SHOW_TIME;
        }
        return DateUtils.formatDateTime(context, time, flags);
    }
}
