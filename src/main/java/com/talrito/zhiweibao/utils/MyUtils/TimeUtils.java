/*
 * A lazily created single instance offers two date helpers. One formats a millisecond timestamp
 * with a TimeStyle pattern in the Chinese locale. The other splits a Date into calendar fields in
 * the device's default time zone.
 */
package com.talrito.zhiweibao.utils.MyUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {
    private static TimeUtils timeUtils = null;

    public static TimeUtils getInstance() {
        if (timeUtils == null) timeUtils = new TimeUtils();
        return timeUtils;
    }

    private TimeUtils() {
    }

    public enum TimeStyle {
        yyyy_MM_dd_HH_mm_ss("yyyy-MM-dd HH:mm:ss");

        private final String pattern;

        TimeStyle(String pattern) {
            this.pattern = pattern;
        }
    }

    public String getTimeStr(long time, TimeStyle style) {
        // A new formatter is built on each call, so no SimpleDateFormat is shared between calls;
        // the output uses the default time zone, e.g. time 0 in a UTC+8 zone gives 1970-01-01
        // 08:00:00.
        return new SimpleDateFormat(style.pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * {year, month (0-based, as Calendar), day, hour, minute, second}
     */
    public int[] getTimes(Date date) {
        // Calendar.getInstance uses the default zone and locale, so the fields match what
        // getTimeStr prints for the same instant.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }
}
