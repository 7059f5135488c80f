/*
 * Stand-in for the maker's date utility library, written from the project's callers.
 */
package com.zenbeto.phoenix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class DateHelper {

    private DateHelper() {
    }

    public static String formatDate(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** Answers null for a null or unreadable text. */
    public static Date parseDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date addDate(Date date, long days) {
        return add(date, Calendar.DATE, (int) days);
    }

    public static Date addHours(Date date, int hours) {
        return add(date, Calendar.HOUR_OF_DAY, hours);
    }

    public static Date addMinutes(Date date, int minutes) {
        return add(date, Calendar.MINUTE, minutes);
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    /** Midnight at the start of the day after the given date. */
    public static Date getNextDayBegin(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(addDate(date, 1));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** Whole days from start to end, or -1 when end lies before start. */
    public static long getDayInterval(Date start, Date end) {
        long millis = end.getTime() - start.getTime();
        return millis < 0 ? -1 : TimeUnit.MILLISECONDS.toDays(millis);
    }

    /** Whole days between the two dates, whichever comes first. */
    public static int daysOfTwoDate(Date first, Date second) {
        return (int) TimeUnit.MILLISECONDS.toDays(Math.abs(second.getTime() - first.getTime()));
    }
}
