/*
 * Formats epoch milliseconds with the given pattern in the default locale, building a new
 * formatter on each call.
 */
package com.dalnoren.wangliao.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTime {
    public static String getDateFormated(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
