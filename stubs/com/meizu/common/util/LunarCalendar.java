// Stand-in for the device maker's lunar calendar helper (com.meizu.common.util.LunarCalendar), handing on to the
// framework's ICU ChineseCalendar: getLeapMonth(year) = the leap month of that lunar year (0 if none),
// lunarToSolar(year, month, day, isLeap) = the solar {year, month, day} of a lunar date (months 1-based).
package com.meizu.common.util;

import android.icu.util.ChineseCalendar;
import android.icu.util.GregorianCalendar;

import java.util.Calendar;

public class LunarCalendar {

    private static final int EXTENDED_YEAR_OFFSET = 2637;

    public static int getLeapMonth(int lunarYear) {
        ChineseCalendar calendar = new ChineseCalendar();
        calendar.clear();
        calendar.set(ChineseCalendar.EXTENDED_YEAR, lunarYear + EXTENDED_YEAR_OFFSET);
        calendar.set(ChineseCalendar.MONTH, 0);
        calendar.set(ChineseCalendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 13; i++) {
            if (calendar.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
                return calendar.get(ChineseCalendar.MONTH) + 1;
            }
            if (calendar.get(ChineseCalendar.EXTENDED_YEAR) != lunarYear + EXTENDED_YEAR_OFFSET) {
                break;
            }
            calendar.add(ChineseCalendar.MONTH, 1);
        }
        return 0;
    }

    public static int[] lunarToSolar(int lunarYear, int lunarMonth, int lunarDay, boolean isLeapMonth) {
        ChineseCalendar chinese = new ChineseCalendar();
        chinese.clear();
        chinese.set(ChineseCalendar.EXTENDED_YEAR, lunarYear + EXTENDED_YEAR_OFFSET);
        chinese.set(ChineseCalendar.MONTH, lunarMonth - 1);
        chinese.set(ChineseCalendar.IS_LEAP_MONTH, isLeapMonth ? 1 : 0);
        chinese.set(ChineseCalendar.DAY_OF_MONTH, lunarDay);
        GregorianCalendar solar = new GregorianCalendar();
        solar.setTimeInMillis(chinese.getTimeInMillis());
        return new int[] {solar.get(Calendar.YEAR), solar.get(Calendar.MONTH) + 1, solar.get(Calendar.DAY_OF_MONTH)};
    }
}
