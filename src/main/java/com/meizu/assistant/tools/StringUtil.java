/*
 * Provides string helpers for leading numbers, URL characters and hosts, and a parser that turns
 * date/time phrases into epoch millis plus labels. parseTime first normalizes the text, then calls
 * findTimeMatch, which takes the first LinkMatch from LinkMatcher.linkify and turns it into a
 * TimeSpec whose url carries the epoch time and a numeric type. Types 1 and 3 are treated as a
 * date that may be followed by a time, and type 2 as a time that may be preceded by a date.
 * Minutes found by parseMinutes are merged in. normalizeRelativeDate uses the parsed dayLabel to
 * decide which relative-day word to strip.
 */
package com.meizu.assistant.tools;

import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class StringUtil {
    /**
     * periodNames and periodHours pair by index; for example, "上午" at index 1 maps to hour 8 and
     * "晚上" to hour 20.
     */
    private static final String[] periodNames = new String[]{"凌晨", "上午", "早上", "中午", "下午", "傍晚", "晚上"};
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private static final int[] periodHours = new int[]{5, 8, 6, 12, 14, 18, 20};
    /**
     * dayNames pair with dayOffsets by index; they are consulted only when a type 2 time has no
     * date match before it.
     */
    private static final String[] dayNames = new String[]{"今天", "明天", "后天"};
    private static final int[] dayOffsets = new int[]{0, 1, 2};
    /**
     * yearNames pair with yearOffsets by index; a match in the two characters right before a date
     * adds 1 or 2 years.
     */
    private static final String[] yearNames = new String[]{"明年", "后年"};
    private static final int[] yearOffsets = new int[]{1, 2};

    /**
     * Returns the run of ASCII digits at the start of str, e.g. "42abc" gives 42 and "abc" gives
     * 0. A run too large for int, such as "99999999999", makes parseInt throw, and the result is
     * 0.
     */
    public static int parseLeadingNumber(String str) {
        int length;
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        char charAt = str.charAt(0);
        if (charAt < '0' || charAt > '9') {
            return 0;
        }
        length = 0;
        while (length < str.length()) {
            char charAt2 = str.charAt(length);
            if (charAt2 < '0' || charAt2 > '9') {
                break;
            }
            length++;
        }
        if (length <= 0) {
            return 0;
        }
        try {
            return Integer.parseInt(str.substring(0, length));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean isPrintableAscii(String str) {
        // Accepts only characters from space (0x20) through '~' (0x7E); the empty string matches,
        // so it returns true.
        return str.matches("^[ -~]*$");
    }

    public static boolean isAllUrlChars(String str) {
        // Unlike isPrintableAscii, null or empty input gives false.
        if (str == null || str.length() <= 0) {
            return false;
        }
        for (char ch : str.toCharArray()) {
            if (!isUrlChar(ch)) {
                return false;
            }
        }
        return true;
    }

    public static String extractHost(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            Uri parse = Uri.parse(str);
            if (parse.getScheme() != null) {
                return parse.getScheme() + "://" + parse.getHost();
            }
            if (parse.getHost() != null) {
                return parse.getHost();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int indexOf = str.indexOf('/');
        return str.substring(0, indexOf == -1 ? str.length() : indexOf);
    }

    public static String[] splitComma(String str) {
        try {
            // A null str makes split throw; the exception is caught and null is returned.
            // String.split drops trailing empty parts, so "a,b," gives ["a","b"].
            return str.split(",");
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean containsHttpUrl(String str) {
        if (str == null || (!str.contains("http://") && !str.contains("https://"))) {
            return false;
        }
        return true;
    }

    public static boolean isUrlChar(char c) {
        // Allows ASCII letters, digits and the listed punctuation; any other char, including space
        // or non-ASCII, gives false.
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || ((c >= '0' && c <= '9') || "-_.~!*'();:@&=+$,/?#[]%".indexOf(c) != -1);
    }

    /**
     * Uses parseTime only to learn the detected day label, then removes the first matching
     * relative word from the original text. For example, if the label starts with "明天", "明天下午3点"
     * becomes "下午3点". With no label, str is returned unchanged.
     */
    public static String normalizeRelativeDate(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        TimeResult parseTime = parseTime(str);
        if (TextUtils.isEmpty(parseTime.dayLabel)) {
            return str;
        }
        if (parseTime.dayLabel.startsWith("明天")) {
            return str.replaceFirst("明早", "早上").replaceFirst("明晚", "晚上").replaceFirst("明天", "");
        }
        if (parseTime.dayLabel.startsWith("后天")) {
            return str.replaceFirst("后早", "早上").replaceFirst("后晚", "晚上").replaceFirst("后天", "");
        }
        if (parseTime.dayLabel.startsWith("大后天")) {
            return str.replaceFirst("大后天", "");
        }
        if (parseTime.dayLabel.startsWith("下周")) {
            return str.replaceFirst("下周", "周");
        }
        if (parseTime.dayLabel.startsWith("下星期")) {
            return str.replaceFirst("下星期", "星期");
        }
        if (parseTime.dayLabel.startsWith("下月")) {
            return str.replaceFirst("下月", "");
        }
        if (parseTime.dayLabel.startsWith("明年")) {
            return str.replaceFirst("明年", "");
        }
        return str;
    }

    public static TimeResult parseTime(String str) {
        TimeResult timeResult = new TimeResult(0L, "", "");
        // Shorthand is expanded so the matcher sees full forms; for example, "明早" becomes "明天早上".
        String text = str.replace("号", "日").replace("今早", "今天早上").replace("今晚", "今天晚上").replace("明早", "明天早上").replace("明晚", "明天晚上").replace("两点", "二点");
        int pointIndex = text.indexOf('点');
        // The minute and half markers are searched only after the first '点'.
        int minuteIndex = text.indexOf('分', pointIndex + 1);
        int halfIndex = text.indexOf('半', pointIndex + 1);
        // An hour without minutes after "点" gets an explicit "零零分"
        if (!((minuteIndex != -1 && (minuteIndex == pointIndex + 2 || minuteIndex == pointIndex + 3 || minuteIndex == pointIndex + 4)) || (halfIndex != -1 && halfIndex == pointIndex + 1))) {
            boolean hasNext = pointIndex < text.length() - 1;
            char charAt = hasNext ? text.charAt(pointIndex + 1) : ' ';
            // Example: for "3点开会", '点' is at 1, no '分' sits 2 to 4 chars later, no '半' follows
            // directly, and '开' is not a digit, so the text becomes "3点零零分开会". For "3点20分", '分' is
            // at 4 (1+3), so the text is left as is. replace rewrites every '点', not just the
            // first.
            if (!(hasNext && DateTimeUrlHelper.isChineseDigit(charAt)) && (charAt < '0' || charAt > '9')) {
                text = text.replace("点", "点零零分");
            }
        }
        TimeSpec timeSpec = findTimeMatch(text);
        // With no match, the result is empty labels and time 0.
        if (timeSpec == null) {
            return timeResult;
        }
        String type = String.valueOf(timeSpec.type);
        boolean typeOne = TextUtils.equals(type, "1");
        TimeSpec dateSpec = null;
        String dayName = null;
        int dayOffset = -1;
        String periodName = null;
        int periodHour = -1;
        int minutes = -1;
        String minuteText = null;
        int yearOffset = 0;
        if (typeOne || TextUtils.equals(type, "3")) {
            TimeSpec followSpec = null;
            // A following time is searched only if at least two characters remain after the date
            // match.
            if (timeSpec.end <= text.length() - 2) {
                String head = text.substring(0, timeSpec.end);
                int tailStart = timeSpec.end;
                for (int i = 0; i < periodNames.length; i++) {
                    if (head.endsWith(periodNames[i])) {
                        periodHour = periodHours[i];
                        periodName = periodNames[i];
                        // When the date match ends in a period word, the tail starts at that word
                        // so the follow-up search can include it; for example, a head ending in
                        // "下午" sets periodHour to 14.
                        tailStart -= periodNames[i].length();
                        break;
                    }
                }
                String tail = text.substring(tailStart);
                // followSpec offsets are relative to tail, and parseMinutes is given tail to
                // match.
                followSpec = findTimeMatch(tail);
                if (followSpec == null) {
                    // With no time after the date, a period word opening the tail still supplies
                    // periodHour for the date-only branch below.
                    for (int i = 0; i < periodNames.length; i++) {
                        if (tail.startsWith(periodNames[i])) {
                            periodHour = periodHours[i];
                            periodName = periodNames[i];
                            break;
                        }
                    }
                }
                if (followSpec != null && followSpec.end < text.length()) {
                    String[] holder = new String[1];
                    minutes = parseMinutes(tail, followSpec.end, holder);
                    if (minutes > 0) {
                        minuteText = holder[0];
                    }
                }
            }
            // For example, "明年3月1日" has "明年" in the two characters before the match, so yearOffset
            // becomes 1.
            if (timeSpec.start >= 2) {
                String yearPrefix = text.substring(timeSpec.start - 2, timeSpec.start);
                for (int i = 0; i < yearNames.length; i++) {
                    if (yearPrefix.endsWith(yearNames[i])) {
                        yearOffset = yearOffsets[i];
                        break;
                    }
                }
            }
            // After this swap, dateSpec holds the date and timeSpec holds the following time
            // (possibly null), so the merge below treats every type the same way.
            dateSpec = timeSpec;
            timeSpec = followSpec;
        } else if (TextUtils.equals(type, "2")) {
            // For a type 2 time match, the date is sought in the text before it, and a day word
            // ending that prefix is used only if no date match is found.
            if (timeSpec.end >= 2) {
                String prefix = text.substring(0, timeSpec.start);
                dateSpec = findTimeMatch(prefix);
                AssistantLog.debug("StringUtil", "start:" + dateSpec);
                if (dateSpec == null) {
                    for (int i = 0; i < dayNames.length; i++) {
                        if (prefix.endsWith(dayNames[i])) {
                            dayOffset = dayOffsets[i];
                            dayName = dayNames[i];
                            break;
                        }
                    }
                }
            }
            if (timeSpec.end < text.length()) {
                String[] holder = new String[1];
                minutes = parseMinutes(text, timeSpec.end, holder);
                if (minutes > 0) {
                    minuteText = holder[0];
                }
            }
        } else {
            // Any other type leaves both specs null, so the empty result is returned.
            timeSpec = null;
        }
        // The result takes its day from dateSpec and its hour and minute from timeSpec, with
        // seconds set to 0. Parsed minutes apply only when the matched time has minute 0; for
        // example, a 15:00 match followed by "点20" gives 15:20 and appends "20" to displayText.
        if (dateSpec != null && timeSpec != null) {
            Date date = new Date(dateSpec.time);
            Date timeDate = new Date(timeSpec.time);
            String displayText = "" + timeSpec.timeText;
            if (minutes > 0 && timeDate.getMinutes() == 0) {
                timeDate.setMinutes(minutes);
                displayText = displayText + minuteText;
            }
            date.setHours(timeDate.getHours());
            date.setMinutes(timeDate.getMinutes());
            date.setSeconds(0);
            if (yearOffset != 0) {
                date.setYear(date.getYear() + yearOffset);
            }
            timeResult = new TimeResult(date.getTime(), dateSpec.timeText, displayText);
        } else if (timeSpec != null) {
            long time = timeSpec.time;
            // Each day of offset adds 86,400,000 ms; the largest offset, 2, gives 172,800,000,
            // which still fits in int.
            long adjusted = dayOffset > 0 ? time + dayOffset * 24 * 3600 * 1000 : time;
            String displayText = "" + timeSpec.timeText;
            Date date = new Date(adjusted);
            if (minutes > 0 && date.getMinutes() == 0) {
                date.setMinutes(minutes);
                displayText = displayText + minuteText;
            }
            timeResult = new TimeResult(date.getTime(), dayName == null ? "" : dayName, displayText);
        } else if (dateSpec != null) {
            // A type 1 date with no time gives the empty result, while a type 3 date is kept on
            // its own.
            if (TextUtils.equals(type, "1")) {
                return timeResult;
            }
            Date date = new Date(dateSpec.time);
            // A date that lands exactly on midnight takes the period hour; for example, 00:00 with
            // "晚上" becomes 20:00.
            if (date.getHours() == 0 && date.getMinutes() == 0 && periodHour != -1) {
                date.setHours(periodHour);
            }
            date.setSeconds(0);
            if (yearOffset != 0) {
                date.setYear(date.getYear() + yearOffset);
            }
            timeResult = new TimeResult(date.getTime(), dateSpec.timeText, periodName == null ? "" : periodName);
        }
        return timeResult;
    }

    /**
     * Only the first match is used; null means linkify found nothing.
     */
    private static TimeSpec findTimeMatch(String str) {
        ArrayList arrayList = new ArrayList();
        LinkMatcher.linkify(arrayList, SpannableString.valueOf(str));
        LinkMatch linkMatch = arrayList.size() > 0 ? (LinkMatch) arrayList.get(0) : null;
        return linkMatch != null ? new TimeSpec(linkMatch.url, linkMatch.text, linkMatch.start, linkMatch.end) : null;
    }

    /**
     * Reads minutes that start at index i, but only directly after a '点'. It first tries ASCII
     * digits (at most two, so "点123" gives -1), then one to three characters accepted by
     * isChineseDigit. For digit values (2,10) it returns 20, for (10,5) 15, for (3,5) 35, and for
     * (2,10,5) 25. Any other three-character pattern gives -1. The matched text is stored in
     * minuteText[0].
     */
    private static int parseMinutes(String str, int i, String[] minuteText) {
        if (i >= str.length() || str.charAt(i - 1) != '点') {
            return -1;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i2 = i; i2 < str.length(); i2++) {
            char charAt = str.charAt(i2);
            if (charAt < '0' || charAt > '9') {
                break;
            }
            stringBuilder.append(charAt);
        }
        if (stringBuilder.length() > 2) {
            return -1;
        }
        if (stringBuilder.length() > 0) {
            minuteText[0] = stringBuilder.toString();
            return Integer.parseInt(minuteText[0]);
        }
        stringBuilder.delete(0, 0);
        for (int i3 = i; i3 < str.length(); i3++) {
            char ch = str.charAt(i3);
            if (!DateTimeUrlHelper.isChineseDigit(ch)) {
                break;
            }
            stringBuilder.append(ch);
        }
        int length = stringBuilder.length();
        if (length > 3 || length <= 0) {
            return -1;
        }
        String digits = stringBuilder.toString();
        minuteText[0] = digits;
        if (length == 1) {
            return DateTimeUrlHelper.digitValue(digits.charAt(0));
        }
        if (length == 2) {
            int first = DateTimeUrlHelper.digitValue(digits.charAt(0));
            int second = DateTimeUrlHelper.digitValue(digits.charAt(1));
            if (second == 10) {
                return first * 10;
            }
            if (first == 10) {
                return second + 10;
            }
            return (first * 10) + second;
        } else if (length == 3) {
            int first = DateTimeUrlHelper.digitValue(digits.charAt(0));
            int second = DateTimeUrlHelper.digitValue(digits.charAt(1));
            int third = DateTimeUrlHelper.digitValue(digits.charAt(2));
            if (second == 10) {
                return (first * 10) + third;
            }
        }
        return -1;
    }

    public static String formatDateTime(long millis) {
        // 0 means no time and gives null; otherwise the text is formatted as "yyyy/MM/dd HH:mm:ss"
        // in the default time zone.
        if (millis == 0) {
            return null;
        }
        return dateTimeFormat.format(new Date(millis));
    }

    /**
     * Holds the parse output; null labels are stored as "" so callers can call startsWith without
     * a null check.
     */
    public static class TimeResult {
        public final String dayLabel;
        public final String displayText;
        public final long timeMillis;

        TimeResult(long timeMillis, CharSequence dayLabel, CharSequence displayText) {
            this.timeMillis = timeMillis;
            this.dayLabel = dayLabel != null ? dayLabel.toString() : "";
            this.displayText = displayText != null ? displayText.toString() : "";
        }
    }

    /**
     * Decodes a LinkMatch url: type is the number after the last '+', and time is the number
     * between the first '=' and the next '-' (or '+' if there is no '-'). For example,
     * "x=1700000000000+2" gives time 1700000000000 and type 2. A part that fails to parse is
     * logged and stays 0.
     */
    private static class TimeSpec {
        String url;
        int end;
        int start;
        CharSequence timeText;
        long time;
        int type;

        TimeSpec(String url, CharSequence timeText, int start, int end) {
            this.url = url;
            this.timeText = timeText;
            this.start = start;
            this.end = end;
            if (!TextUtils.isEmpty(url)) {
                int lastIndexOf = url.lastIndexOf('+');
                if (lastIndexOf != -1 && lastIndexOf < url.length()) {
                    String substring = url.substring(lastIndexOf + 1);
                    try {
                        this.type = Integer.parseInt(substring);
                    } catch (Exception e) {
                        Log.w("StringUtil", "parseInt:" + e.getMessage());
                    }
                }
                int indexOf = url.indexOf('=');
                int timeEnd = -1;
                if (indexOf != -1) {
                    timeEnd = url.indexOf('-', indexOf + 1);
                    if (timeEnd == -1) {
                        timeEnd = url.indexOf('+', indexOf + 1);
                    }
                }
                if (timeEnd != -1) {
                    String timeValue = url.substring(indexOf + 1, timeEnd);
                    try {
                        this.time = Long.parseLong(timeValue);
                    } catch (Exception e) {
                        Log.w("StringUtil", "parseLong" + e.getMessage());
                    }
                }
            }
        }

        @Override
        public String toString() {
            return "TimeSpec{url='" + this.url + '\'' + ", timeText=" + this.timeText + ", start=" + this.start + ", end=" + this.end + ", type=" + this.type + ", time=" + this.time + '}';
        }
    }
}
