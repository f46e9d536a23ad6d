/*
 * Day arithmetic on epoch milliseconds: start of day in GMT, a zone-offset shift, whole-day
 * differences built on startOfDayGmt, and month lengths.
 */
package com.cylalor.thirtydaylib.util;

import java.util.Calendar;
import java.util.TimeZone;

public class DateUtils {
    public static final long MILLIS_OF_DAY = 24 * 60 * 60 * 1000;

    /**
     * Switches the calendar to GMT first, then zeroes hour, minute, second and millisecond as that
     * calendar resolves them.
     */
    public static long startOfDayGmt(long ms) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 转成本地的millis
     */
    public static long toLocalMillis(long gmt) {
        // ZONE_OFFSET is the raw offset without daylight saving, so at +08:00 this subtracts
        // 28,800,000 ms.
        Calendar calendar = Calendar.getInstance();
        int offset = calendar.get(Calendar.ZONE_OFFSET);
        return gmt - offset;
    }

    public static long currentGmtMillis() {
        // Changing the time zone does not change the instant, so this returns the current epoch
        // milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return calendar.getTimeInMillis();
    }

    public static int daysBetween(long ms1, long ms2) {
        ms1 = startOfDayGmt(ms1);
        ms2 = startOfDayGmt(ms2);
        // Integer division truncates toward zero, and an ms2 earlier than ms1 gives a negative
        // count.
        return (int) ((ms2 - ms1) / MILLIS_OF_DAY);
    }

    /**
     * 根据年月计算天数
     *
     * @param month 范围[0, 11]
     */
    public static int daysInMonth(int year, int month) {
        int[] dayArray = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        // Month 1 is February. A year divisible by 4 but not by 100, or divisible by 400, gives
        // 29, so 2000 does and 1900 does not. A month outside 0 to 11 throws
        // ArrayIndexOutOfBoundsException.
        if (month == 1) {
            boolean normalYear = year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
            if (normalYear) {
                return dayArray[month] + 1;
            }
        }
        return dayArray[month];
    }
}
