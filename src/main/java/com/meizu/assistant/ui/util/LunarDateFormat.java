/*
 * Formats lunar calendar day and month numbers as Chinese text.
 */
package com.meizu.assistant.ui.util;

public class LunarDateFormat {

    static final String[] chineseNumerals = {"一", "二", "三", "四", "五", "六", "七", "八", "九",
            "十", "冬", "腊"};

    public static String lunarDay(int day) {
        String dayStr = "";
        String[] dayNum = {"初", "十", "廿", "卅"};

        // Here, month holds the index of the units digit in chineseNumerals. For day 21 it becomes
        // 0, and with dayNum[2] the result is 廿一.
        int month = day % 10;
        if (month == 0) {
            month = 9;
        } else {
            month--;
        }

        if (day > 30) {
            return "";
        }
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }

        dayStr = dayNum[day / 10] + chineseNumerals[month];
        return dayStr;
    }

    /**
     * Reads index 1 as the month (1 to 12), index 2 as the day and index 3 as the leap flag.
     */
    public static String lunarDate(int[] lunarDate) {
        return (lunarDate[3]==1 ? "闰" : "") + chineseNumerals[lunarDate[1]-1] + "月" + lunarDay(lunarDate[2]);
    }
}
