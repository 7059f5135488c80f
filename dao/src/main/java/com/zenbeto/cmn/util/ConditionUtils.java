package com.zenbeto.cmn.util;

import com.zenbeto.phoenix.utils.DateHelper;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Turns a query form's values into the conditions the mapper SQL reads.
 */
public final class ConditionUtils {

    private ConditionUtils() {
    }

    /** Puts the value wrapped for a LIKE match under key; an empty value leaves the key out. */
    public static void addLikeParam(Map<String, Object> par, String key, String value) {
        // Removing the key means a reused map drops any earlier value. A value "ab" is put as
        // "%ab%".
        if (StringUtils.isEmpty(value)) {
            par.remove(key);
        } else {
            par.put(key, "%" + value + "%");
        }
    }

    /** near is a number of days: puts startDate, that many days before today, for the rows since then. */
    public static void addDateByNear(Map<String, Object> par, String near) {
        if (StringUtils.isNotEmpty(near)) {
            // A non-numeric near throws NumberFormatException. An empty near leaves any earlier
            // startDate in the map. A near of "7" gives the day seven days ago.
            Date start = DateHelper.addDate(new Date(), -Long.parseLong(near));
            par.put("startDate", DateHelper.formatDate(start, "yyyy-MM-dd"));
        }
    }
}
