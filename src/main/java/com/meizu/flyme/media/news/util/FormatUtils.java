/*
 * Formats durations as clock strings, and formats large counts in units of ten thousand for
 * display.
 */
package com.meizu.flyme.media.news.util;

public class FormatUtils {

    /**
     * 时间格式转换 传入为秒数
     */
    public static String formatDuration(int seconds) {
        final String format;
        if (seconds <= 0) {
            return "00:00";
        } else if (seconds < 60) {
            format = String.format("00:%02d", seconds % 60);
        } else if (seconds < 3600) {
            format = String.format("%02d:%02d", seconds / 60, seconds % 60);
        } else {
            // Example: 3725 seconds leaves t = 125, giving 01:02:05; 125 seconds takes the branch
            // above and gives 02:05.
            int t = seconds % 3600;
            format = String.format("%02d:%02d:%02d", seconds / 3600, t / 60, t % 60);
        }
        return format;
    }

    /**
     * 将数字转换成万 计数
     */
    public static String formatCount(int count) {
        final String formatCount;
        if (count <= 9999) {
            formatCount = String.valueOf(count);
        } else {
            // Example: 12345 becomes 1.2345, which prints as 1.2万; 9999 and any negative count
            // take the plain branch.
            formatCount = String.format("%.1f", count / 10000.0) + "万";
        }
        return formatCount;
    }


}
