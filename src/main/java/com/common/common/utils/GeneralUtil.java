/*
 * Gives today's date as text, and parses integers with a fallback by handing them to ConvertUtils.
 */
package com.common.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GeneralUtil {

    /**
     * Today in the default time zone, as yyyy-MM-dd.
     */
    public static String getCurrentDate() {
        // A new formatter is made on each call, as SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static int parseInt(String value, int defaultValue) {
        return ConvertUtils.parseInt(value, defaultValue);
    }
}
