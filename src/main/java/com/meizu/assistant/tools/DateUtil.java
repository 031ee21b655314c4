package com.meizu.assistant.tools;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期工具类
 */
public class DateUtil {
    /**
     * Patterns tried in order by parseDateTime; the first that parses wins, so a value with
     * seconds takes the first pattern and one without seconds fails it and falls through to the
     * second, e.g. "2013-10-16 12:30".
     */
    private static final String[] dateTimePatterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"};
    /**
     * Time-only patterns used by parseTime, in the same first-success order as dateTimePatterns.
     */
    private static final String[] timePatterns = {"HH:mm:ss", "HH:mm"};
    private static final String[] datePatterns = {"yyyy-MM-dd", "yyyy/MM/dd", "yyyy年MM月dd日", "yyyy年M月dd日", "yy年M月dd日", "MM-dd", "MM月dd日", "M月dd日"};
    /**
     * Optional leading whitespace, a two-digit hour and a one- or two-digit minute;
     * extractTimeString trims the whitespace, so "明天 08:30出发" yields "08:30".
     */
    private static final Pattern timeRegex = Pattern.compile("\\s*(\\d{2}):(\\d{1,2})");
    /**
     * Hyphen-separated four-digit year with one- or two-digit month and day, matched anywhere in
     * the text by extractDateString.
     */
    private static final Pattern dateRegex = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");
    /**
     * The trailing space is part of the match, so "07-05 08:30" matches "07-05 " while a month-day
     * at the very end of the text does not match.
     */
    private static final Pattern monthDayRegex = Pattern.compile("(\\d{1,2})-(\\d{1,2}) ");

    /**
     * Shared cache for formatRelativeDay and formatDateWithRelativeDay, rebuilt whenever the
     * current time leaves the 24-hour window that starts at todayStartMillis.
     */
    private static Time today;//当天的时间对象
    /**
     * Start of the cached day; together with today it decides when the cache must be refreshed.
     */
    private static long todayStartMillis; // 当天零点的时间戳

    public static long parseDateTime(final String dateTime) {
        // The default date instance is reused as a SimpleDateFormat and its pattern replaced per
        // attempt, so one formatter serves every pattern in the loop.
        SimpleDateFormat fm = (SimpleDateFormat) DateFormat.getDateInstance();
        Date result = null;
        for (String pattern : dateTimePatterns) {
            try {
                fm.applyPattern(pattern);
                result = fm.parse(dateTime);
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns 0 when no pattern parsed; normalizeDate treats 0 as "could not parse" and keeps
        // the input.
        return result != null ? result.getTime() : 0;
    }

    /**
     * 合并给定的日期和时间，使用日期中的年和月日，使用时间中的时分秒和毫秒
     * 可用于事项绑定日期和时间之后的时间计算
     *
     * @return 返回毫秒值的日期时间
     */
    public static long mergeDateAndTime(final Date date, final Date time) {
        // Without a time there is nothing to merge, so 0 is returned even when a date is given.
        if (time == null) return 0;
        Calendar calendar = Calendar.getInstance();
        // Year and day of year default to today's, which is what is kept when date is null.
        int year = calendar.get(Calendar.YEAR);
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

        if (date != null) {
            calendar.setTimeInMillis(date.getTime());
            // A year of 1970 means the date carried no year of its own (SimpleDateFormat fills
            // missing fields from the 1970 epoch), so the current year is kept while the day of
            // year is still taken from date.
            if (calendar.get(Calendar.YEAR) != 1970)
                year = calendar.get(Calendar.YEAR);
            dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        }

        // Only hour, minute and second are read from time; its own date part is ignored.
        calendar.setTimeInMillis(time.getTime());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);

        // Example: date 2013-07-20 and time 1970-01-01 08:30:15 give 2013-07-20 08:30:15.000 in
        // local time.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_YEAR, dayOfYear);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        // Milliseconds are zeroed so the same inputs always yield the same value regardless of
        // when the call runs.
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * Returns null when neither pattern parses; failures are swallowed silently. A parsed value
     * carries the epoch date, so it is meant to be combined with a day through mergeDateAndTime.
     */
    public static Date parseTime(final String time) {
        SimpleDateFormat fm = (SimpleDateFormat) DateFormat.getDateInstance();
        Date result = null;
        for (String pattern : timePatterns) {
            try {
                fm.applyPattern(pattern);
                result = fm.parse(time);
                break;
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static String prefixYear(long dateTimeInMillis, String str) {
        // Text that already names a year is returned unchanged.
        if (str.contains("年"))
            return str;
        Calendar c = Calendar.getInstance(Locale.getDefault());
        Date date = new Date(dateTimeInMillis);
        c.setTime(date);
        int year = c.get(Calendar.YEAR);
        // Example: "7月20日" with a timestamp in 2013 becomes "2013年7月20日".
        return year + "年" + str;
    }

    public static String normalizeDate(String dateString) {
        // Accepts only the dateTimePatterns forms, so a date without a time is returned unchanged;
        // "2013-07-05 08:00" becomes "2013/7/5".
        long dateInMillis = parseDateTime(dateString);
        if (dateInMillis != 0) {
            return formatSlashDate(dateInMillis);
        }
        return dateString;
    }

    public static String formatSlashDate(long dateTimeInMillis) {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        Date date = new Date(dateTimeInMillis);
        c.setTime(date);
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1; month and day are not zero-padded.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        return year + "/" + month + "/" + day;
    }

    /**
     * 返回格式化成压缩成数字字符串的日期表示
     * 如 20-07-2013 返回Long型数字值：20130720L
     */
    public static long toCompactDate(long dateInMillis) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String formatedDate = formatter.format(new Date(dateInMillis));
        // The yyyyMMdd string is all digits, so it converts directly, and for four-digit years
        // larger numbers mean later days.
        return Long.valueOf(formatedDate);
    }

    /**
     * 返回格式化后的字符串,格式:"yyyy-MM-dd"
     */

    public static String formatDate(long date) {
        String back = null;
        // A zero timestamp is treated as "no date" and gives null rather than 1970-01-01.
        if (date != 0) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date1 = new Date(date);
            back = simpleDateFormat.format(date1);
        }
        return back;
    }

    /**
     * 格式化日期时间为格式:"yyyy-MM-dd HH:mm:ss"
     *
     * @return 返回格式化后的字符串, 时间为0时返回null
     */
    public static String formatDateTime(long time) {
        String back = null;
        if (time != 0) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(time);
            back = simpleDateFormat.format(date);
        }
        return back;
    }

    /**
     * 返回斜线分割的日期时间格式：2013/6/6 17:02
     */
    public static String formatSlashDateTime(long dateTimeInMills) {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        Date date = new Date(dateTimeInMills);
        c.setTime(date);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Date parts stay unpadded while hour and minute are padded by hand, e.g. 2013-06-06 09:05
        // gives "2013/6/6 09:05".
        return year + "/" + month + "/" + day + " " + ((hour < 10) ? "0" + hour : hour)
                + ":" + ((minute < 10) ? "0" + minute : minute);
    }

    /**
     * 格式化为完整的日期时间格式:yyyy-MM-dd HH:mm:ss
     * 如 2013-10-16 12:30:54
     */
    public static String formatFullDateTime(long timeInMills) {
        // Unlike formatDateTime, zero is not special here: it formats the epoch in the local time
        // zone.
        SimpleDateFormat fm = (SimpleDateFormat) DateFormat.getDateInstance();
        fm.applyPattern("yyyy-MM-dd HH:mm:ss");

        return fm.format(new Date(timeInMills));
    }

    /**
     * 返回"月/日"格式的日期
     * 如6/13表示6月13日
     */
    public static String formatMonthDay(long dateTimeInMills) {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        Date date = new Date(dateTimeInMills);
        c.setTime(date);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        return month + "/" + day;
    }

    /**
     * 返回两个十分位数表示的时间
     * 如09:05
     */
    public static String formatHourMinute(long timeInMills) {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        Date date = new Date(timeInMills);
        c.setTime(date);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Hour is 24-hour; values below 10 get a leading "0", so 9:05 gives "09:05".
        return ((hour < 10) ? "0" + hour : hour) + ":" + ((minute < 10) ? "0" + minute : minute);
    }

    /**
     * 计算两个日期在各自年份中的天序号之差
     *
     * @return (second - fist) 返回相差的天数值
     */
    public static int daysBetween(long fist, long second) {
        // Only the day-of-year numbers are subtracted, e.g. July 3 and July 5 of one year give 2.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(fist);
        int firstDay = c.get(Calendar.DAY_OF_YEAR);

        c.setTimeInMillis(second);
        int secondDay = c.get(Calendar.DAY_OF_YEAR);

        return secondDay - firstDay;
    }

    /**
     * 返回今天的最后时间
     *
     * @return 今天的23:59:59.999,毫秒值
     */
    public static long endOfToday() {
        // Starts from now and overwrites only the time fields, so the date stays today's.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * 返回昨天的最后时间
     *
     * @return 昨天的23:59:59.999,毫秒值
     */
    public static long endOfYesterday() {
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so on the 1st setting day 0 rolls back to the last day
        // of the previous month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * 返回某一天的最后时间
     *
     * @return 当天的23:59:59.999,毫秒值
     */
    public static long endOfDay(long timeInMill) {
        Calendar calendar = Calendar.getInstance();
        // The date comes from the argument; only the time fields are replaced with the day's last
        // millisecond.
        calendar.setTimeInMillis(timeInMill);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * 判断所给的两个日期是否在同—天
     *
     * @return true or false;
     */
    public static boolean isSameDay(Date date1, Date date2) {
        // Year, month and day are compared in the default time zone with short-circuiting, so a
        // differing year stops the comparison early.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2
                .get(Calendar.YEAR);
        boolean isSameMonth = isSameYear
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        return isSameMonth
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2
                .get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Same comparison as isSameDay, taking epoch milliseconds instead of Date objects.
     */
    public static boolean isSameDayMillis(long date1, long date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(date2);

        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2
                .get(Calendar.YEAR);
        boolean isSameMonth = isSameYear
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        return isSameMonth
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2
                .get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 判断给定的时间戳是否为今天
     */
    public static boolean isToday(long time) {
        Calendar cal = Calendar.getInstance();
        long cuurt = System.currentTimeMillis();
        cal.setTime(new Date(cuurt));
        // Midnight of the current day; the check then accepts times strictly inside the following
        // 24 hours.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        long today = cal.getTimeInMillis();
        return time > today && time < today + 60 * 60 * 24 * 1000;
    }

    /**
     * 判断给定时间戳是否为明天
     */
    public static boolean isTomorrow(long time) {
        Calendar cal = Calendar.getInstance();
        long cuurt = System.currentTimeMillis();
        cal.setTime(new Date(cuurt));
        // 将时间定在今天的23:59:59，作为明天的起点
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        long today = cal.getTimeInMillis();
        return (time > today) && (time < today + 60 * 60 * 24 * 1000);
    }

    /**
     * 判断所给的时间是否在后天
     *
     * @return time > 明天的23:59:59 && time < 后天 的23:59:59
     */
    public static boolean isAfterTomorrow(long time) {
        Calendar cal = Calendar.getInstance();
        long cuurt = System.currentTimeMillis();
        cal.setTime(new Date(cuurt));
        // 将时间定在今天的23:59:59，再加上一天成为明天的23:59:59，然后再加上60 * 60 * 24 *1000毫秒就是后天的23:59:59
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        // Tomorrow's 23:59:59 is today's 23:59:59 plus one day in milliseconds; the following 24
        // hours count as the day after tomorrow.
        long tomorrow = cal.getTimeInMillis() + 60 * 60 * 24 * 1000;
        return (time > tomorrow) && (time < tomorrow + 60 * 60 * 24 * 1000);
    }

    public static String getCommuteTimeLabel(final Context context, long time, boolean[] startTimerRefresh) {
        // Seconds from now until time; a past time gives a negative value and so falls into the
        // first branch.
        long diff = (time - System.currentTimeMillis()) / 1000;
        // startTimerRefresh is an out parameter of at least one element; it is true only for the
        // hours-and-minutes label, the one label that changes as time passes.
        startTimerRefresh[0] = false;
        // The checks are ordered: under an hour first, then tomorrow before the under-24-hours
        // case, so now 22:00 and a time of 09:00 the next day shows the tomorrow label, not "11
        // hours".
        if (diff < 60 * 60) {
            return context.getResources().getString(R.string.commute_time_almost);
        } else if (isTomorrow(time)) {
            return context.getString(R.string.commute_time_tomorrow);
        } else if (diff < 60 * 60 * 24) {
            startTimerRefresh[0] = true;
            // Example: 37800 seconds gives hour 10 and minute 30.
            int hour = (int) (diff / 3600);
            int minute = (int) (diff / 60 % 60);
            return String.format(context.getString(R.string.commute_time_hours_and_minutes), "" + hour, "" + minute);
        } else if (isAfterTomorrow(time)) {
            return context.getString(R.string.commute_time_after_tomorrow);
        } else {
            // Times more than a day ahead that are not the day after tomorrow get an empty label.
            return "";
        }
    }

    public static String formatDuration(Context context, long duration) {
        long MINUTE_IN_SEC = 60;
        long HOUR_IN_SEC = MINUTE_IN_SEC * 60;

        // duration is in milliseconds; anything up to one minute shows the one-minute label.
        long second = duration / 1000;
        int hour = (int) (second / HOUR_IN_SEC);
        int minute = (int) (second / MINUTE_IN_SEC % 60);

        if (second <= MINUTE_IN_SEC) {
            return context.getResources().getString(R.string.commute_time_1m);
        }

        // Hours are not capped at 24: 3900000 ms gives 1 hour 5 minutes, 7200000 ms gives the
        // hours-only label with 2, and 90000 ms gives 1 minute.
        if (hour != 0 && minute != 0) {
            return String.format(context.getResources().getString(R.string.commute_time_hours_and_minutes), String.valueOf(hour), String.valueOf(minute));
        } else if (hour != 0) {
            return String.format(context.getResources().getString(R.string.commute_time_hours), String.valueOf(hour));
        } else {
            return String.format(context.getResources().getString(R.string.commute_time_minutes), String.valueOf(minute));
        }
    }

    public static String formatLongDuration(Context context, long duration) {
        long MINUTE_IN_SEC = 60;
        long HOUR_IN_SEC = MINUTE_IN_SEC * 60;
        long DAY_IN_SEC = HOUR_IN_SEC * 24;
        // A year is fixed at 365 days; leap days are not counted.
        long YEAR_IN_SEC = DAY_IN_SEC * 365;

        long second = duration / 1000;
        // Each unit is the remainder of the next larger one, e.g. 90061000 ms is 90061 s, giving
        // day 1, hour 1, minute 1 and the days-and-hours label with "1","1".
        int year = (int) (second / YEAR_IN_SEC);
        int day = (int) ((second % YEAR_IN_SEC) / DAY_IN_SEC);
        int hour = (int) ((second % DAY_IN_SEC) / HOUR_IN_SEC);
        int minute = (int) ((second % HOUR_IN_SEC) / MINUTE_IN_SEC);

        if (second <= MINUTE_IN_SEC) {
            return context.getResources().getString(R.string.commute_time_1m);
        }

        // Only the two largest nonzero-led units are shown; smaller units are dropped.
        if (year > 0) {
            return String.format(context.getResources().getString(R.string.commute_time_years_and_days), String.valueOf(year), String.valueOf(day));
        } else if (day > 0) {
            return String.format(context.getResources().getString(R.string.commute_time_days_and_hours), String.valueOf(day), String.valueOf(hour));
        } else if (hour > 0) {
            return String.format(context.getResources().getString(R.string.commute_time_hours_and_minutes), String.valueOf(hour), String.valueOf(minute));
        } else {
            return String.format(context.getResources().getString(R.string.commute_time_minutes), String.valueOf(minute));
        }
    }

    public static long startOfDay(long timeInMill) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMill);
        // Local midnight of the day containing timeInMill.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String extractHourMinute(String time) {
        // Finds the first h:mm or hh:mm in the text, e.g. "出发 8:30" gives "8:30"; with no match
        // the input comes back unchanged.
        Pattern pattern = Pattern.compile("\\d{1,2}:\\d{2}");
        Matcher m = pattern.matcher(time);
        if (m.find()) {
            return m.group(0);
        } else {
            return time;
        }
    }

    public static long noonOfDay(long timeInMill) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMill);
        // Local 12:00:00.000 of the day containing timeInMill.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String extractTimeString(String str) {
        String timeStr = "";
        // Null or empty input, or no match, gives an empty string.
        if (!TextUtils.isEmpty(str)) {
            Matcher m = timeRegex.matcher(str);
            if (m.find()) {
                timeStr = m.group();
            }
        }
        Log.d("DateUtil", "timeStr:" + timeStr);
        // The trim removes the leading whitespace timeRegex may capture.
        return timeStr.trim();
    }

    public static String extractDateString(String str) {
        String dateStr = "";
        if (!TextUtils.isEmpty(str)) {
            Matcher m = dateRegex.matcher(str);
            if (m.find()) {
                // The match is returned as written, so "2013-7-20" keeps its single-digit month
                // and day.
                dateStr = m.group();
            }
        }
        Log.d("DateUtil", "timeStr:" + dateStr);
        return dateStr.trim();
    }

    public static float currentHourFloat() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Minutes become a fraction of an hour, e.g. 14:45 gives 14.75.
        float fHour = hour + minute / 60.0F;
        return fHour;
    }

    public static String todayCompactDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        // Returns the yyyyMMdd text itself, unlike toCompactDate which returns a number.
        String formatedDate = formatter.format(new Date(System.currentTimeMillis()));
        return formatedDate;
    }

    public static String extractMonthDay(String str) {
        String monthDayStr = "";
        if (!TextUtils.isEmpty(str)) {
            Matcher m = monthDayRegex.matcher(str);
            if (m.find()) {
                monthDayStr = m.group();
            }
        }
        if (!TextUtils.isEmpty(monthDayStr)) {
            // Example: "07-05 " becomes "07/05 ", then "7/05 ", then "7/5 ", and the trim gives
            // "7/5".
            monthDayStr = monthDayStr.replaceAll("-", "/");
            if (monthDayStr.indexOf("0") == 0) {
                monthDayStr = monthDayStr.substring(1);
            }
            if (monthDayStr.contains("/0"))
                monthDayStr = monthDayStr.replace("/0", "/");

        }
        return monthDayStr.trim();
    }

    public static String substringAfterSlash(String dateStr) {
        if (!TextUtils.isEmpty(dateStr)) {
            int index = dateStr.indexOf("/");
            // The pre-increment moves past the slash; text with no slash or ending in a slash is
            // returned unchanged, and "7/5" gives "5".
            if (index != -1 && ++index < dateStr.length()) {
                dateStr = dateStr.substring(index);
            }
        }
        return dateStr;
    }

    public static String formatRelativeDay(Context context, long timeInMs) {
        Time time = new Time();
        time.set(timeInMs);
        Long now = System.currentTimeMillis();
        // The cached today is rebuilt when missing or when now falls outside its 24-hour window.
        if (today == null || now < todayStartMillis || now >= todayStartMillis + 86400000L) {
            today = new Time();
            today.set(now);
            // Subtracts the elapsed hours, minutes and seconds from now; now's sub-second part
            // remains in the result.
            todayStartMillis = now - (today.hour * 60 * 60 * 1000 + today.minute * 60 * 1000 + today.second * 1000);
        }
        int dayDistance;
        int yearDistance = time.year - today.year;
        // Time.yearDay counts from 0. Example: today 2013-12-31 (yearDay 364) and time 2014-01-01
        // (yearDay 0) give 1*365 + (0-364) = 1.
        if (yearDistance >= 0) {
            yearDistance *= daysInYear(today.year);
            dayDistance = yearDistance + (time.yearDay - today.yearDay);
        } else {
            // Example: today 2014-01-01 (yearDay 0) and time 2013-12-31 (yearDay 364) give -365,
            // then 364 - (0+365) = -1.
            yearDistance *= daysInYear(time.year);
            dayDistance = time.yearDay - (today.yearDay - yearDistance);
        }

        String result = "";
        if (dayDistance >= 0) {
            switch (dayDistance) {
                case 0:
                    result = context.getResources().getString(R.string.commute_time_today);
                    break;

                case 1:
                    result = context.getResources().getString(R.string.commute_time_tomorrow);
                    break;

                case 2:
                    result = context.getResources().getString(R.string.commute_time_after_tomorrow);
                    break;

                // Three days ahead is shown as a month-day date rather than a word.
                case 3: {
                    result = time.format(context.getResources().getString(
                            R.string.mc_pattern_month_day));
                    break;
                }
                // Days outside the handled range yield the literal "invalid".
                default:
                    result = "invalid";
                    break;
            }
        } else {

            switch (dayDistance) {

                case -1:
                    result = context.getResources().getString(R.string.commute_time_yesterday);
                    break;
                case -2:
                case -3:
                    result = time.format(context.getResources().getString(
                            R.string.mc_pattern_month_day));
                    break;
                default:
                    result = "invalid";
                    break;
            }
        }

        return result;
    }

    private static int daysInYear(int year) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        // getActualMaximum of DAY_OF_YEAR is 366 for a leap year and 365 otherwise.
        return cal.getActualMaximum(Calendar.DAY_OF_YEAR);
    }

    public static String formatDateWithRelativeDay(Context context, long date) {
        Time time = new Time();
        time.set(date);
        Long now = System.currentTimeMillis();
        android.text.format.DateFormat.is24HourFormat(context);
        if (today == null || now < todayStartMillis || now >= todayStartMillis + 86400000L) {
            today = new Time();
            today.set(now);
            todayStartMillis = now - (today.hour * 60 * 60 * 1000 + today.minute * 60 * 1000 + today.second * 1000);
        }
        // Every relative-day test requires the same year, so neighbouring days across a new year
        // fall through to the year-month-day format.
        boolean sameYear = (time.year == today.year);
        boolean isYesterday = sameYear && time.yearDay == today.yearDay - 1;
        boolean isToday = sameYear && time.yearDay == today.yearDay;
        boolean isTomorrow = sameYear && time.yearDay == today.yearDay + 1;
        boolean isAfterTomorrow = sameYear && time.yearDay == today.yearDay + 2;

        String result = "";
        Resources re = context.getResources();
        if (isYesterday) {
            // Relative days show the month-day date followed by a space and the day word.
            result = time.format(re.getString(R.string.mc_pattern_month_day)) + " " + re.getString(R.string.commute_time_yesterday);
        } else if (isToday) {
            result = time.format(re.getString(R.string.mc_pattern_month_day)) + " " + re.getString(R.string.commute_time_today);
        } else if (isTomorrow) {
            result = time.format(re.getString(R.string.mc_pattern_month_day)) + " " + re.getString(R.string.commute_time_tomorrow);
        } else if (isAfterTomorrow) {
            result = time.format(re.getString(R.string.mc_pattern_month_day)) + " " + re.getString(R.string.commute_time_after_tomorrow);
        } else if (sameYear) {
            // Other days of the same year show month-day only; other years include the year.
            result = time.format(re.getString(R.string.mc_pattern_month_day));
        } else {
            result = time.format(re.getString(R.string.mc_pattern_year_month_day));
        }


        return result;
    }
}
