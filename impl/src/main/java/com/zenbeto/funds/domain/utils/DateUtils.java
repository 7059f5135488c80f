package com.zenbeto.funds.domain.utils;

import com.zenbeto.phoenix.utils.DateHelper;

import java.util.Date;

/**
 * Date texts in the "yyyy-MM-dd HH:mm:ss" form, which compare in time order.
 */
public final class DateUtils {

    /**
     * Zero-padded 24-hour fields. Texts compare in time order only within one time zone.
     */
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private DateUtils() {
    }

    public static String getDateTime() {
        return formatDateTime(new Date());
    }

    public static String formatDateTime(Date date) {
        return DateHelper.formatDate(date, DATE_TIME);
    }

    /** Now moved by the given number of days, keeping the time of day. */
    public static Date getDateByNumHms(int days) {
        // Negative days move back in time. DateHelper does the calendar arithmetic.
        return DateHelper.addDate(new Date(), days);
    }
}
