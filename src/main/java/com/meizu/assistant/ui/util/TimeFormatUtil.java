/*
 * Formats a count of seconds as "HH:MM:SS" once it reaches an hour and as "MM:SS" below that. For
 * example, 3725 gives "01:02:05" and 125 gives "02:05".
 */
package com.meizu.assistant.ui.util;

/**
 * 时间格式化类。
 */

public class TimeFormatUtil {

    public static String formatDuration(long durationInSeconds) {
        int totalSeconds = (int) durationInSeconds;
        int seconds = totalSeconds % 60;
        int minutes = (int) ((durationInSeconds / 60) % 60);
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }
}
