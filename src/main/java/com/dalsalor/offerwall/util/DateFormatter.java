/*
 * Formats millisecond timestamps as Chinese-locale strings, showing only the clock time for
 * moments on today's calendar date and month, day and time otherwise.
 */
package com.dalsalor.offerwall.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    public static String formatRelativeTime(long date) {
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(new Date(System.currentTimeMillis()));
        Calendar createCalendar = Calendar.getInstance();
        createCalendar.setTime(new Date(date));
        // Same year and same day of year means today. For example, a stamp from 08:15 this morning
        // gives 08:15, while yesterday, tomorrow or any other year gives the full month-day-time
        // form.
        if (createCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)) {
            int deltaDay = createCalendar.get(Calendar.DAY_OF_YEAR) - currentCalendar.get(Calendar.DAY_OF_YEAR);
            if (deltaDay == 0) {
                return formatClock(date);
            } else {
                return formatDateTime(date);
            }
        } else {
            return formatDateTime(date);
        }
    }

    public static String formatDateTime(long timeStamp) {
        // A new formatter per call keeps threads from sharing a SimpleDateFormat, which is not
        // thread-safe.
        DateFormat ft = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
        return ft.format(new Date(timeStamp));
    }

    public static String formatClock(long timeStamp) {
        DateFormat ft = new SimpleDateFormat("HH:mm", Locale.CHINA);
        return ft.format(new Date(timeStamp));
    }

}
