/*
 * Turns a millisecond timestamp into a relative label measured from the current clock. The label
 * is just now, minutes ago, hours ago within today, or a date pattern chosen by how many days back
 * the timestamp lies. formatRelativeTime is the shortcut for the default style without year.
 */
package com.meizu.flyme.media.news.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import com.meizu.flyme.media.news.lite.R;

import java.util.Calendar;

public class TimeUtils {

    public static String formatRelativeTime(long time, Context context) {
        return formatTimestamp(time, context, 0, false);
    }

    public static String formatTimestamp(long timestamp, Context context,
                                          int format,
                                          boolean includeYear) {
        Resources resources = context.getResources();
        Calendar calendar = Calendar.getInstance();
        long targetTimeMillis = timestamp;
        // A timestamp in the future gives a negative distance and so reads as just now.
        long distance = calendar.getTimeInMillis() - targetTimeMillis;
        if (distance < 60 * 1000L) {
            return resources.getString(R.string.news_lite_just_now);
        } else if (distance < 60 * 60 * 1000L) {
            int num = (int) (distance / 60 / 1000);
            return resources.getQuantityString(R.plurals.news_lite_minute_ago, num, num);
        }

        // Milliseconds elapsed since local midnight; a distance at least this large falls on an
        // earlier calendar day.
        long todayMillis = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000L
                + calendar.get(Calendar.MINUTE) * 60 * 1000L
                + calendar.get(Calendar.SECOND) * 1000L
                + calendar.get(Calendar.MILLISECOND);
        if (distance < todayMillis) {
            long hours = distance / (60 * 60 * 1000L);
            return resources.getQuantityString(R.plurals.news_lite_hour_ago, (int) hours, hours);
        }
        // Example: with now at 10:00 and the timestamp at 20:00 yesterday, distance is 14h and
        // todayMillis is 10h, so beforeNum = 4h / 24h + 1 = 1.
        long beforeNum = (distance - todayMillis) / (24 * 60 * 60 * 1000L) + 1;
        String displayString;
        if (format == 1) {
            int formatId = includeYear ?
                    R.plurals.news_lite_before_today_chinese_year : R.plurals.news_lite_before_today_chinese;
            displayString = resources.getQuantityString(formatId, (int) beforeNum);
        } else {
            int formatId = includeYear ?
                    R.plurals.news_lite_before_today_year : R.plurals.news_lite_before_today;
            displayString = resources.getQuantityString(formatId, (int) beforeNum);
        }
        // The chosen quantity string serves as a date pattern, which DateFormat fills from the
        // timestamp.
        return DateFormat.format(displayString, timestamp).toString();
    }

}
