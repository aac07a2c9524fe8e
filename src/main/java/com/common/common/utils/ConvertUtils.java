/*
 * Numbers are converted directly; anything else goes through its trimmed text.
 */
package com.common.common.utils;

import android.text.TextUtils;

/**
 * Lenient conversions: a null, empty or unparsable value gives the default.
 */
public class ConvertUtils {

    public static int toInt(Object value) {
        return toInt(value, 0);
    }

    public static int toInt(Object value, int defaultValue) {
        if (value instanceof Number) {
            // intValue truncates, so 3.9 gives 3.
            return ((Number) value).intValue();
        }
        try {
            // null becomes the text "null" and falls to the default. " 42 " gives 42, while "4.2"
            // gives the default.
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            // Unlike toInt, this has no default parameter and always gives 0 on failure.
            return 0L;
        }
    }

    public static double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    public static float toFloat(Object value) {
        // Any overflow or rounding follows the cast from double to float.
        return (float) toDouble(value);
    }

    /**
     * true for Boolean.TRUE, "true" in any case, or a number other than 0.
     */
    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Any non-zero number is true, including 0.5.
            return ((Number) value).doubleValue() != 0;
        }
        // "1" is true through toInt, and "yes" is false.
        return "true".equalsIgnoreCase(String.valueOf(value).trim()) || toInt(value, 0) != 0;
    }

    public static String toString(Object value, String defaultValue) {
        return value == null ? defaultValue : String.valueOf(value);
    }

    public static int parseInt(String value, int defaultValue) {
        return toInt(value, defaultValue);
    }

    public static String parseString(String value, String defaultValue) {
        // Both null and "" give the default.
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }
}
