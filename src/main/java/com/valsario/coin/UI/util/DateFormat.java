package com.valsario.coin.UI.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text. The month bounds go to the server as "yyyy-MM-dd HH:mm:ss" in local time.
 */
public class DateFormat {
    private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** millis since 1970 in the given SimpleDateFormat pattern, e.g. "yyyy.MM.dd HH:mm:ss". */
    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** The first second of calendar's month: 2024-05-01 00:00:00. */
    public static String getMonthStartTime(Calendar calendar) {
        Calendar start = (Calendar) calendar.clone();
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return format(start.getTimeInMillis(), SERVER_PATTERN);
    }

    /** The last second of calendar's month: 2024-05-31 23:59:59. */
    public static String getMonthEndTime(Calendar calendar) {
        Calendar end = (Calendar) calendar.clone();
        end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        end.set(Calendar.MILLISECOND, 999);
        return format(end.getTimeInMillis(), SERVER_PATTERN);
    }

    public static Calendar getCurrentCalendar() {
        return Calendar.getInstance();
    }
}
