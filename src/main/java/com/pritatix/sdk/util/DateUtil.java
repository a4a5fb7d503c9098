/*
 * Formats dates with SimpleDateFormat in the default locale. A new formatter per call means no
 * instance is shared across threads.
 */
package com.pritatix.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String getDateStrCompact(Date date) {
        return getTimeFormat(date, "yyyyMMdd");
    }

    public static String getTimeFormat(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
